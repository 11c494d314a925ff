package hdi.edi.legacyparser;

/**
 * A parsed segment: its type and its raw elements, position 1 being the first after the tag.
 */
public interface EdiSegment {

    SegmentType type();

    String getRawElt(int pos);
}
