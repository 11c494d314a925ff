/*
 * Pairs the container built from one parsed chunk with that chunk's parser results, which report
 * whether parsing finished.
 */
package hdi.edi.cli;

import hdi.edi.parser.EdiParsingResults;
import hdi.model.ClaimPaymentContainer;

record ClaimPaymentParsingState(ClaimPaymentContainer claimPaymentContainer,
                                EdiParsingResults ediParsingResults) {

    public boolean isDone() {
        return ediParsingResults.isDone();
    }
}
