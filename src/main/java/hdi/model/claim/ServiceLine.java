/*
 * Plain data holder for one service line, with no parsing of its own; every field is set by other
 * code through the chained fluent setters. The collections start empty, so callers can add to them
 * without null checks. With NON_EMPTY inclusion, empty collections and null fields are left out of
 * the JSON.
 */
package hdi.model.claim;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import hdi.edi.edient.Amount;
import hdi.edi.edient.DateTimePeriod;
import hdi.edi.edient.Note;
import hdi.edi.edient.Quantity;
import hdi.edi.edient.Reference;
import hdi.model.MedicalCode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One service line of a claim (LX loop), filled from SV1, SV2 or SV3.
 */
@Data
@Accessors(chain = true, fluent = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ServiceLine {

    /**
     * An Integer, so a line with no number stays null and is omitted rather than written as 0.
     */
    private Integer lineNumber;
    private MedicalCode procedure;
    private BigDecimal chargeAmount;
    private BigDecimal units;
    /** keyed by DTP01 */
    private Map<String, DateTimePeriod> dates = new LinkedHashMap<>();
    private List<Amount> amounts = new ArrayList<>();
    private List<Reference> references = new ArrayList<>();
    private List<Note> notes = new ArrayList<>();
    private List<Quantity> quantities = new ArrayList<>();
}
