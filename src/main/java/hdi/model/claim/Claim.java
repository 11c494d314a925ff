/*
 * Collects one claim. populateFromClm fills the annotated fields from CLM positions 1 and 2 and
 * takes the facility code from the first component of CLM05. The transaction type, parties,
 * diagnoses, dates, lists and service lines are set by other code through the chained fluent
 * accessors. prepForApi only touches references already added, so it has to run after the claim
 * and its service lines are complete.
 */
package hdi.model.claim;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import hdi.edi.edient.Amount;
import hdi.edi.edient.DateTimePeriod;
import hdi.edi.edient.Note;
import hdi.edi.edient.Quantity;
import hdi.edi.edient.Reference;
import hdi.edi.legacyparser.TransactionType;
import hdi.edi.objmapper.EdiObjectMapper;
import hdi.edi.objmapper.annotations.EdiElt;
import hdi.edi.parser.EdiSeg;
import hdi.model.ClaimOrPayment;
import hdi.model.MedicalCode;
import hdi.model.Party;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One claim of an 837 (CLM loop) with the parties of the hierarchy it stands in.
 */
@Data
@Accessors(chain = true, fluent = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Claim implements ClaimOrPayment {

    /**
     * One static mapper is shared by every Claim instance.
     */
    private static final EdiObjectMapper<Claim> mapper = new EdiObjectMapper<>();

    private TransactionType transactionType;
    @EdiElt(pos = 1)
    private String patientControlNumber;
    @EdiElt(pos = 2)
    private BigDecimal chargeAmount;
    /**
     * Not annotated: populateFromClm sets it from the first component of CLM05, not from a whole
     * element.
     */
    private String facilityCode;
    private Party billingProvider;
    private Party subscriber;
    private Party patient;
    private Party payer;
    private List<MedicalCode> diagnoses = new ArrayList<>();
    /** keyed by DTP01 */
    private Map<String, DateTimePeriod> dates = new LinkedHashMap<>();
    private List<Amount> amounts = new ArrayList<>();
    private List<Reference> references = new ArrayList<>();
    private List<Note> notes = new ArrayList<>();
    private List<Quantity> quantities = new ArrayList<>();
    private List<ServiceLine> serviceLines = new ArrayList<>();

    /**
     * Fills the CLM elements.
     */
    public Claim populateFromClm(EdiSeg clm) {
        mapper.populate(this, clm);
        // The chained setter returns this, so the method returns the claim. An absent or empty
        // CLM05 gives null here and overwrites any earlier facility code.
        return facilityCode(clm.component(5, 1));
    }

    public void prepForApi() {
        references.forEach(Reference::typeFromCode);
        // Service line references are converted too, not only the claim's own.
        serviceLines.forEach(line -> line.references().forEach(Reference::typeFromCode));
    }
}
