package hdi.model.enumtype;

import hdi.edi.qualifier.EdiQualifier;

import org.apache.commons.lang3.StringUtils;

/**
 * Quantity qualifiers (QTY01) used in 837 and 835 transactions.
 */
public enum QuantityType implements EdiQualifier {
  COVERED_ACTUAL("CA", "Covered - Actual"),
  CO_INSURED_ACTUAL("CD", "Co-insured - Actual"),
  LIFE_TIME_RESERVE_ACTUAL("LA", "Life-time Reserve - Actual"),
  NON_COVERED_ESTIMATED("NE", "Non-Covered - Estimated"),
  FEDERAL_MANDATE_CATEGORY_1("ZK", "Federal Medicare or Medicaid Claim Mandate - Category 1"),
  PATIENTS("PT", "Patients"),
  UNITS("FL", "Units");

  /**
   * Case-insensitive match on the qualifier. A null or unrecognised value returns null
   * instead of throwing, so callers must handle null.
   */
  public static QuantityType fromEdi(String ediCode) {
    for (QuantityType v : values()) {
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

  private QuantityType(final String _ediCode, final String _desc) {
    ediValue = _ediCode;
    desc = _desc;
  }
}
