/*
 * Unchecked exception carrying only a message; callers need not declare it.
 */
package hdi.model;

public class IllegalTransactionException extends RuntimeException {

    public IllegalTransactionException(String message) {
        super(message);
    }
}
