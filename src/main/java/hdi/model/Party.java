/*
 * Holds a party's name, first name and id. fromNm1 builds an empty Party and has the shared mapper
 * fill the annotated fields from the segment's elements at positions 3, 4 and 9. The other fields
 * are left unset, and NON_EMPTY inclusion keeps unset fields out of the JSON.
 */
package hdi.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import hdi.edi.objmapper.EdiObjectMapper;
import hdi.edi.objmapper.annotations.EdiElt;
import hdi.edi.parser.EdiSeg;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A provider, subscriber, patient, payer or payee.
 */
@Data
@Accessors(chain = true, fluent = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Party {

    private static final EdiObjectMapper<Party> mapper = new EdiObjectMapper<>();

    @EdiElt(pos = 3)
    private String name;
    @EdiElt(pos = 4)
    private String firstName;
    @EdiElt(pos = 9)
    private String id;

    /**
     * From an NM1 segment.
     */
    public static Party fromNm1(EdiSeg seg) {
        Party party = new Party();
        mapper.populate(party, seg);
        return party;
    }
}
