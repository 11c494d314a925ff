/*
 * Loads the list of CSV schemas once, either from the classpath resource or from a named file,
 * then picks one per transaction type and optional name. Both loaders open a stream, close it with
 * try-with-resources and hand it to read. read chooses the YAML or JSON parser from the file name.
 */
package hdi.edi.csv;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import hdi.edi.legacyparser.TransactionType;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import lombok.SneakyThrows;

/**
 * The CSV schemas read from a YAML or JSON file, by default the bundled csv-schemas.yaml.
 */
public class SchemaHolder {

    private static final String BUNDLED_SCHEMAS = "csv-schemas.yaml";

    private final List<Schema> schemas;

    private SchemaHolder(List<Schema> schemas) {
        this.schemas = schemas;
    }

    /**
     * SneakyThrows lets read and close errors leave without a checked throws clause.
     */
    @SneakyThrows
    public static SchemaHolder loadSchemas() {
        // getResourceAsStream returns null when the resource is not on the classpath.
        try (InputStream in = SchemaHolder.class.getClassLoader().getResourceAsStream(BUNDLED_SCHEMAS)) {
            return read(in, BUNDLED_SCHEMAS);
        }
    }

    @SneakyThrows
    public static SchemaHolder loadSchemas(String fileName) {
        try (InputStream in = new FileInputStream(fileName)) {
            return read(in, fileName);
        }
    }

    @SneakyThrows
    private static SchemaHolder read(InputStream in, String fileName) {
        // The format follows the file name, so the bundled csv-schemas.yaml is read as YAML and a
        // name given with --schema-file decides the format of that file.
        ObjectMapper mapper = new ObjectMapper(SchemaFileFormat.fromFileName(fileName).jsonFactory());
        return new SchemaHolder(mapper.readValue(in, new TypeReference<List<Schema>>() { }));
    }

    /**
     * The first schema for the transaction type, and with the given name when one is given.
     */
    public Schema schema(TransactionType transactionType, String schemaName) {
        // Schemas keep file order, so when several match, the earliest one in the file wins; with
        // two schemas for a type and no name given, the first is returned.
        return schemas.stream()
                .filter(s -> s.transactionTypes().contains(transactionType))
                .filter(s -> schemaName == null || schemaName.equals(s.name()))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(String.format(
                        "No CSV schema%s for transaction type %s", schemaName == null ? "" : " named '" + schemaName + "'",
                        transactionType)));
    }
}
