package hdi.edi.parser;

import hdi.edi.EdiTransaction;
import hdi.model.claim.ClaimTransaction;
import hdi.model.payment.Payment;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * What one call of EdiParser.parse read: every segment, the transactions whose ST was read, the
 * claims and payments closed in it, and the transaction open at its end.
 */
@Data
@Accessors(chain = true, fluent = true)
public class EdiParsingResults {

    private final List<EdiSeg> segs = new ArrayList<>();
    private final List<EdiTransaction> ediTransactions = new ArrayList<>();
    private final List<ClaimTransaction> claimTransactions = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();
    private EdiTransaction curTransaction;
    private boolean isDone;
}
