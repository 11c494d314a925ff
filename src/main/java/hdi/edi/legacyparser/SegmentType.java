/*
 * Enumerates the segment tags the legacy parser recognizes and maps raw tag text onto them, with
 * helpers for spotting envelope segments and testing membership in a set of types.
 */
package hdi.edi.legacyparser;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public enum SegmentType {

    ISA, AMT, BHT, CAS, CLM, CLP, CN1, CTP, DMG, DN2, DTP, GS, HCP, HI, HL, K3, LIN, LX, N3, N4, NM1, N1, NTE, PAT, PRV, QTY, REF, SBR, SE, ST, SV1, SV2, SV3, SVC, SVD, TOO, CL1, OI, MIA, MOA, PWK, PER, DTM, FRM, CRC, CR1, CR2, LQ, BPR, TRN, GE, IEA, LOOP, AM01, AM02, AM03, AM08, INS, AAA;

    /**
     * Case-insensitive linear scan over the constants; an unknown or null tag returns null, so
     * callers must check.
     */
    public static SegmentType fromTag(String tag) {
        for (SegmentType v : values()) {
            if (StringUtils.equalsIgnoreCase(tag, v.name())) {
                return v;
            }
        }
        return null;
    }

    /**
     * True only for the four interchange and group envelope tags.
     */
    public boolean isControlSegment() {
        return this == ISA || this == GS || this == GE || this == IEA;
    }

    public boolean isOneOf(SegmentType... segmentTypes) {
        return isOneOf(Arrays.asList(segmentTypes));
    }

    public boolean isOneOf(Collection<SegmentType> segmentTypes) {
        for (SegmentType segmentType : segmentTypes) {
            if (segmentType == this) {
                return true;
            }
        }
        return false;
    }
}
