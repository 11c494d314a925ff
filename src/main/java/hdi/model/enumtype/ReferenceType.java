/*
 * Maps REF01 codes to named constants with readable descriptions. fromEdi scans the constants in
 * declaration order and returns the first whose code matches, ignoring case.
 */
package hdi.model.enumtype;

import hdi.edi.qualifier.EdiQualifier;

import org.apache.commons.lang3.StringUtils;

/**
 * Reference qualifiers (REF01) used in 837 and 835 transactions.
 */
public enum ReferenceType implements EdiQualifier {
  PRIOR_AUTHORIZATION("G1", "Prior Authorization Number"),
  REFERRAL_NUMBER("9F", "Referral Number"),
  CLAIM_NUMBER("D9", "Claim Number"),
  MEDICAL_RECORD_NUMBER("EA", "Medical Record Identification Number"),
  PAYER_CLAIM_CONTROL_NUMBER("F8", "Original Reference Number"),
  PROVIDER_CONTROL_NUMBER("6R", "Provider Control Number"),
  PAYER_CLAIM_NUMBER("1K", "Payor's Claim Number"),
  GROUP_OR_POLICY_NUMBER("1L", "Group or Policy Number"),
  RECEIVER_IDENTIFICATION("EV", "Receiver Identification Number"),
  TAX_ID("TJ", "Federal Taxpayer's Identification Number");

  /**
   * Case-insensitive match on the qualifier. A null or unrecognised value returns null
   * instead of throwing, so callers must handle null.
   */
  public static ReferenceType fromEdi(String ediCode) {
    // A linear scan over the ten constants: "g1" matches PRIOR_AUTHORIZATION. A null argument
    // never equals a non-null code, so the loop finishes and the method returns null.
    for (ReferenceType v : values()) {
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

  /**
   * Each constant takes its REF01 code first and its description second.
   */
  private ReferenceType(final String _ediCode, final String _desc) {
    ediValue = _ediCode;
    desc = _desc;
  }
}
