package hdi.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import hdi.codeedit.CodeEntityHolder;
import hdi.codeent.CodeEntity;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A diagnosis or procedure code with its qualifier, and its entity when a resolver found one.
 */
@Data
@Accessors(chain = true, fluent = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class MedicalCode implements CodeEntityHolder {

    private String qualifierCode;
    private String code;
    private CodeEntity codeEntity;

    @Override
    public CodeEntity getCodeEntity() {
        return codeEntity;
    }
}
