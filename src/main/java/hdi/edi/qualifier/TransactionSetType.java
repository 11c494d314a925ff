/*
 * Names the two transaction set codes, 837 for claims and 835 for payments, each with a
 * description, plus a case-insensitive lookup from code to constant.
 */
package hdi.edi.qualifier;

import org.apache.commons.lang3.StringUtils;

public enum TransactionSetType implements EdiQualifier {
  CLAIM("837", "Health Care Claim"), PAYMENT("835", "Health Care Claim Payment/Advice");

  /**
   * Any other code, including null, yields null, so callers must check the result.
   */
  public static TransactionSetType fromEdi(String ediCode) {
    for (TransactionSetType v : values()) {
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

  private TransactionSetType(final String _ediCode, final String _desc) {
    ediValue = _ediCode;
    desc = _desc;
  }
}
