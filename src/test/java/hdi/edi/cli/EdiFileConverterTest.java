/*
 * Tests the EDI file converter against the shared sample files, checking JSON output (claims with
 * resolved codes, payments, split-mode chunks) and CSV output (default columns, list expansion,
 * YAML or JSON schemas, transaction-type filtering). JSON cases go through convert, which turns
 * the converter's string back into a tree so assertions can use JSON Pointer paths. CSV cases go
 * through csv, which sends a list of files into one StringWriter under the API response name.
 * csvConverter builds the converter with its fourth flag set, and every CSV case starts from it.
 */
package hdi.edi.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import hdi.codeent.CodeEntity;
import hdi.edi.legacyparser.TransactionType;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EdiFileConverterTest {

    /**
     * Reuses the CLI test's resource folder, so both test classes read the same sample files.
     */
    static final String EDI = EdiConverterCliTest.EDI;

    @TempDir
    Path tmp;

    /**
     * Parses the result with the converter's own serializer, so tests address fields by pointers
     * such as /0/diagnoses/1 (claim 0, diagnosis 1).
     */
    static JsonNode convert(EdiFileConverter converter, String sample) throws Exception {
        return EdiFileConverter.JSON_SERIALIZER.readTree(converter.convertToString(new File(EDI + sample)));
    }

    /**
     * All samples go into one writer, so their rows share one output; rows end in CRLF, which is
     * why callers split on "\r\n".
     */
    static String csv(EdiFileConverter converter, String... samples) {
        StringWriter writer = new StringWriter();
        List<File> files = List.of(samples).stream().map(sample -> new File(EDI + sample)).toList();
        converter.convertFilesToCsv(files, null, new NameAndWriter(NameAndWriter.API_RESPONSE_NAME, writer));
        return writer.toString();
    }

    static EdiFileConverter csvConverter() {
        return new EdiFileConverter(100, false, false, true);
    }

    @Test
    void codeResolverFillsEveryDiagnosisAndProcedure() throws Exception {
        // The resolver builds each entity from the qualifier and code it is handed, so a
        // description of "ABF code" proves the qualifier ABF reached it for the first claim's
        // second diagnosis.
        JsonNode claims = convert(new EdiFileConverter(100, false, false, false)
                .codeResolver((qualifier, code) -> new CodeEntity().code(code).description(qualifier + " code")), "prof.837");
        assertEquals("ABF code", claims.at("/0/diagnoses/1/codeEntity/description").asText());
        assertEquals("E119", claims.at("/1/diagnoses/0/codeEntity/code").asText());
        assertEquals("87880", claims.at("/0/serviceLines/1/procedure/codeEntity/code").asText());
        assertEquals("99212", claims.at("/1/serviceLines/0/procedure/codeEntity/code").asText());
    }

    @Test
    void convertsAPaymentTransactionToOnePayment() throws Exception {
        JsonNode payments = convert(new EdiFileConverter(100, false, false, false), "payment.835");
        assertEquals(1, payments.size());
        JsonNode payment = payments.get(0);
        assertEquals("REMITTANCE_ONLY", payment.at("/transactionHandlingCode").asText());
        assertEquals("CHECK123", payment.at("/checkNumber").asText());
        assertEquals("2024-01-20", payment.at("/paymentDate").asText());
        assertEquals("GOOD CLINIC", payment.at("/payee/name").asText());
        assertEquals(3, payment.at("/claims").size());
        JsonNode claim = payment.at("/claims/0");
        assertEquals("DOE", claim.at("/patient/name").asText());
        assertEquals("2024-01-01", claim.at("/dates/232/date").asText());
        assertEquals("COVERAGE", claim.at("/amounts/0/type").asText());
        assertEquals("PAYER_CLAIM_NUMBER", claim.at("/references/0/type").asText());
        assertEquals("COVERED_ACTUAL", claim.at("/quantities/0/type").asText());
        assertEquals(2, claim.at("/services").size());
        assertEquals("PROVIDER_CONTROL_NUMBER", claim.at("/services/0/references/0/type").asText());
    }

    @Test
    void splitModeGivesAPaymentPerClaimWithTheHeaderAcrossChunks() throws Exception {
        // With chunk size 1 in split mode, each of the three claims becomes its own payment, and
        // each one repeats the check number and payer, so header data is carried into every chunk.
        JsonNode payments = convert(new EdiFileConverter(1, false, false, false).isSplitMode(true), "payment.835");
        assertEquals(3, payments.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("CHECK123", payments.at("/" + i + "/checkNumber").asText());
            assertEquals("ACME HEALTH", payments.at("/" + i + "/payer/name").asText());
            assertEquals(1, payments.at("/" + i + "/claims").size());
        }
        assertEquals("PCN5", payments.at("/2/claims/0/patientControlNumber").asText());
        assertEquals(2, payments.at("/0/claims/0/services").size());
    }

    @Test
    void csvHasOneRowPerClaimOrPerListItem() {
        // A header plus one row for each of the two claims in prof.837.
        String[] rows = csv(csvConverter(), "prof.837").split("\r\n");
        assertEquals(3, rows.length);
        assertTrue(rows[0].startsWith("transactionType,patientControlNumber,chargeAmount"), rows[0]);
        assertTrue(rows[1].startsWith("PROF,PCN1,150,11,GOOD CLINIC"), rows[1]);

        // Naming serviceLines gives one row per service line (header plus three lines), and each
        // row repeats the claim columns before the line columns.
        rows = csv(csvConverter().csvListNames(List.of("serviceLines")), "prof.837").split("\r\n");
        assertEquals(4, rows.length);
        assertTrue(rows[0].endsWith(",lineNumber,procedureCode,lineChargeAmount,units,serviceDate"), rows[0]);
        assertTrue(rows[2].startsWith("PROF,PCN1,150") && rows[2].endsWith(",2,87880,50,2,2024-01-11"), rows[2]);

        rows = csv(csvConverter().csvListNames(List.of("claims")), "payment.835").split("\r\n");
        assertEquals(4, rows.length);
        assertTrue(rows[3].startsWith("CHECK123,2024-01-20,350,REMITTANCE_ONLY") && rows[3].contains(",PCN5,4,"), rows[3]);
    }

    @Test
    void csvRowsOfSeveralListsLeaveTheOtherListBlank() throws Exception {
        Path schema = tmp.resolve("my.yaml");
        Files.writeString(schema, """
                - name: mine
                  transactionTypes: [PROF]
                  columns: [{name: pcn, path: /patientControlNumber}]
                  lists:
                    notes: [{name: note, path: /noteText}]
                    amounts: [{name: amount, path: /amount}]
                """);
        // With two lists, each row fills only one list's columns: PCN1 gets a note row and an
        // amount row, each leaving the other column blank, while PCN2 has neither and still gets
        // one row with both blank.
        EdiFileConverter converter = csvConverter().csvConversionSchemaFileName(schema.toString())
                .csvConversionSchemaName("mine").csvListNames(List.of("notes", "amounts"));
        assertEquals("pcn,note,amount\r\nPCN1,FIRST CLAIM,\r\nPCN1,,20\r\nPCN2,,\r\n", csv(converter, "prof.837"));
    }

    @Test
    void csvSchemaComesFromAJsonFileToo() throws Exception {
        Path schema = tmp.resolve("my.json");
        Files.writeString(schema, """
                [{"name": "mine", "transactionTypes": ["PROF"],
                  "columns": [{"name": "pcn", "path": "/patientControlNumber"}, {"name": "payer", "path": "/payer/id"}]}]
                """);
        assertEquals("pcn,payer\r\nPCN1,PAYER1\r\nPCN2,PAYER2\r\n",
                     csv(csvConverter().csvConversionSchemaFileName(schema.toString()).csvConversionSchemaName("mine"),
                         "prof.837"));
        // An unknown schema name and an unknown list name are both rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> csv(csvConverter().csvConversionSchemaName("nope"), "prof.837"));
        assertThrows(IllegalArgumentException.class,
                     () -> csv(csvConverter().csvListNames(List.of("nope")), "prof.837"));
    }

    @Test
    void csvSkipsFilesOfAnotherTypeThanTheFirstOrTheFilter() {
        // The first file fixes the type as payment, so prof.837 is skipped: a header plus one row
        // for each of the two payment files makes three rows.
        String mixed = csv(csvConverter(), "payment.835", "prof.837", "payment.835");
        assertEquals(3, mixed.split("\r\n").length);
        assertTrue(mixed.contains("\r\nCHECK123,"), mixed);

        // The PROF filter skips the payment and institutional files, and each prof.837 adds two
        // claims: a header plus four rows.
        String filtered = csv(csvConverter().transactionTypeFilter(TransactionType.PROF),
                              "payment.835", "prof.837", "inst.837", "prof.837");
        assertEquals(5, filtered.split("\r\n").length);
        assertTrue(filtered.contains("\r\nPROF,PCN2,"), filtered);

        // The PAYMENT filter skips prof.837 even though it comes first, so the output is the
        // payment header plus one row.
        filtered = csv(csvConverter().transactionTypeFilter(TransactionType.PAYMENT), "prof.837", "payment.835");
        assertTrue(filtered.startsWith("checkNumber,") && filtered.split("\r\n").length == 2, filtered);
    }

    @Test
    void csvOfAnotherTransactionSetFails() {
        // A 270 file has no CSV form here, so conversion throws.
        assertThrows(RuntimeException.class, () -> csv(csvConverter(), "eligibility.270"));
    }
}
