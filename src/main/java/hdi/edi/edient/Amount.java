/*
 * Holds a monetary amount read from an EDI segment. The shared mapper fills the qualifier from
 * element 1 and the value from element 2, and the qualifier setter derives the AmountType.
 * findAmountByType then looks amounts up by that derived type.
 */
package hdi.edi.edient;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import hdi.edi.objmapper.EdiObjectMapper;
import hdi.edi.objmapper.annotations.EdiElt;
import hdi.edi.objmapper.annotations.EdiElt.Exclude;
import hdi.edi.parser.EdiParsingResults;
import hdi.edi.parser.EdiSeg;
import hdi.model.enumtype.AmountType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Amount implements EdiEntity {

    private static final EdiObjectMapper<Amount> mapper = new EdiObjectMapper<>();

    @Exclude
    private String qualifierCode;

    /** not mapped directly from EDI, derived from the original edi code */
    @Exclude
    private AmountType type;

    @EdiElt(pos = 2)
    private BigDecimal amount;

    @Override
    public void populateFromSegInitial(EdiSeg seg, EdiParsingResults results) {
        mapper.populate(this, seg);
    }

    @EdiElt(pos = 1)
    public void qualifierCode(String code) {
        this.qualifierCode = code;
        // Deriving the type here keeps type in step with qualifierCode whenever the mapper
        // populates the entity.
        this.type = AmountType.fromEdi(code);
    }

    /**
     * Recomputes type from the stored code, for instances whose qualifierCode was filled without
     * going through qualifierCode(String).
     */
    public void typeFromCode() {
        this.type = AmountType.fromEdi(this.qualifierCode);
    }

    @Override
    public String summaryString() {
        String s = "";

        if(amount != null) {
            // HALF_EVEN sends ties to the even digit: 12.345 gives "12.34", 12.355 gives "12.36",
            // and 5 gives "5.00".
            BigDecimal a = amount.setScale(2, RoundingMode.HALF_EVEN);
            s = a.toString();
        }

        return s;
    }

    /**
     * Returns the value of the first entry whose type matches, or null when the list is null or
     * nothing matches; a null type matches entries whose type is null.
     */
    public static BigDecimal findAmountByType(List<Amount> amounts, AmountType type) {
        if(amounts != null) {
            for (Amount amount : amounts) {
                if(amount.type() == type) {
                    return amount.amount;
                }
            }
        }

        return null;
    }

    public String qualifierCode() {
        return this.qualifierCode;
    }

    public AmountType type() {
        return this.type;
    }

    public BigDecimal amount() {
        return this.amount;
    }
}
