/*
 * Holds one claim's payment. populateFromClp lets the shared mapper fill the annotated fields from
 * CLP positions 1 to 5 and 7. The patient, dates, amounts, references, quantities and service
 * payments are added by other code through the fluent setters. The method returns this so calls
 * can chain.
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
import hdi.model.Party;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The payment of one claim (CLP loop of an 835).
 */
@Data
@Accessors(chain = true, fluent = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ClaimPayment {

    /**
     * One static mapper is shared by every ClaimPayment instance.
     */
    private static final EdiObjectMapper<ClaimPayment> mapper = new EdiObjectMapper<>();

    @EdiElt(pos = 1)
    private String patientControlNumber;
    @EdiElt(pos = 2)
    private String statusCode;
    @EdiElt(pos = 3)
    private BigDecimal chargeAmount;
    @EdiElt(pos = 4)
    private BigDecimal paymentAmount;
    @EdiElt(pos = 5)
    private BigDecimal patientResponsibility;
    /**
     * Position 7; no field here is annotated with position 6.
     */
    @EdiElt(pos = 7)
    private String payerClaimControlNumber;
    /**
     * Not annotated, so populateFromClp leaves it unset.
     */
    private Party patient;
    /** keyed by DTM01 */
    private Map<String, DateTimePeriod> dates = new LinkedHashMap<>();
    private List<Amount> amounts = new ArrayList<>();
    private List<Reference> references = new ArrayList<>();
    private List<Quantity> quantities = new ArrayList<>();
    /**
     * Payment.prepForApi reaches into the references of each entry here, so service payments
     * belong in this list before that call.
     */
    private List<ServicePayment> services = new ArrayList<>();

    /**
     * Fills the CLP elements.
     */
    public ClaimPayment populateFromClp(EdiSeg clp) {
        mapper.populate(this, clp);
        return this;
    }
}
