/*
 * Pairs an output's display name with its writer, and the name decides what close() does: outputs
 * named "API Response" are left untouched, "StdOut" is only flushed so System.out stays open, and
 * every other writer is closed.
 */
package hdi.edi.cli;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public record NameAndWriter(String name, Writer writer) implements Closeable {

    public static final String STD_OUT_NAME = "StdOut";
    public static final String API_RESPONSE_NAME = "API Response";

    @Override
    public void close() throws IOException {
        if (isApiResponse()) {
            return;
        }
        if(!isStdOut()) {
            writer.close();
        } else {
            writer.flush();
        }
    }

    public boolean isStdOut() {
        return STD_OUT_NAME.equals(name);
    }

    public boolean isApiResponse() {
        return API_RESPONSE_NAME.equals(name);
    }

    public static NameAndWriter stdOut() {
        return new NameAndWriter(STD_OUT_NAME, new OutputStreamWriter(System.out));
    }
}
