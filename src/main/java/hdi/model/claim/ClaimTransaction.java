/*
 * Pairs one claim with the EDI transaction it was read from.
 */
package hdi.model.claim;

import hdi.edi.EdiTransaction;

public record ClaimTransaction(EdiTransaction ediTransaction, Claim claim) {
}
