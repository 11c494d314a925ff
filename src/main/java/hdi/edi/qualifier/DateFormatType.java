/*
 * Maps EDI date-format and date-qualifier codes to enum constants, each carrying its code and a
 * readable description, with a case-insensitive lookup from code back to constant.
 */
package hdi.edi.qualifier;

import org.apache.commons.lang3.StringUtils;

public enum DateFormatType implements EdiQualifier {
  DATE("D8", "Date"),
  DATE_PERIOD("RD8", "Date Period"),
  DATE_TIME("DT", "Date and Time"),
  TIME("TM", "Time Expressed in Format HHMM"),
  SERVICE("472", "Service"),
  SERVICE_PERIOD_START("150", "Service Period Start"),
  SERVICE_PERIOD_END("151", "Service Period End");

  /**
   * Scans constants in declaration order and returns the first whose code matches ignoring case,
   * so "rd8" gives DATE_PERIOD; an unknown or null code gives null.
   */
  public static DateFormatType fromEdi(String ediCode) {
    for (DateFormatType v : DateFormatType.values()) {
      if (StringUtils.equalsIgnoreCase(ediCode, v.ediValue())) {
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

  private DateFormatType(final String _ediCode, final String _desc) {
    ediValue = _ediCode;
    desc = _desc;
  }
}
