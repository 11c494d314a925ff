/*
 * Builds a 999 acknowledgement as one string from received transactions. The transactions are
 * grouped by their GS06 control number in first-seen order. The ISA and GS headers reverse sender
 * and receiver from the first transaction's envelope. Each group gets its own ST to SE set with
 * AK1, an AK2 and IK5*A per transaction, and AK9. Segments are joined with ~, and the element
 * separator is * whatever the input used.
 */
package hdi.edi.edigen;

import hdi.edi.EdiTransaction;
import hdi.edi.parser.EdiSeg;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes EDI responses to received transactions.
 */
public class EdiGen {

    private static final String VERSION_999 = "005010X231A1";

    /**
     * A 999 acknowledgement accepting every transaction: one interchange back to the sender of the
     * first transaction's ISA, with one ST*999 for each received functional group. Null when there
     * is no transaction.
     */
    public String gen999(List<EdiTransaction> ediTransactions) {
        if (ediTransactions == null || ediTransactions.isEmpty()) {
            return null;
        }
        Map<String, List<EdiTransaction>> groups = new LinkedHashMap<>();
        for (EdiTransaction transaction : ediTransactions) {
            // The key is GS06, the group control number; LinkedHashMap keeps groups in arrival
            // order, and transactions from different interchanges that share a GS06 end up in one
            // group.
            groups.computeIfAbsent(transaction.gs().getRawElt(6), k -> new ArrayList<>()).add(transaction);
        }
        EdiSeg isa = ediTransactions.get(0).isa();
        EdiSeg gs = ediTransactions.get(0).gs();
        // The clock is read once, so ISA and GS carry the same date and time.
        LocalDateTime now = LocalDateTime.now();
        String time = now.format(DateTimeFormatter.ofPattern("HHmm"));
        List<String> segs = new ArrayList<>();
        // The qualifier and id pairs ISA05-06 and ISA07-08 are swapped so the reply addresses the
        // sender; ISA13 is reused, ISA14 is 0 and ISA16 is :.
        segs.add(String.join("*", "ISA", isa.getRawElt(1), isa.getRawElt(2), isa.getRawElt(3), isa.getRawElt(4),
                             isa.getRawElt(7), isa.getRawElt(8), isa.getRawElt(5), isa.getRawElt(6),
                             now.format(DateTimeFormatter.ofPattern("yyMMdd")),
                             time, isa.getRawElt(11), isa.getRawElt(12),
                             isa.getRawElt(13), "0", isa.getRawElt(15), ":"));
        // GS02 and GS03 are swapped in the same way; the group control number is 1, matching the
        // second element of GE.
        segs.add(String.join("*", "GS", "FA", gs.getRawElt(3), gs.getRawElt(2),
                             now.format(DateTimeFormatter.BASIC_ISO_DATE), time, "1", "X", VERSION_999));
        int stNumber = 0;
        for (List<EdiTransaction> group : groups.values()) {
            stNumber++;
            int stIndex = segs.size();
            // Zero-padded to four digits: the third group gets 0003.
            String stControl = String.format("%04d", stNumber);
            EdiSeg groupGs = group.get(0).gs();
            segs.add(String.join("*", "ST", "999", stControl, VERSION_999));
            // Echoes the group's GS01, GS06 and GS08.
            segs.add(String.join("*", "AK1", groupGs.getRawElt(1), groupGs.getRawElt(6), groupGs.getRawElt(8)));
            for (EdiTransaction transaction : group) {
                EdiSeg st = transaction.st();
                segs.add(String.join("*", "AK2", st.getRawElt(1), st.getRawElt(2), st.getRawElt(3)));
                segs.add("IK5*A");
            }
            String count = String.valueOf(group.size());
            // The included, received and accepted counts all equal the group size.
            segs.add(String.join("*", "AK9", "A", count, count, count));
            // segs.size() - stIndex counts ST through AK9, plus one for SE itself; a group of one
            // transaction gives ST, AK1, AK2, IK5, AK9, SE, that is 6.
            segs.add(String.join("*", "SE", String.valueOf(segs.size() - stIndex + 1), stControl));
        }
        // GE01 is the number of ST sets, one per group.
        segs.add(String.join("*", "GE", String.valueOf(stNumber), "1"));
        segs.add(String.join("*", "IEA", "1", isa.getRawElt(13)));
        return String.join("~", segs) + "~";
    }
}
