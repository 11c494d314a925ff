/*
 * Parses the command line with picocli into the option fields and runs one conversion through
 * EdiFileConverter. main exits with whatever execute returns. picocli fills the fields, then calls
 * call, which passes the options on as builder settings and starts the conversion. Any exception
 * is reduced to its message on standard error and exit code 1.
 */
package hdi.edi.cli;

import hdi.edi.legacyparser.TransactionType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Option;
import picocli.CommandLine.Parameters;

/**
 * The command line: converts X12 837 and 835 files to JSON, JSON lines or CSV.
 */
@Command(name = "edi-converter", mixinStandardHelpOptions = true,
        description = "Converts X12 EDI files (837 claims, 835 payments) to JSON, JSON lines or CSV.")
public class EdiConverterCli implements Callable<Integer> {

    @Parameters(index = "0", description = "EDI file, or directory of EDI files")
    private File input;

    @Option(names = {"-o", "--output"}, description = "Output file, or existing directory for one file per input (default: stdout)")
    private File output;

    @Option(names = {"-f", "--format"}, defaultValue = "JSON", description = "JSON, JSONL or CSV (default: ${DEFAULT-VALUE})")
    private OutputFormat format;

    @Option(names = "--pretty", description = "Pretty-print JSON")
    private boolean pretty;

    @Option(names = {"-p", "--patterns"}, description = "Comma-separated file name patterns to scan the input directory with")
    private String patterns;

    @Option(names = {"-r", "--recursive"}, description = "Scan sub-directories too")
    private boolean recursive;

    @Option(names = {"-c", "--chunk-size"}, defaultValue = "100", description = "Transactions, or claims and payments in split mode, parsed at a time (default: ${DEFAULT-VALUE})")
    private int chunkSize;

    @Option(names = {"-s", "--split"}, description = "One object per claim or claim payment")
    private boolean split;

    @Option(names = "--no-progress", description = "Write progress to edi-converter.log only")
    private boolean noProgress;

    @Option(names = "--schema-file", description = "CSV schema file (YAML or JSON)")
    private String schemaFile;

    @Option(names = "--schema", description = "CSV schema name")
    private String schemaName;

    /**
     * Starts empty, so without the option the CSV converter gets no list names and writes one row
     * per claim or payment.
     */
    @Option(names = "--lists", split = ",", description = "Lists to write one CSV row per element of, e.g. serviceLines")
    private List<String> lists = new ArrayList<>();

    @Option(names = {"-t", "--transaction-type"}, description = "Only convert files of this type to CSV: ${COMPLETION-CANDIDATES}")
    private TransactionType transactionType;

    public static void main(String[] args) {
        System.exit(execute(args));
    }

    public static int execute(String... args) {
        // picocli's execute parses args, fills the annotated fields, calls call and returns its
        // result as the exit code; invalid arguments get picocli's own exit code without call
        // running.
        return new CommandLine(new EdiConverterCli()).execute(args);
    }

    @Override
    public Integer call() {
        try {
            // JSONL and CSV become two booleans derived from the single format value, so JSON is
            // the case where both are false. With no output file, a standard output writer is
            // handed in instead.
            new EdiFileConverter(chunkSize, format == OutputFormat.JSONL, pretty, format == OutputFormat.CSV)
                    .isSplitMode(split)
                    .isShowProgress(!noProgress)
                    .csvConversionSchemaFileName(schemaFile)
                    .csvConversionSchemaName(schemaName)
                    .csvListNames(lists)
                    .transactionTypeFilter(transactionType)
                    .convertFiles(input, patterns, recursive, output, output == null ? NameAndWriter.stdOut() : null);
            return 0;
        } catch (Exception e) {
            // Only the message is printed, with no stack trace, so a CliException reads as plain
            // text to the user.
            System.err.println(e.getMessage());
            return 1;
        }
    }
}
