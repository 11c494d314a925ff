/*
 * Captures a parsed segment's type, friendly name and loop for reporting. loopId is excluded from
 * equality, so the same segment seen in different loops compares equal.
 */
package hdi.edi.parserhelper;

import hdi.edi.parser.EdiSeg;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true, fluent = true)
@ToString
public class SegInfo {

    private String segType;
    private String name;
    @EqualsAndHashCode.Exclude
    private String loopId;

    public SegInfo(EdiSeg ediSeg) {
        this.name = ediSeg.friendlyName();
        this.segType = ediSeg.typeAsString();
        this.loopId = ediSeg.loop();
    }
}
