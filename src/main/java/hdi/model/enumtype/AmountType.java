package hdi.model.enumtype;

import hdi.edi.qualifier.EdiQualifier;

import org.apache.commons.lang3.StringUtils;

/**
 * Amount qualifiers (AMT01) used in 837 and 835 transactions.
 */
public enum AmountType implements EdiQualifier {
  PATIENT_AMOUNT_PAID("F5", "Patient Amount Paid"),
  PAYER_PAID("D", "Payer Amount Paid"),
  REMAINING_PATIENT_LIABILITY("EAF", "Amount Owed"),
  COVERAGE("AU", "Coverage Amount"),
  ALLOWED_ACTUAL("B6", "Allowed - Actual"),
  INTEREST("I", "Interest"),
  DISCOUNT("D8", "Discount Amount"),
  LATE_FILING_REDUCTION("KH", "Deduction Amount"),
  TAX("T", "Tax");

  /**
   * Case-insensitive match on the qualifier. A null or unrecognised value returns null
   * instead of throwing, so callers must handle null.
   */
  public static AmountType fromEdi(String ediCode) {
    for (AmountType v : values()) {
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

  private AmountType(final String _ediCode, final String _desc) {
    ediValue = _ediCode;
    desc = _desc;
  }
}
