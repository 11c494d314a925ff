package hdi.edi.parserhelper;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import hdi.edi.parser.EdiSeg;
import hdi.edi.parser.Elt;

import java.util.List;

/**
 * Gives raw segments as JSON: one object a segment with its segType and its non-empty elements
 * keyed by their ids, like NM103.
 */
public class EdiSegJsonConverter {

    public ArrayNode convert(List<EdiSeg> segs) {
        ArrayNode array = JsonNodeFactory.instance.arrayNode();
        for (EdiSeg seg : segs) {
            ObjectNode node = array.addObject().put("segType", seg.typeAsString());
            for (int pos = 1; seg.getRawElt(pos) != null; pos++) {
                Elt elt = seg.elt(pos);
                if (elt != null) {
                    node.put(elt.name(), elt.valAsStr());
                }
            }
        }
        return array;
    }
}
