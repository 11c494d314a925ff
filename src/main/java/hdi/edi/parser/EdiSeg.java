/*
 * Holds one parsed X12 segment and gives read access to it. getRawElt finds elements by 1-based
 * position, and elt and component build on it. elt wraps a non-empty element in an Elt named after
 * its id. elt(String) maps a field name to a position for DTP, DTM and NTE. component splits an
 * element on the component separator. friendlyName looks the tag up in a fixed table. Nothing here
 * changes after construction.
 */
package hdi.edi.parser;

import hdi.edi.legacyparser.EdiSegment;
import hdi.edi.legacyparser.SegmentType;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * One segment as read: the tag, the raw elements (position 1 is the first after the tag), the
 * component separator and the loop the segment belongs to.
 */
public class EdiSeg implements EdiSegment {

    /**
     * Field names by position for three tags; index 0 is position 1, so elt("date") on a DTM gives
     * indexOf 1 + 1 = 2, the element DTM02.
     */
    private static final Map<String, List<String>> ELEMENT_NAMES = Map.of(
            "DTP", List.of("date_time_qualifier", "date_time_period_format_qualifier", "date_time_period"),
            "DTM", List.of("date_time_qualifier", "date", "time"),
            "NTE", List.of("note_reference_code", "description"));

    /**
     * Readable segment names for the tags listed; friendlyName falls back to the tag itself for
     * any other tag.
     */
    private static final Map<String, String> FRIENDLY_NAMES = Map.ofEntries(
            Map.entry("ISA", "Interchange Control Header"), Map.entry("GS", "Functional Group Header"),
            Map.entry("ST", "Transaction Set Header"), Map.entry("SE", "Transaction Set Trailer"),
            Map.entry("HL", "Hierarchical Level"), Map.entry("NM1", "Entity Name"),
            Map.entry("CLM", "Claim Information"), Map.entry("HI", "Health Care Diagnosis Code"),
            Map.entry("LX", "Service Line Number"), Map.entry("SV1", "Professional Service"),
            Map.entry("SV2", "Institutional Service"), Map.entry("SV3", "Dental Service"),
            Map.entry("DTP", "Date or Time Period"), Map.entry("DTM", "Date/Time Reference"),
            Map.entry("AMT", "Monetary Amount"), Map.entry("REF", "Reference Identification"),
            Map.entry("NTE", "Note"), Map.entry("QTY", "Quantity"), Map.entry("BPR", "Financial Information"),
            Map.entry("TRN", "Reassociation Trace Number"), Map.entry("N1", "Party Identification"),
            Map.entry("CLP", "Claim Payment Information"), Map.entry("SVC", "Service Payment Information"));

    private final String tag;
    /**
     * The caller's list is kept by reference, not copied, so later changes to it show through
     * here.
     */
    private final List<String> elements;
    /**
     * Used only by component to split composite elements.
     */
    private final char componentSeparator;
    private final String loop;

    public EdiSeg(String tag, List<String> elements, char componentSeparator, String loop) {
        this.tag = tag;
        this.elements = elements;
        this.componentSeparator = componentSeparator;
        this.loop = loop;
    }

    public String typeAsString() {
        return tag;
    }

    @Override
    public SegmentType type() {
        return SegmentType.fromTag(tag);
    }

    @Override
    public String getRawElt(int pos) {
        // Positions start at 1; 0, negatives and positions past the end give null instead of
        // throwing. With 3 elements, pos 3 reads index 2 and pos 4 gives null.
        return pos >= 1 && pos <= elements.size() ? elements.get(pos - 1) : null;
    }

    /**
     * Null when the element is absent or empty; the name is the element's id, like NM103.
     */
    public Elt elt(int pos) {
        String raw = getRawElt(pos);
        // An empty element counts as absent. %02d pads the position to two digits, so NM1 at
        // position 3 is named NM103 and position 12 is named NM112.
        return StringUtils.isEmpty(raw) ? null : new Elt(tag + String.format("%02d", pos), raw);
    }

    public Elt elt(String name) {
        // An unknown tag or name gives indexOf -1, so pos is 0 and the method returns null;
        // "description" on NTE gives position 2.
        int pos = ELEMENT_NAMES.getOrDefault(tag, List.of()).indexOf(name) + 1;
        return pos == 0 ? null : elt(pos);
    }

    /**
     * The n-th component (from 1) of the element at pos; null past the end.
     */
    public String component(int pos, int n) {
        String raw = getRawElt(pos);
        if (StringUtils.isEmpty(raw)) {
            return null;
        }
        // Empty components are kept so positions stay aligned: "HC::X" split on ':' gives ["HC",
        // "", "X"], and n = 3 returns "X".
        String[] components = StringUtils.splitPreserveAllTokens(raw, componentSeparator);
        // n below 1 or past the last component gives null, as does an absent or empty element
        // above.
        return n >= 1 && n <= components.length ? components[n - 1] : null;
    }

    public String friendlyName() {
        return FRIENDLY_NAMES.getOrDefault(tag, tag);
    }

    public String loop() {
        return loop;
    }
}
