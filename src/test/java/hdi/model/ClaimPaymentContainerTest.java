/*
 * Tests 999 acknowledgment generation and claim merging in ClaimPaymentContainer, built from
 * parser results of the 837 samples. ack parses one chunk of two-groups.837, calls genAckEdi
 * before reading ackEdi, and splits the result on the "~" segment terminator.
 */
package hdi.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hdi.edi.parser.EdiParser;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClaimPaymentContainerTest {

    static List<String> ack(int chunkSize) {
        try (EdiParser parser = new EdiParser(new File("src/test/resources/edi/two-groups.837"))) {
            ClaimPaymentContainer container = ClaimPaymentContainer.fromParsingResults(parser.parse(chunkSize), false);
            container.genAckEdi();
            return Arrays.asList(container.ackEdi().split("~"));
        }
    }

    @Test
    void acknowledgesTwoTransactionsOfOneGroup() {
        // Chunk size 2 holds the first group's two transactions, so one ST acknowledges both: two
        // AK2 and IK5 pairs, an AK9 counting 2, and an SE counting eight segments from ST to SE.
        List<String> segs = ack(2);
        assertEquals("ISA*00*          *00*          *ZZ*RECEIVER       *ZZ*SENDER         *", segs.get(0).substring(0, 70));
        assertEquals("GS*FA*RECEIVER*SENDER", segs.get(1).substring(0, 21));
        assertEquals(List.of("ST*999*0001*005010X231A1", "AK1*HC*101*005010X222A1", "AK2*837*0001*005010X222A1",
                             "IK5*A", "AK2*837*0002*005010X222A1", "IK5*A", "AK9*A*2*2*2", "SE*8*0001", "GE*1*1",
                             "IEA*1*000000006"), segs.subList(2, segs.size()));
    }

    @Test
    void acknowledgesEachFunctionalGroupInItsOwnSt() {
        // With the whole file in one chunk, the last eight segments show the second group
        // acknowledged in its own ST 0002 under its own version.
        List<String> segs = ack(100);
        assertEquals(List.of("ST*999*0002*005010X231A1", "AK1*HC*102*005010X223A2", "AK2*837*0001*005010X223A2",
                             "IK5*A", "AK9*A*1*1*1", "SE*6*0002", "GE*2*1", "IEA*1*000000006"),
                     segs.subList(segs.size() - 8, segs.size()));
        // A container with nothing parsed produces no acknowledgment at all.
        ClaimPaymentContainer empty = new ClaimPaymentContainer();
        empty.genAckEdi();
        assertNull(empty.ackEdi());
    }

    @Test
    void addAppendsToAContainerBuiltFromParsingResults() {
        File prof = new File("src/test/resources/edi/prof.837");
        try (EdiParser first = new EdiParser(prof); EdiParser second = new EdiParser(prof)) {
            ClaimPaymentContainer container = ClaimPaymentContainer.fromParsingResults(first.parse(100), false);
            container.add(ClaimPaymentContainer.fromParsingResults(second.parse(100), false));
            assertEquals(4, container.claims().size());
        }
    }
}
