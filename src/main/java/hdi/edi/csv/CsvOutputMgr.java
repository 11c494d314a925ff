package hdi.edi.csv;

import java.io.Closeable;
import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FileUtils;

/**
 * Writes CSV rows to a file, whose folders it makes, or to a writer given by the caller.
 */
public class CsvOutputMgr implements Closeable {

    private final CSVPrinter printer;
    private final boolean isOwnWriter;

    @SneakyThrows
    public CsvOutputMgr(File outFile, Writer writer) {
        isOwnWriter = outFile != null;
        if (isOwnWriter) {
            FileUtils.forceMkdirParent(outFile);
            writer = Files.newBufferedWriter(outFile.toPath());
        }
        printer = new CSVPrinter(writer, CSVFormat.DEFAULT);
    }

    @SneakyThrows
    public void printRow(List<String> values) {
        printer.printRecord(values);
    }

    /**
     * Closes the file; a writer given by the caller is only flushed.
     */
    @Override
    @SneakyThrows
    public void close() {
        if (isOwnWriter) {
            printer.close();
        } else {
            printer.flush();
        }
    }
}
