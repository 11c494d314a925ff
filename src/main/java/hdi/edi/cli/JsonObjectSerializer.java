package hdi.edi.cli;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.io.SerializedString;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

import lombok.SneakyThrows;

/**
 * Writes objects one by one, either as items of a JSON array or as JSON lines.
 */
public class JsonObjectSerializer implements Closeable {

    private final JsonGenerator jsonGenerator;
    private final boolean isJsonLines;
    private final boolean isFormatJson; //is applicable only in json (not json lines) mode
    /**
     * Used only to put newlines between JSON lines objects.
     */
    private int objCount = 0;
    private boolean isArrayOpened = false;

    /**
     * Pass in the writer to write the JSON to.
     * Pass in isJsonLines = true if json lines is requested then no enclosing array will be written.
     * Pass in isFormatJson = true to get pretty JSON file. json lines ignore this flag
     */

    @SneakyThrows
    public JsonObjectSerializer(Writer writer, boolean isJsonLines, boolean isFormatJson) {

        this.isJsonLines = isJsonLines;
        this.isFormatJson = isFormatJson;

        JsonFactory jsonFactory = new JsonFactory();
        jsonFactory.setCodec(EdiFileConverter.JSON_SERIALIZER);
        // The caller owns the writer; closing the generator leaves it open.
        jsonFactory.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
        jsonFactory.disable(JsonGenerator.Feature.FLUSH_PASSED_TO_STREAM);

        jsonGenerator = jsonFactory.createGenerator(writer);
        // Blank root separator prevents Jackson's default space between top-level values; JSON
        // lines separators come from writeNewLine.
        jsonGenerator.setRootValueSeparator(new SerializedString(""));

        // Pretty printing applies only to array output, since each JSON line must stay on one
        // line.
        if (isFormatJson && !isJsonLines) {
            jsonGenerator.useDefaultPrettyPrinter();
        }
    }

    public void writeStart() throws IOException {
        if (!isJsonLines) {
            jsonGenerator.writeStartArray();
            if (isFormatJson) {
                writeNewLine();
            }
            isArrayOpened = true;
        }
    }

    /**
     * Closes JSON array. When {@link #close()} is called then it is not needed
     * as the array will be closed automatically.
     */
    public void writeEnd() throws IOException {
        // No-op in lines mode or if writeStart was not called. Call it once only, because the flag
        // is not reset.
        if (!isJsonLines && isArrayOpened) {
            jsonGenerator.writeEndArray();
        }
    }
    private void writeNewLine() throws IOException {
        jsonGenerator.writeRaw("\n");
    }

    public void serialize(Object object) throws IOException {

        // A newline goes before every object except the first, so no trailing newline is written.
        if (objCount > 0 && isJsonLines) {
            writeNewLine();
        }

        if (object instanceof JsonNode jsonNode) {
            jsonGenerator.writeTree(jsonNode);
        } else {
            jsonGenerator.writeObject(object);
        }

        if (isFormatJson && !isJsonLines) {
            writeNewLine();
        }

        objCount += 1;
    }

    public void flush() throws IOException {
        jsonGenerator.flush();
    }

    @Override
    public void close() throws IOException {
        if (jsonGenerator != null) {
            //does not close the underlying writer, only flushes it
            jsonGenerator.close();
        }
    }
}
