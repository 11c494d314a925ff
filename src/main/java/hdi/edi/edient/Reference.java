/*
 * Holds an EDI reference: a qualifier that identifies the reference type (element 1) and the
 * identification text (element 2), which summaryString returns. Element 1 may arrive already
 * decoded as a ReferenceType or as a raw code.
 */
package hdi.edi.edient;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import hdi.edi.objmapper.EdiObjectMapper;
import hdi.edi.objmapper.annotations.EdiElt;
import hdi.edi.objmapper.annotations.EdiElt.Exclude;
import hdi.edi.parser.EdiParsingResults;
import hdi.edi.parser.EdiSeg;
import hdi.edi.parser.Elt;
import hdi.model.enumtype.ReferenceType;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@Getter @ToString @Accessors(chain = true, fluent = true)
public class Reference implements EdiEntity {

    private static final EdiObjectMapper<Reference> mapper = new EdiObjectMapper<>();

    @Exclude
    private String qualifierCode;

    @Exclude
    private ReferenceType type;

    @EdiElt(pos = 2) @Exclude
    private String identification;

    @Override
    public void populateFromSegInitial(EdiSeg seg, EdiParsingResults results) {
        mapper.populate(this, seg);
    }


    /**
     * Special column(!) meaning type. If it is a plain code, it will set the code, if it is
     * a ReferenceType enum, it will set it directly.
     */
    @EdiElt(pos=1)
    public void setType(Elt elt) {
        // A decoded enum fills both fields, taking the code from ediValue(); a raw value only sets
        // qualifierCode and leaves type unchanged until typeFromCode is called.
        if(elt.val() instanceof ReferenceType referenceType) {
            this.type = referenceType;
            this.qualifierCode = type.ediValue();
        } else {
            this.qualifierCode = elt.valAsStr();
        }
    }


    /**
     * Call this after a raw code was set, to derive type from it.
     */
    public void typeFromCode() {
        this.type = ReferenceType.fromEdi(qualifierCode);
    }

    @Override
    public String summaryString() {
        return identification;
    }
}
