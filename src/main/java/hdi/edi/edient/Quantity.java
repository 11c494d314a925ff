/*
 * Holds a quantity parsed from an EDI segment. The mapper calls setQualifierCode for element 1,
 * which also derives the QuantityType, and setQuantity for element 2, which normalizes the number
 * before storing it.
 */
package hdi.edi.edient;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import hdi.edi.objmapper.EdiObjectMapper;
import hdi.edi.objmapper.annotations.EdiElt;
import hdi.edi.objmapper.annotations.EdiElt.Exclude;
import hdi.edi.parser.EdiParsingResults;
import hdi.edi.parser.EdiSeg;
import hdi.model.enumtype.QuantityType;
import hdi.util.NumbersUtils;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@Getter
@ToString
@Accessors(chain = true, fluent = true)
public class Quantity implements EdiEntity {

    private static final EdiObjectMapper<Quantity> mapper = new EdiObjectMapper<>();

    @Exclude
    private String qualifierCode;

    @Exclude
    private QuantityType type;

    private BigDecimal quantity;

    @Override
    public void populateFromSegInitial(EdiSeg seg, EdiParsingResults results) {
        mapper.populate(this, seg);
    }

    /** Sets the code and derives the quantity type from it */
    @EdiElt(pos = 1) @Exclude
    public void setQualifierCode(String qualifierCode) {
        this.qualifierCode = qualifierCode;
        this.type = QuantityType.fromEdi(qualifierCode);
    }

    @EdiElt(pos = 2)
    public void setQuantity(BigDecimal quantity) {
        // Stores the value after NumbersUtils.removeTrailingZerosUpToDecimal, so quantity() may
        // differ in scale from the parsed element.
        this.quantity = NumbersUtils.removeTrailingZerosUpToDecimal(quantity);
    }


}
