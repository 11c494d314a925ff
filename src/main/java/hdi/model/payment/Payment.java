/*
 * Holds one payment's header values and its claim payments. forClaimPayment builds a new Payment
 * that repeats this header with just one claim payment, so each claim can stand as its own output
 * item. prepForApi converts reference codes on every claim payment and every service payment under
 * it.
 */
package hdi.model.payment;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import hdi.edi.edient.Reference;
import hdi.model.ClaimOrPayment;
import hdi.model.Party;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One payment of an 835: the BPR, TRN and N1 header with its claim payments.
 */
@Data
@Accessors(chain = true, fluent = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Payment implements ClaimOrPayment {

    private TransactionHandlingCode transactionHandlingCode;
    private BigDecimal totalPaymentAmount;
    private LocalDate paymentDate;
    private String checkNumber;
    private Party payer;
    private Party payee;
    private List<ClaimPayment> claims = new ArrayList<>();

    /**
     * A payment with this one's header values and the one claim payment given.
     */
    public Payment forClaimPayment(ClaimPayment claimPayment) {
        // The payer and payee Party objects are shared with this payment, not copied. The claims
        // list is a new mutable ArrayList, so claims can be added later; List.of throws
        // NullPointerException if claimPayment is null.
        return new Payment().transactionHandlingCode(transactionHandlingCode).totalPaymentAmount(totalPaymentAmount)
                .paymentDate(paymentDate).checkNumber(checkNumber).payer(payer).payee(payee)
                .claims(new ArrayList<>(List.of(claimPayment)));
    }

    public void prepForApi() {
        // Walks two levels: each claim payment's references, then the references of each of its
        // service payments.
        claims.forEach(claim -> {
            claim.references().forEach(Reference::typeFromCode);
            claim.services().forEach(service -> service.references().forEach(Reference::typeFromCode));
        });
    }
}
