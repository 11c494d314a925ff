/*
 * Tests EdiParser on the 837 and 835 samples: the HL and NM1 context a claim picks up, where
 * segments attach and which loop each is tagged with, and how successive parse(chunkSize) calls
 * split a file. Each test closes the parser with try-with-resources. claims maps claim
 * transactions to their claims; seg returns the n-th segment with a tag, counting from zero, and
 * throws if there is none.
 */
package hdi.edi.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hdi.edi.legacyparser.TransactionType;
import hdi.model.claim.Claim;
import hdi.model.claim.ClaimTransaction;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class EdiParserTest {

    static final String EDI = "src/test/resources/edi/";

    static List<Claim> claims(EdiParsingResults results) {
        return results.claimTransactions().stream().map(ClaimTransaction::claim).toList();
    }

    static EdiSeg seg(EdiParsingResults results, String tag, int n) {
        return results.segs().stream().filter(s -> s.typeAsString().equals(tag)).skip(n).findFirst().orElseThrow();
    }

    @Test
    void contextComesFromHlAndNm1BeforeTheClaim() {
        try (EdiParser parser = new EdiParser(new File(EDI + "prof.837"))) {
            List<Claim> claims = claims(parser.parse(100));
            // The first claim has a subscriber but no patient, and the second has a patient JANE,
            // so context does not leak between claims.
            assertNull(claims.get(0).patient());
            assertEquals("DOE", claims.get(0).subscriber().name());
            // NM1*82 inside the first claim is not a billing provider
            assertEquals("GOOD CLINIC", claims.get(1).billingProvider().name());
            assertEquals("BETA INSURANCE", claims.get(1).payer().name());
            assertEquals("JANE", claims.get(1).patient().firstName());
        }
    }

    @Test
    void segmentsGoToTheOpenLineElseTheClaim() {
        try (EdiParser parser = new EdiParser(new File(EDI + "prof.837"))) {
            EdiParsingResults results = parser.parse(100);
            Claim claim = claims(results).get(0);
            // Claim-level dates hold only qualifier 431; the other DTPs belong to service lines.
            assertEquals(List.of("431"), List.copyOf(claim.dates().keySet()));
            assertEquals("AUTH1", claim.references().get(0).identification());
            assertEquals("LINE1", claim.serviceLines().get(0).references().get(0).identification());
            assertTrue(claim.serviceLines().get(0).quantities().isEmpty());
            assertEquals(1, claim.serviceLines().get(1).quantities().size());
            assertEquals("2300", seg(results, "CLM", 0).loop());
            assertEquals("2400", seg(results, "DTP", 1).loop());
            // The ninth NM1 in the file falls in loop 2000C.
            assertEquals("2000C", seg(results, "NM1", 8).loop());
        }
    }

    @Test
    void aChunkEndsAfterChunkSizeTransactions() {
        try (EdiParser parser = new EdiParser(new File(EDI + "two-groups.837"))) {
            // parse(1) stops after one transaction, which holds two claims; the next parse(2)
            // takes the remaining two, ending on the INST transaction's SE, and the last call
            // returns only the trailing GE and IEA while keeping that INST transaction as current.
            EdiParsingResults first = parser.parse(1);
            assertEquals(1, first.ediTransactions().size());
            assertEquals(2, first.claimTransactions().size());
            assertFalse(first.isDone());
            EdiParsingResults second = parser.parse(2);
            assertEquals(2, second.ediTransactions().size());
            assertEquals(TransactionType.INST, second.curTransaction().transactionType());
            assertEquals("SE", second.segs().get(second.segs().size() - 1).typeAsString());
            EdiParsingResults last = parser.parse(1);
            assertTrue(last.isDone());
            assertEquals(List.of("GE", "IEA"), last.segs().stream().map(EdiSeg::typeAsString).toList());
            assertEquals(TransactionType.INST, last.curTransaction().transactionType());
        }
    }

    @Test
    void splitModeEndsAChunkAfterChunkSizeClaims() {
        // In split mode the chunk size counts claims: the first chunk ends on an HL, and the
        // second chunk's claim still carries subscriber SUB456.
        try (EdiParser parser = new EdiParser(new File(EDI + "prof.837")).isSplitMode(true)) {
            EdiParsingResults first = parser.parse(1);
            assertEquals("PCN1", claims(first).get(0).patientControlNumber());
            assertEquals(1, first.claimTransactions().size());
            assertEquals("HL", first.segs().get(first.segs().size() - 1).typeAsString());
            EdiParsingResults second = parser.parse(1);
            assertEquals("PCN2", claims(second).get(0).patientControlNumber());
            assertEquals("SUB456", claims(second).get(0).subscriber().id());
            assertTrue(parser.parse(1).isDone());
        }
    }

    @Test
    void paymentLoopsFollowThe835() {
        try (EdiParser parser = new EdiParser(new File(EDI + "payment.835"))) {
            EdiParsingResults results = parser.parse(100);
            // 835 segments are tagged with 835 loops: the second N1 in 1000B, LX in 2000, the
            // third DTM in 2110 and the third NM1 in 2100.
            assertEquals("1000B", seg(results, "N1", 1).loop());
            assertEquals("2000", seg(results, "LX", 0).loop());
            assertEquals("2110", seg(results, "DTM", 2).loop());
            assertEquals("2100", seg(results, "NM1", 2).loop());
        }
    }
}
