/*
 * Carries free-text supplementary information from an EDI segment: the mapper fills noteText from
 * an element named "note" or "description", and summaryString returns that text unchanged, which
 * is null if nothing was mapped.
 */
package hdi.edi.edient;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import hdi.edi.objmapper.EdiObjectMapper;
import hdi.edi.objmapper.annotations.EdiElt;
import hdi.edi.parser.EdiParsingResults;
import hdi.edi.parser.EdiSeg;

import lombok.Data;
import lombok.experimental.Accessors;

/** Supplementary information */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@Data
@Accessors(chain = true, fluent = true)
public class Note implements EdiEntity {

    private static EdiObjectMapper<Note> mapper = new EdiObjectMapper<>();

    @EdiElt({"note", "description"})
    private String noteText;

    @Override
    public void populateFromSegInitial(EdiSeg seg, EdiParsingResults results) {
        mapper.populate(this, seg);
    }

    @Override
    public String summaryString() {
        return noteText;
    }
}
