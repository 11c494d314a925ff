/*
 * A code with its description, serialized by Jackson from its fields, leaving empty values out,
 * with chained fluent Lombok accessors.
 */
package hdi.codeent;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true, fluent = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class CodeEntity {

    private String code;
    private String description;
}
