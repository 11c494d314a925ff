package hdi.edi.csv;

import hdi.edi.legacyparser.TransactionType;

import java.io.File;
import java.io.Writer;
import java.util.List;

/**
 * What a CSV conversion writes to and with: the output file or writer, the list names and the
 * schema name, and the converter once the first data has chosen the schema.
 */
public class CsvConversionContext {

    private final File outFile;
    private final Writer writer;
    private final List<String> listNames;
    private final String schemaName;
    private CsvConverter converter;

    public CsvConversionContext(File outFile, Writer writer, List<String> listNames, String schemaName) {
        this.outFile = outFile;
        this.writer = writer;
        this.listNames = listNames;
        this.schemaName = schemaName;
    }

    public CsvConverter initConverter(SchemaHolder schemaHolder, TransactionType transactionType) {
        Schema schema = schemaHolder.schema(transactionType, schemaName).transactionTypeInUse(transactionType);
        converter = new CsvConverter(schema, listNames, new CsvOutputMgr(outFile, writer));
        return converter;
    }

    public CsvConverter converter() {
        return converter;
    }
}
