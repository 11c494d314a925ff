/*
 * Holds the payment of one service line. populateFromSvc lets the shared mapper fill the charge,
 * payment and units from SVC positions 2, 3 and 5 and returns this for chaining. The procedure,
 * dates, amounts, references and quantities are set by other code through the fluent setters;
 * empty lists and null fields stay out of the JSON.
 */
package hdi.model.payment;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import hdi.edi.edient.Amount;
import hdi.edi.edient.DateTimePeriod;
import hdi.edi.edient.Quantity;
import hdi.edi.edient.Reference;
import hdi.edi.objmapper.EdiObjectMapper;
import hdi.edi.objmapper.annotations.EdiElt;
import hdi.edi.parser.EdiSeg;
import hdi.model.MedicalCode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The payment of one service line (SVC loop of an 835).
 */
@Data
@Accessors(chain = true, fluent = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ServicePayment {

    /**
     * One static mapper is shared by every ServicePayment instance.
     */
    private static final EdiObjectMapper<ServicePayment> mapper = new EdiObjectMapper<>();

    /**
     * Not annotated, so populateFromSvc leaves it null until the parser sets it.
     */
    private MedicalCode procedure;
    @EdiElt(pos = 2)
    private BigDecimal chargeAmount;
    @EdiElt(pos = 3)
    private BigDecimal paymentAmount;
    /**
     * Position 5; no field is annotated with position 4.
     */
    @EdiElt(pos = 5)
    private BigDecimal units;
    /** keyed by DTM01 */
    private Map<String, DateTimePeriod> dates = new LinkedHashMap<>();
    private List<Amount> amounts = new ArrayList<>();
    private List<Reference> references = new ArrayList<>();
    private List<Quantity> quantities = new ArrayList<>();

    /**
     * Fills the SVC amounts and units; the procedure is set by the parser.
     */
    public ServicePayment populateFromSvc(EdiSeg svc) {
        mapper.populate(this, svc);
        return this;
    }
}
