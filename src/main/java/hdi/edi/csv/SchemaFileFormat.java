/*
 * Maps a schema file name to the Jackson factory used to parse it: the extensions yaml or yml, in
 * any case, select YAML, and every other extension, including none, falls back to JSON.
 */
package hdi.edi.csv;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public enum SchemaFileFormat {
    YAML(new YAMLFactory()),
    JSON(new JsonFactory());

    @Getter
    @Accessors(fluent = true)
    private final JsonFactory jsonFactory;

    SchemaFileFormat(final JsonFactory jsonFactory) {
        this.jsonFactory = jsonFactory;
    }

    public static SchemaFileFormat fromFileName(String fileName) {
        var ext = FilenameUtils.getExtension(fileName);

        // For example, "Config.YML" gives YAML, while "schema.txt" or "schema" gives JSON.
        if(StringUtils.equalsAnyIgnoreCase(ext, "yaml", "yml")) {
            return YAML;
        } else {

            // assume JSON
            return JSON;
        }
    }
}
