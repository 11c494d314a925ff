/*
 * Classifies EDI transactions as dental, institutional or professional claims, payments, pharmacy
 * or catch-all values, each carrying a display description, an optional EDI description, a short
 * label and an optional code. fromST reads elements 1 and 3 of an ST segment and hands them to
 * fromStElements, which picks the type. The lookup helpers resolve constant names or descriptions
 * without regard to case, and descriptions() builds label lists from the constants.
 */
package hdi.edi.legacyparser;

import hdi.edi.qualifier.TransactionSetType;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("DuplicatedCode")
public enum TransactionType {

    DENTAL("Dental", "Dental Claim - EDI 837D", "Dent", "837D"),
    INST("Institutional", "Claim - EDI 837I", "Inst", "837I"),
    PAYMENT("Payment", "Payment - EDI 835", "Pmt", "835"),
    PHARMACY("Pharmacy", null, "Ph", "B1"),
    PROF("Professional", "Claim - EDI 837P", "Prof", "837P"),
    ALL("All", null, "All", null),
    UNKNOWN("Unknown", null, "Unkn", null),;

    /**
     * Matches the constant name ignoring case, e.g. "prof" gives PROF; anything else, including
     * null, gives null.
     */
    public static TransactionType fromName(String name) {
        for (TransactionType v : values()) {
            if (StringUtils.equalsIgnoreCase(name, v.name())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Same as fromName but against the display description, so "professional" gives PROF.
     */
    public static TransactionType fromDescription(String desc) {
        for (TransactionType v : values()) {
            if (StringUtils.equalsIgnoreCase(desc, v.description())) {
                return v;
            }
        }
        return null;
    }

    public boolean isClaim() {
        return this == DENTAL || this == PROF || this == INST;
    }

    public boolean isClaimOrPayment() {
        return isClaim() || this == PAYMENT;
    }

    /**
     * Returns null for a non-ST segment rather than UNKNOWN, so callers can tell a wrong segment
     * from an unrecognized transaction.
     */
    public static TransactionType fromST(EdiSegment seg) {
        if (seg.type() != SegmentType.ST) {
            return null;
        }
        var transactionSetIdentifierCode = seg.getRawElt(1);
        var implementationConventionReference = seg.getRawElt(3);

        return fromStElements(transactionSetIdentifierCode, implementationConventionReference);
    }

    public static TransactionType fromStElements(
            String transactionSetIdentifierCode,
            String implementationConventionReference) {

        // Element 1 is accepted either as the transaction set's EDI value or as its enum name. For
        // claims the implementation reference picks the subtype by substring, tested in the order
        // 222, 223, 224, so a reference containing "223" gives INST. A claim with none of these,
        // or any other set code, falls through to UNKNOWN.
        if (StringUtils.equals(transactionSetIdentifierCode, TransactionSetType.PAYMENT.ediValue()) ||
                StringUtils.equals(transactionSetIdentifierCode, TransactionSetType.PAYMENT.name())) {
            return TransactionType.PAYMENT;
        } else if (StringUtils.equals(transactionSetIdentifierCode, TransactionSetType.CLAIM.ediValue()) ||
                StringUtils.equals(transactionSetIdentifierCode, TransactionSetType.CLAIM.name())) {
            if (StringUtils.containsIgnoreCase(implementationConventionReference, "222")) {
                return TransactionType.PROF;
            } else if (StringUtils.containsIgnoreCase(implementationConventionReference, "223")) {
                return TransactionType.INST;
            } else if (StringUtils.containsIgnoreCase(implementationConventionReference, "224")) {
                return TransactionType.DENTAL;
            }
        }
        return TransactionType.UNKNOWN;
    }

    /**
     * Holds descriptions, not constant names: "Institutional" and "Professional".
     */
    public static final List<String> SUPPORTED_TRAN_TYPES = List.of(INST.description(), PROF.description());
    private final String    description;
    /**
     * Null for PHARMACY, ALL and UNKNOWN; ediCode is likewise null for ALL and UNKNOWN.
     */
    private final String    ediDesc;
    private final String    shortDesc;
    private final String    ediCode;

    public static List<String> descriptions() {
        return Arrays.stream(TransactionType.values()).map(TransactionType::description).collect(Collectors.toList());
    }

    public static List<String> descriptions(Collection<TransactionType> transactionTypes) {
        return transactionTypes.stream().map(TransactionType::description).collect(Collectors.toList());
    }

    public String description() {
        return description;
    }

    public String ediDesc() {
        return ediDesc;
    }

    public String shortDesc() {
        return shortDesc;
    }

    public String ediCode() {
        return ediCode;
    }

    TransactionType(final String description, final String ediDesc, final String shortDesc, final String ediCode) {
        this.description = description;
        this.ediDesc = ediDesc;
        this.shortDesc = shortDesc;
        this.ediCode = ediCode;
    }
}
