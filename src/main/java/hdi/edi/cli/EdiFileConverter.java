/*
 * Converts EDI files to JSON, JSON lines or CSV by parsing each file in chunks of chunkSize and
 * writing every non-empty chunk out before the next chunk is parsed. convertFiles either takes the
 * given path as is or scans a directory with patterns, then routes the files to convertFilesToCsv
 * or convertFilesToJson. Both loop over parseChunk on a parser from createEdiParser, merging each
 * chunk into a ClaimPaymentContainer whose items are cleared after output while its counts feed
 * the progress and per-file log lines. Options set through the fluent setters are read when
 * parsers, schemas and CSV contexts are built, so they must be set before conversion starts.
 */
package hdi.edi.cli;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import hdi.edi.codecollector.CodeEntityResolver;
import hdi.edi.csv.CsvConversionContext;
import hdi.edi.csv.CsvConverter;
import hdi.edi.csv.SchemaHolder;
import hdi.edi.fileinfo.FileCollector;
import hdi.edi.legacyparser.TransactionType;
import hdi.edi.parser.EdiParser;
import hdi.edi.parser.EdiParsingResults;
import hdi.model.ClaimOrPayment;
import hdi.model.ClaimPaymentContainer;
import hdi.model.ErrorInfo;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdiFileConverter {

    private static final Logger log = LoggerFactory.getLogger(EdiFileConverter.class);

    /**
     * Reusable JSON serializer.
     */
    public static final ObjectMapper JSON_SERIALIZER = new ObjectMapper()
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(SerializationFeature.INDENT_OUTPUT, false)
            .configure(SerializationFeature.FLUSH_AFTER_WRITE_VALUE, false)
            .configure(SerializationFeature.CLOSE_CLOSEABLE, false)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .registerModule(new JavaTimeModule());
    /**
     * Passed to EdiParser.parse for every chunk, so it bounds how much parsed data is held before
     * it is written.
     */
    private final int chunkSize;
    /**
     * Besides selecting JSON lines output, this flag makes getExt return ".jsonl", which overrides
     * ".csv" when both flags are set.
     */
    private final boolean isJsonLines;
    private final boolean isFormatJson;
    /**
     * Chooses the CSV path in convertFiles; convertToString ignores it and always produces JSON.
     */
    private final boolean isCsv;
    /**
     * If true then claims and payment will be parsed into their own Json objects without aggregation into transactions.
     */
    private boolean isSplitMode;
    /**
     * When false, convertFiles swaps cliLogger for the logger named "CliFileOnlyLogger"; the swap
     * stays in place for later calls on this instance.
     */
    private boolean isShowProgress = true;
    /**
     * Loaded lazily on the first CSV conversion when none was supplied, then reused for every
     * later conversion on this instance.
     */
    private SchemaHolder schemaHolder;
    private String csvConversionSchemaFileName;
    private String csvConversionSchemaName;
    /**
     * Defaults to an empty list and is handed unchanged to every CsvConversionContext.
     */
    private List<String> csvListNames = List.of();
    /**
     * Given to every parser created by createEdiParser; it may be null if never set.
     */
    private CodeEntityResolver codeResolver;
    private Logger cliLogger = LoggerFactory.getLogger(EdiFileConverter.class);
    /**
     * Replaced on each convertFilesToCsv call and stays null until the first one, which is what
     * conversionContext() returns.
     */
    private CsvConversionContext conversionContext;
    /**
     * Null means no filtering; when set in CSV mode it both selects the schema and causes files of
     * other transaction types to be skipped.
     */
    private TransactionType transactionTypeFilter;

    /**
     * The four output flags are fixed for the life of the instance; everything else is configured
     * through the fluent setters.
     */
    public EdiFileConverter(int chunkSize, boolean isJsonLines, boolean formatJson, boolean isCsv) {
        this.chunkSize = chunkSize;
        this.isJsonLines = isJsonLines;
        this.isFormatJson = formatJson;
        this.isCsv = isCsv;
    }

    /**
     * Converts one file fully into memory as a JSON array or JSON lines, regardless of isCsv, and
     * returns the text.
     */
    public String convertToString(File ediFile) {
        StringWriter writer = new StringWriter();
        convertFileToJson(ediFile, writer);
        return writer.toString();
    }

    /**
     * Converts file or multiple files to JSON or CSV.
     * <br/>
     * If you provide a path to a directory than you should also specify {@code patterns}. The files in the directory
     * will be matched with the pattern.
     *
     * @param ediFileOrDir Either an EDI file or a directory with EDI files
     * @param patterns if {@code ediFileOrDir} is a directory please provide pattern that files should match. See {@link
     *                 FileCollector} for more information.
     * @param isRecursive       if true then input files will be search in sub dirs
     * @param outFileOrDir Provide a file or directory. If it is not provided the data will be written to
     *                     {@code nameAndWriter}
     */
    public void convertFiles(File ediFileOrDir,
                             String patterns,
                             boolean isRecursive, File outFileOrDir, NameAndWriter nameAndWriter) {

        // Fails before any logging or scanning so a missing path is reported as a CliException
        // rather than an empty result.
        if (!ediFileOrDir.exists()) {
            throw new CliException("File or directory %s does not exist", ediFileOrDir.getAbsolutePath());
        }

        if (!isShowProgress) {
            cliLogger = LoggerFactory.getLogger("CliFileOnlyLogger");
        }

        Collection<File> files;

        // A non-blank pattern means the path must be a directory to scan; a blank or null pattern
        // passes the path through, file or directory alike.
        if (StringUtils.isNotBlank(patterns)) {

            if (!ediFileOrDir.isDirectory()) {
                throw new CliException(
                        "You must provide directory when specifying patterns. You provided path to the file: %s",
                        ediFileOrDir.getAbsolutePath());
            }

            cliLogger.info("Scanning '{}' for files matching '{}'", ediFileOrDir.getAbsolutePath(), patterns);

            files = FileCollector.scanFiles(ediFileOrDir.getAbsolutePath(), patterns, isRecursive);

            // An empty match is treated as an error instead of silently converting nothing.
            if (files.isEmpty()) {
                throw new CliException("Did not file any files matching '%s' in '%s'", patterns,
                                       ediFileOrDir.getAbsolutePath());
            }
        } else {
            //in this case the input is either file or directory and is passed on as is
            files = List.of(ediFileOrDir);
        }

        if (isCsv) {
            convertFilesToCsv(files, outFileOrDir, nameAndWriter);//outFileOrDir must be output file and not directory
        } else {
            convertFilesToJson(files, outFileOrDir, nameAndWriter);
        }
    }

    /**
     * @param outFileOrDir can be null causing the result to be written to {@code nameAndWriter}
     */
    @SneakyThrows
    public void convertFilesToCsv(Collection<File> ediFiles, File outFileOrDir, NameAndWriter nameAndWriter) {

        // isSingleOutput is false only for an existing directory, so a null target, a file or a
        // not-yet-existing path all pass this check.
        if (!isSingleOutput(outFileOrDir)) {
            throw new CliException(
                    "The output cannot be an existing directory when converting to CSV. You provided: %s",
                    outFileOrDir.getAbsolutePath());
        }

        // Schemas load from the named schema file if one was set, otherwise from the default
        // source.
        if (schemaHolder == null) {
            if (csvConversionSchemaFileName == null) {
                schemaHolder = SchemaHolder.loadSchemas();
            } else {
                schemaHolder = SchemaHolder.loadSchemas(csvConversionSchemaFileName);
            }
        }

        // A null target routes CSV to the writer of nameAndWriter, which must then be non-null.
        if (outFileOrDir == null) { //request to write CSV to the provided writer
            conversionContext =
                    new CsvConversionContext(null, nameAndWriter.writer(), csvListNames, csvConversionSchemaName);
        } else {
            // The target is not an existing directory here, so determineOutputFile only appends an
            // extension when missing, e.g. "report" becomes "report.csv".
            File outFile = determineOutputFile(ediFiles.iterator().next(), outFileOrDir);
            conversionContext = new CsvConversionContext(outFile, null, csvListNames, csvConversionSchemaName);
        }

        // One stopwatch spans all files, so each file's log line shows time elapsed since the
        // batch began.
        StopWatch sw = StopWatch.createStarted();
        // A single container is reused for all files; its counts are reset per file at the top of
        // the loop.
        ClaimPaymentContainer claimPaymentContainer = new ClaimPaymentContainer();
        try {
            cliLogger.info("Converting {} file(s) into {}", ediFiles.size(),
                           (outFileOrDir != null ? outFileOrDir.getAbsolutePath() : "StdOut"));

            for (File ediFile : ediFiles) {
                logStartFileProcessing(ediFile);
                claimPaymentContainer.clearWithCounts();
                convertFileToCsv(ediFile, conversionContext, claimPaymentContainer);
                logProcessedFile(claimPaymentContainer.counts(), ediFile, sw);
            }
        } finally {
            // The converter is created only when some chunk had data, so it can still be null
            // here; closing its output in finally releases it even when a file fails.
            if (conversionContext.converter() != null) {
                conversionContext.converter().outputMgr().close();
            }
        }
    }

    /**
     * The resulting CSV content is appended after the CSV content of previously converted files.
     * <br/>
     * The converter of the {@link CsvConversionContext} is initialized lazily if it is not there yet.
     */
    private void convertFileToCsv(File ediFile, CsvConversionContext conversionContext,
                                  ClaimPaymentContainer claimPaymentContainer) {

        // Counts non-empty chunks of this file; only the first one triggers the transaction type
        // checks.
        int chunkI = 0;

        // A converter left from an earlier file is reused, which keeps every later file in the
        // same schema and output.
        CsvConverter converter = conversionContext.converter();

        boolean isDone;
        // try-with-resources closes the parser even when the file is skipped by an early return.
        try (EdiParser ediParser = createEdiParser(ediFile)) {
            do {
                ClaimPaymentParsingState state = parseChunk(claimPaymentContainer, ediParser, chunkSize);

                isDone = state.isDone();

                // Empty chunks are ignored entirely, so chunkI stays 0 until the first chunk that
                // carries data.
                if (!state.claimPaymentContainer().isEmpty()) {

                    if (converter == null) {
                        // The filter, else the transaction type of the first non-empty chunk, selects the schema.
                        TransactionType transactionType = transactionTypeFilter != null ? transactionTypeFilter
                                : claimPaymentContainer.getClaimOrPaymentTransactionType();
                        // The schema is fixed at this point for the rest of the batch; later files
                        // of a different type are skipped below.
                        converter = conversionContext.initConverter(schemaHolder, transactionType);
                    }

                    if (chunkI == 0) { //it is the first chunk, lets double check the schema did match
                        //a file with another transaction type would misplace the columns
                        TransactionType fileTransactionType =
                                claimPaymentContainer.getClaimOrPaymentTransactionType();
                        // Clearing with counts before returning makes the skipped file's log line
                        // report nothing converted.
                        if (transactionTypeFilter != null && transactionTypeFilter != fileTransactionType) {
                            cliLogger.info(
                                    "File {} contains transactions of type {}, skipping because of the transaction filter {}",
                                    ediFile.getName(), fileTransactionType.ediCode(),
                                    transactionTypeFilter.ediCode());
                            claimPaymentContainer.clearWithCounts();
                            return;
                        }
                        // Example: if the first file set up a schema for one transaction type, a
                        // later file of another type is logged and skipped while the remaining
                        // files continue.
                        if (fileTransactionType != converter.schema().transactionTypeInUse()) {
                            cliLogger.warn(
                                    "File {} contains transactions of type {}, but previous files contained {}. Skipping this file",
                                    ediFile.getName(),
                                    fileTransactionType.ediCode(),
                                    converter.schema().transactionTypeInUse().ediCode());
                            claimPaymentContainer.clearWithCounts();
                            return;//skip this file, other files are still processed
                        }
                    }

                    // Items are cleared after conversion so the next chunk is not written twice,
                    // while the counts keep growing for the progress line.
                    converter.convert(claimPaymentContainer.getClaimsOrPayments());
                    claimPaymentContainer.clear();

                    logProcessedChunk(claimPaymentContainer.counts());
                    chunkI += 1;
                }
            } while (!isDone);
        }

        //safety net, normally the container is already empty here
        if (!claimPaymentContainer.isEmpty() && converter != null) {
            converter.convert(claimPaymentContainer.getClaimsOrPayments());
            claimPaymentContainer.clear();
        }
    }

    /**
     * @param outFileOrDir Output file for all converted files, or a directory to save one JSON file per input file
     */
    @SneakyThrows
    public void convertFilesToJson(Collection<File> ediFiles, File outFileOrDir, NameAndWriter providedNameAndWriter) {

        // Single output covers a null target (write to the provided writer), a file path, or a
        // path that does not exist yet.
        if (isSingleOutput(outFileOrDir)) {
            //all input files are converted into this one single output
            try (NameAndWriter nameAndWriter = openOutputForJson(null, outFileOrDir, providedNameAndWriter);
                 JsonObjectSerializer serializer =
                         new JsonObjectSerializer(nameAndWriter.writer(), isJsonLines, isFormatJson)) {

                // One container serves all files; counts are cleared at the start and end of each
                // file so every log line covers only that file.
                ClaimPaymentContainer claimPaymentContainer = new ClaimPaymentContainer();

                cliLogger.info("Converting {} file(s) into {}", ediFiles.size(), nameAndWriter.name());

                // The array is opened once, so in JSON mode all input files end up as items of one
                // shared array.
                serializer.writeStart();
                for (File ediFile : ediFiles) {
                    // Unlike the CSV path, each file gets its own stopwatch, so logged times are
                    // per file.
                    StopWatch sw = StopWatch.createStarted();
                    try (EdiParser ediParser = createEdiParser(ediFile)) {
                        logStartFileProcessing(ediFile);
                        claimPaymentContainer.clearWithCounts();
                        boolean isDone;
                        do { //while there more data in this file we will keep parsing it and serialize JSON
                            ClaimPaymentParsingState state =
                                    parseChunkForJson(claimPaymentContainer, ediParser, chunkSize, serializer);
                            isDone = state.isDone();
                        } while (!isDone);

                        // Every non-empty chunk is already written and cleared inside
                        // parseChunkForJson, so this only catches anything left over.
                        if (!claimPaymentContainer.isEmpty()) {
                            serialize(claimPaymentContainer, serializer);
                        }
                        logProcessedFile(claimPaymentContainer.counts(), ediFile, sw);
                        claimPaymentContainer.clearCounts();
                    }
                }
                // Closes the shared array after the last file; a parsing failure closes it earlier
                // inside parseChunkForJson and rethrows.
                serializer.writeEnd();
            }
        } else {
            // The target is an existing directory, so each input file gets its own output named
            // after the input's base name.
            for (File ediFile : ediFiles) {

                try (NameAndWriter nameAndWriter = openOutputForJson(ediFile, outFileOrDir, providedNameAndWriter)) {
                    StopWatch sw = StopWatch.createStarted();
                    cliLogger.info("Converting {} to {}", ediFile.getAbsolutePath(), nameAndWriter.name());

                    // Produces a complete, self-contained JSON document per input file and returns
                    // the container whose counts are logged.
                    ClaimPaymentContainer claimPaymentContainer =
                            convertFileToJson(ediFile, nameAndWriter.writer());

                    logProcessedFile(claimPaymentContainer.counts(), ediFile, sw);
                }
            }
        }
    }

    /**
     * On a parsing failure an ErrorInfo item is written and the array closed before rethrowing, so
     * output written so far still ends as complete JSON with the error as its last item.
     */
    private ClaimPaymentParsingState parseChunkForJson(ClaimPaymentContainer claimPaymentContainer,
                                                       EdiParser ediParser, int chunkSize,
                                                       JsonObjectSerializer serializer) throws IOException {
        ClaimPaymentParsingState state;
        try {
            state = parseChunk(claimPaymentContainer, ediParser, chunkSize);
        } catch (Exception e) {
            //We still want to write an informative message to output file/stdout
            serializeException(e, ediParser, serializer);
            serializer.writeEnd();
            throw e;
        }

        // The chunk-only container tells whether this chunk produced anything; the accumulating
        // container is what gets serialized and cleared.
        if (!state.claimPaymentContainer().isEmpty()) {
            serialize(claimPaymentContainer, serializer);
            // The final chunk is not logged as progress because the caller logs the file total
            // right after.
            if (!state.isDone()) {
                logProcessedChunk(claimPaymentContainer.counts());
            }
        }
        return state;
    }

    /**
     * Examples: null gives true, a not-yet-existing "out.json" gives true, an existing directory
     * gives false.
     */
    private boolean isSingleOutput(File outFileOrDir) {
        return outFileOrDir == null || !outFileOrDir.isDirectory() || !outFileOrDir.exists();
    }

    /**
     * A provided writer always wins; otherwise a non-null outFileOrDir is required, and ediFile
     * may be null only when outFileOrDir is not a directory, since only then is it never read.
     */
    @SneakyThrows
    private NameAndWriter openOutputForJson(File ediFile, File outFileOrDir, NameAndWriter nameAndWriter) {
        if (nameAndWriter != null) {
            return nameAndWriter;
        }
        File outFile = determineOutputFile(ediFile, outFileOrDir);
        // The parent of the given target is created, so a path like "a/b/out.json" works even when
        // "a/b" does not exist yet.
        File parentDir = outFileOrDir.getParentFile();
        if (parentDir != null) {
            FileUtils.forceMkdir(parentDir);//make sure dir exists if file path contains sub dirs that do not exist yet
        }

        // CREATE with TRUNCATE_EXISTING overwrites any previous content of the output file.
        Writer writer = Files.newBufferedWriter(outFile.toPath(), StandardOpenOption.CREATE,
                                                StandardOpenOption.TRUNCATE_EXISTING);

        return new NameAndWriter(outFile.getAbsolutePath(), writer);

    }

    /**
     * The serializer opened here is closed at the end, but it does not close the writer, which
     * stays the caller's to close.
     */
    @SneakyThrows
    private ClaimPaymentContainer convertFileToJson(File ediFile, Writer writer) {
        // A fresh container per file, so the returned counts belong to this file alone.
        ClaimPaymentContainer claimPaymentContainer = new ClaimPaymentContainer();

        try (EdiParser ediParser = createEdiParser(ediFile);
             JsonObjectSerializer serializer = new JsonObjectSerializer(writer, isJsonLines, isFormatJson)) {

            serializer.writeStart();
            boolean isDone;
            do {
                ClaimPaymentParsingState state =
                        parseChunkForJson(claimPaymentContainer, ediParser, chunkSize, serializer);
                isDone = state.isDone();
            } while (!isDone);

            if (!claimPaymentContainer.isEmpty()) {
                serialize(claimPaymentContainer, serializer);
            }
            serializer.writeEnd();
        }
        return claimPaymentContainer;
    }

    /**
     * Each parser picks up the split mode and code resolver in effect at creation time.
     */
    private EdiParser createEdiParser(File ediFile) {
        return new EdiParser(ediFile).isSplitMode(isSplitMode).codeResolver(codeResolver);
    }

    /**
     * Examples for JSON output: directory "out" and input "/data/claims.edi" give
     * "out/claims.json"; a target "result" becomes "result.json"; "result.txt" is kept as is.
     */
    private File determineOutputFile(File ediFile, File outputFileOrDir) {
        File outFile = outputFileOrDir;
        if (outputFileOrDir.isDirectory()) {
            //generate file name, use input file name without extension and add out extension at the end
            String outFileName = FilenameUtils.getBaseName(ediFile.getAbsolutePath());
            outFile = new File(outputFileOrDir, outFileName + getExt());
        } else {
            //make sure it always has an extension either .json or .jsonl or .csv, user might not have provided it
            String ext = FilenameUtils.getExtension(outFile.getName());
            if (StringUtils.isBlank(ext)) {
                outFile = new File(outFile.getAbsolutePath() + getExt());
            }
        }
        return outFile;
    }

    /**
     * Later checks override earlier ones, so JSON lines beats CSV, and CSV beats the ".json"
     * default.
     */
    private String getExt() {
        String ext = ".json";

        if (isCsv) {
            ext = ".csv";
        }

        if (isJsonLines) {
            ext = ".jsonl";
        }

        return ext;
    }

    /**
     * @param claimPaymentContainer will be used to accumulate parsed data for one chunk, and possibly multiple chunks
     *                              in the file
     */
    private ClaimPaymentParsingState parseChunk(ClaimPaymentContainer claimPaymentContainer, EdiParser ediParser,
                                                int chunkSize) {
        //parse chunk of transactions
        EdiParsingResults ediParsingResults = ediParser.parse(chunkSize);
        // A container for this chunk alone is built and merged into the accumulating one; the
        // chunk container is returned so callers can test whether this chunk produced anything.
        ClaimPaymentContainer claimPaymentContainerForChunk =
                ClaimPaymentContainer.fromParsingResults(ediParsingResults, false);
        claimPaymentContainer.add(claimPaymentContainerForChunk);

        return new ClaimPaymentParsingState(claimPaymentContainerForChunk, ediParsingResults);
    }

    private void serialize(ClaimPaymentContainer claimPaymentContainer, JsonObjectSerializer serializer)
            throws IOException {

        // Claims are written before payments, followed by any raw segment nodes, all as separate
        // top-level items.
        serializeArray(claimPaymentContainer.claims(), serializer);
        serializeArray(claimPaymentContainer.payments(), serializer);

        if (claimPaymentContainer.segments() != null) {
            for (JsonNode jsonNode : claimPaymentContainer.segments()) {
                serializer.serialize(jsonNode);
            }
        }

        // Clearing after writing keeps later calls from writing the same items again.
        claimPaymentContainer.clear();

        // Flushing per chunk pushes output to the writer as parsing proceeds instead of only at
        // the end.
        serializer.flush();
    }

    private void serializeArray(Collection<? extends ClaimOrPayment> claimOrPayments,
                                JsonObjectSerializer serializer) throws IOException {

        // A null collection is treated as having nothing to write.
        if (claimOrPayments != null) {
            for (ClaimOrPayment cp : claimOrPayments) {
                serializer.serialize(cp);
            }
        }
    }

    /**
     * Serializes the exception and write it to the output file or stdout if serializer uses stdout as output
     */
    private void serializeException(Exception exception, EdiParser ediParser, JsonObjectSerializer serializer)
            throws IOException {
        ErrorInfo errorInfo = new ErrorInfo(exception);
        // The file name is added only when the parser has produced file information.
        if (ediParser != null && ediParser.fileInfo() != null) {
            errorInfo.fileName(ediParser.fileInfo().name());
        }
        serializer.serialize(errorInfo);
    }

    private void logProcessedChunk(ClaimPaymentContainer.Counts totalCounts) {
        // Progress is logged only when something was counted: transactions in normal mode, claims
        // in split mode, or payments in either mode.
        if ((!isSplitMode && totalCounts.tranCount() > 0) ||
            (isSplitMode && totalCounts.claimCount() > 0) ||
            totalCounts.paymentCount() > 0) {

            String msg = createLogMessage(totalCounts);//add ... to indicate it is not the final message
            // The trailing " ..." marks an intermediate progress line, as opposed to the per-file
            // summary.
            msg += " ...";

            cliLogger.info(msg);
        }
    }

    private void logStartFileProcessing(File ediFile) {
        cliLogger.info("Converting {}", ediFile.getAbsolutePath());
    }

    /**
     * ediFile may be null, in which case the source name is left out; the stopwatch fills the
     * placeholder with its formatted elapsed time.
     */
    private void logProcessedFile(ClaimPaymentContainer.Counts totalCounts, File ediFile, StopWatch sw) {
        String msg = createLogMessage(totalCounts);

        if (ediFile != null) {
            msg += " from " + ediFile.getName();
        }

        msg += " in {}";

        cliLogger.info(msg, sw);
    }

    /**
     * Examples: normal mode with 5 transactions, 7 claims and 0 payments gives "Converted 5
     * transaction(s) 7 claim(s)"; split mode with no claims or payments gives "Converted 0 items";
     * normal mode always shows the transaction count, even 0.
     */
    private String createLogMessage(ClaimPaymentContainer.Counts totalCounts) {
        String msg = "Converted";
        String countMsg = "";
        if (!isSplitMode) {
            countMsg += String.format(" %d transaction(s)", totalCounts.tranCount());
        }
        if (totalCounts.claimCount() > 0) {
            countMsg += String.format(" %d claim(s)", totalCounts.claimCount());
        }
        if (totalCounts.paymentCount() > 0) {
            countMsg += String.format(" %d payment(s)", totalCounts.paymentCount());
        }

        if (StringUtils.isBlank(countMsg)) {
            countMsg = " 0 items";
        }
        msg += countMsg;
        return msg;
    }

    public EdiFileConverter isSplitMode(boolean isSplitMode) {
        this.isSplitMode = isSplitMode;
        return this;
    }

    /**
     * Takes effect on the next convertFiles call, which is where the logger swap happens.
     */
    public EdiFileConverter isShowProgress(boolean isShowProgress) {
        this.isShowProgress = isShowProgress;
        return this;
    }

    /**
     * Supplying a holder skips schema loading, and the schema file name is then never read.
     */
    public EdiFileConverter schemaHolder(SchemaHolder schemaHolder) {
        this.schemaHolder = schemaHolder;
        return this;
    }

    public EdiFileConverter csvConversionSchemaFileName(String csvConversionSchemaFileName) {
        this.csvConversionSchemaFileName = csvConversionSchemaFileName;
        return this;
    }

    public EdiFileConverter csvConversionSchemaName(String csvConversionSchemaName) {
        this.csvConversionSchemaName = csvConversionSchemaName;
        return this;
    }

    public EdiFileConverter csvListNames(List<String> csvListNames) {
        this.csvListNames = csvListNames;
        return this;
    }

    public EdiFileConverter codeResolver(CodeEntityResolver codeResolver) {
        this.codeResolver = codeResolver;
        return this;
    }

    /**
     * Null until convertFilesToCsv has run; afterwards it holds the context of the latest CSV
     * conversion.
     */
    public CsvConversionContext conversionContext() {
        return conversionContext;
    }

    /**
     * Passing null removes the filter; in CSV mode a non-null filter also decides the schema.
     */
    public EdiFileConverter transactionTypeFilter(TransactionType transactionTypeFilter) {
        this.transactionTypeFilter = transactionTypeFilter;
        return this;
    }
}
