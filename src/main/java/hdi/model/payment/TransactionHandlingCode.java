/*
 * Maps 835 transaction handling codes, which tell whether payment, remittance detail or only
 * notice is sent, to enum constants with descriptions and a case-insensitive lookup.
 */
package hdi.model.payment;

import hdi.edi.qualifier.EdiQualifier;

import org.apache.commons.lang3.StringUtils;

public enum TransactionHandlingCode implements EdiQualifier {
  PAYMENT_AND_ADVICE("C", "Payment accompanies remittance advice"),
  PAYMENT_ONLY("D", "Make payment only"),
  NOTIFICATION_ONLY("H", "Notification only"),
  REMITTANCE_ONLY("I", "Remittance information only");

  /**
   * Walks the constants in order and returns the first whose code equals the input ignoring case,
   * so "c" gives PAYMENT_AND_ADVICE; unknown or null input gives null.
   */
  public static TransactionHandlingCode fromEdi(String ediCode) {
    for (TransactionHandlingCode v : values()) {
      if (v.ediValue != null && StringUtils.equalsIgnoreCase(ediCode, v.ediValue())) {
        return v;
      }
    }
    return null;
  }

  private final String ediValue;
  private final String desc;

  @Override
  public String ediValue() {
    return ediValue;
  }

  @Override
  public String desc() {
    return desc;
  }

  private TransactionHandlingCode(final String _ediCode, final String _desc) {
    ediValue = _ediCode;
    desc = _desc;
  }
}
