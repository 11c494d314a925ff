package hdi.edi;

import hdi.edi.legacyparser.TransactionType;
import hdi.edi.parser.EdiSeg;

/**
 * One transaction set with the envelope segments it was received in.
 */
public record EdiTransaction(TransactionType transactionType, EdiSeg isa, EdiSeg gs, EdiSeg st) {
}
