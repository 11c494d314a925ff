package hdi.model;

/**
 * Marks the items a conversion writes: claims and payments.
 */
public interface ClaimOrPayment {
}
