/*
 * Runs the command-line converter in process and checks its exit code, the JSON it writes and its
 * progress messages. run swaps System.out and System.err for byte buffers and keeps their text in
 * out and err for the asserts that follow. json reads that text back with the converter's own
 * serializer. copy places sample files under a fresh temporary directory when a test needs its own
 * directory layout. The tests cover claim types, output formats, directory input, chunking,
 * non-claim transactions, errors and quiet mode.
 */
package hdi.edi.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EdiConverterCliTest {

    /**
     * A relative path, resolved against the working directory, so the tests expect to run from the
     * project root.
     */
    static final String EDI = "src/test/resources/edi/";

    /**
     * JUnit creates a new empty directory for each test and removes it afterwards.
     */
    @TempDir
    Path tmp;
    /**
     * Set by run and overwritten on each call, so the asserts read the most recent run.
     */
    String out;
    String err;

    /**
     * Returns the exit code from execute. The finally block restores the real streams and keeps
     * the captured text even when execute throws.
     */
    int run(String... args) {
        PrintStream stdOut = System.out;
        PrintStream stdErr = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        // Autoflush makes sure every write reaches the buffers before their text is read.
        System.setOut(new PrintStream(outBytes, true));
        System.setErr(new PrintStream(errBytes, true));
        try {
            return EdiConverterCli.execute(args);
        } finally {
            System.setOut(stdOut);
            System.setErr(stdErr);
            out = outBytes.toString();
            err = errBytes.toString();
        }
    }

    static JsonNode json(String text) throws Exception {
        return EdiFileConverter.JSON_SERIALIZER.readTree(text);
    }

    File copy(String sample, String target) throws Exception {
        // The target may include subdirectories; FileUtils.copyFile creates missing parent
        // directories.
        File file = tmp.resolve(target).toFile();
        FileUtils.copyFile(new File(EDI + sample), file);
        return file;
    }

    @Test
    void convertsProfessionalClaimsToPrettyJson() throws Exception {
        assertEquals(0, run(EDI + "prof.837", "--pretty"));
        JsonNode claims = json(out);
        // Two claims from one transaction, as the stderr message checked below confirms.
        assertEquals(2, claims.size());
        JsonNode claim = claims.get(0);
        assertEquals("PROF", claim.at("/transactionType").asText());
        assertEquals("PCN1", claim.at("/patientControlNumber").asText());
        assertEquals("GOOD CLINIC", claim.at("/billingProvider/name").asText());
        assertEquals("SUB123", claim.at("/subscriber/id").asText());
        assertEquals("ACME HEALTH", claim.at("/payer/name").asText());
        // Index 1 is the second diagnosis of the claim.
        assertEquals("R05", claim.at("/diagnoses/1/code").asText());
        // Dates are keyed by their DTP01 qualifier, here 431.
        assertEquals("2024-01-01", claim.at("/dates/431/date").asText());
        assertEquals(20, claim.at("/amounts/0/amount").asInt());
        assertEquals("PRIOR_AUTHORIZATION", claim.at("/references/0/type").asText());
        assertEquals("FIRST CLAIM", claim.at("/notes/0/noteText").asText());
        assertEquals(2, claim.at("/serviceLines").size());
        assertEquals("87880", claim.at("/serviceLines/1/procedure/code").asText());
        // The text must be 2.5, so the quantity is written without a trailing zero.
        assertEquals("2.5", claim.at("/serviceLines/1/quantities/0/quantity").asText());
        assertEquals("JANE", claims.get(1).at("/patient/firstName").asText());
        assertTrue(err.contains("Converted 1 transaction(s) 2 claim(s) from prof.837"), err);
    }

    @Test
    void institutionalAndDentalClaimsCarryTheirType() throws Exception {
        // The exit code is not checked here; out is replaced by the second run.
        run(EDI + "inst.837");
        assertEquals("INST", json(out).at("/0/transactionType").asText());
        assertEquals(500, json(out).at("/0/serviceLines/0/chargeAmount").asInt());
        run(EDI + "dental.837");
        assertEquals("DENTAL", json(out).at("/0/transactionType").asText());
        assertEquals("D1110", json(out).at("/0/serviceLines/0/procedure/code").asText());
    }

    @Test
    void writesJsonLinesToAFile() throws Exception {
        assertEquals(0, run(EDI + "prof.837", "-f", "JSONL", "-o", tmp.resolve("out.jsonl").toString()));
        List<String> lines = Files.readAllLines(tmp.resolve("out.jsonl"));
        assertEquals(2, lines.size());
        assertEquals("PCN2", json(lines.get(1)).at("/patientControlNumber").asText());
        // With -o, stdout stays empty.
        assertEquals("", out);
    }

    @Test
    void writesOneFilePerInputIntoAnOutputDirectory() throws Exception {
        copy("prof.837", "in/a.837");
        copy("inst.837", "in/sub/b.837");
        copy("payment.835", "in/c.835");
        File outDir = Files.createDirectory(tmp.resolve("out")).toFile();
        // -p limits input to *.837 and -r descends into sub, so c.835 is skipped and b.837 is
        // found. Each output file takes its input's base name with a .json extension.
        assertEquals(0, run(tmp.resolve("in").toString(), "-p", "*.837", "-r", "-o", outDir.getPath()));
        assertEquals(List.of("a.json", "b.json"), List.of(outDir.list()).stream().sorted().toList());
        assertEquals(2, json(Files.readString(outDir.toPath().resolve("a.json"))).size());
    }

    @Test
    void readsADirectoryWithoutPatternsAsOneInput() throws Exception {
        copy("prof.837", "in/a.837");
        copy("inst.837", "in/b.837");
        assertEquals(0, run(tmp.resolve("in").toString()));
        // Without -p, both files come out as one array: 2 claims from a.837 and 1 from b.837, with
        // b.837's claim last.
        assertEquals(3, json(out).size());
        assertEquals("INST", json(out).at("/2/transactionType").asText());
    }

    @Test
    void chunkSizeAndSplitModeGiveTheSameClaims() throws Exception {
        run(EDI + "two-groups.837");
        JsonNode whole = json(out);
        assertEquals(4, whole.size());
        // A chunk size of 1 and split mode with chunk size 2 must give exactly the same claims as
        // one whole run; only the stderr messages differ.
        run(EDI + "two-groups.837", "-c", "1");
        assertEquals(whole, json(out));
        assertTrue(err.contains("Converted 1 transaction(s) 2 claim(s) ..."), err);
        run(EDI + "two-groups.837", "--split", "-c", "2");
        assertEquals(whole, json(out));
        assertTrue(err.contains("Converted 2 claim(s) ..."), err);
    }

    @Test
    void otherTransactionSetsComeOutAsSegments() throws Exception {
        assertEquals(0, run(EDI + "eligibility.270"));
        JsonNode segments = json(out);
        // Index 2 is ST because the ISA and GS segments come before it.
        assertEquals("ST", segments.at("/2/segType").asText());
        assertEquals("270", segments.at("/2/ST01").asText());
        assertEquals("ACME HEALTH", segments.at("/5/NM103").asText());
    }

    @Test
    void errorsGiveAMessageAndExitCode1() throws Exception {
        assertEquals(1, run(EDI + "not-x12.txt"));
        // An unreadable file still produces an error object in stdout, named by the file's base
        // name, and exit code 1.
        assertEquals("not-x12.txt", json(out).at("/0/fileName").asText());
        assertTrue(json(out).at("/0/error").asText().contains("not an X12 file"));
        assertTrue(err.contains("not an X12 file"), err);

        assertEquals(1, run(EDI + "missing.837"));
        assertTrue(err.contains("does not exist"), err);
        // A file path combined with -p is rejected.
        assertEquals(1, run(EDI + "prof.837", "-p", "*.837"));
        assertTrue(err.contains("You must provide directory"), err);
        assertEquals(1, run(EDI, "-p", "*.xyz"));
        assertTrue(err.contains("Did not file any files matching '*.xyz'"), err);
    }

    @Test
    void noProgressWritesProgressToTheLogFileOnly() throws Exception {
        File input = copy("prof.837", "quiet.837");
        assertEquals(0, run(input.getPath(), "--no-progress"));
        assertFalse(err.contains("Converted"), err);
        assertEquals(2, json(out).size());
        // edi-converter.log is read from the working directory.
        assertTrue(Files.readString(Path.of("edi-converter.log")).contains("Converting " + input.getAbsolutePath()));
    }
}
