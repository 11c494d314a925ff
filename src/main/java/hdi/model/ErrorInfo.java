package hdi.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The error object written into the output when a file cannot be converted.
 */
@Data
@Accessors(chain = true, fluent = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ErrorInfo {

    private String error;
    private String fileName;

    public ErrorInfo(Exception exception) {
        this.error = exception.getMessage();
    }
}
