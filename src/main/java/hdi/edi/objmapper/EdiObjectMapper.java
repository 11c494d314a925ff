package hdi.edi.objmapper;

import hdi.edi.objmapper.annotations.EdiElt;
import hdi.edi.parser.EdiSeg;
import hdi.edi.parser.Elt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import lombok.SneakyThrows;

/**
 * Fills the @EdiElt fields and one-parameter methods of an object from a segment.
 */
public class EdiObjectMapper<T> {

    @SneakyThrows
    public void populate(T obj, EdiSeg seg) {
        for (Field field : obj.getClass().getDeclaredFields()) {
            Elt elt = findElt(seg, field.getAnnotation(EdiElt.class));
            if (elt != null) {
                field.setAccessible(true);
                field.set(obj, convert(elt, field.getType()));
            }
        }
        for (Method method : obj.getClass().getDeclaredMethods()) {
            Elt elt = method.getParameterCount() == 1 ? findElt(seg, method.getAnnotation(EdiElt.class)) : null;
            if (elt != null) {
                method.setAccessible(true);
                method.invoke(obj, convert(elt, method.getParameterTypes()[0]));
            }
        }
    }

    /**
     * The element at pos, else the first element found by one of the names; null when absent.
     */
    private static Elt findElt(EdiSeg seg, EdiElt eltAnnotation) {
        if (eltAnnotation == null) {
            return null;
        }
        Elt elt = eltAnnotation.pos() > 0 ? seg.elt(eltAnnotation.pos()) : null;
        for (int i = 0; elt == null && i < eltAnnotation.value().length; i++) {
            elt = seg.elt(eltAnnotation.value()[i]);
        }
        return elt;
    }

    /**
     * Converts to Elt, String, BigDecimal, Integer or LocalDate; a date takes the first 8
     * characters (yyyyMMdd), so a RD8 range gives its start.
     */
    public static Object convert(Elt elt, Class<?> type) {
        if (type == Elt.class) {
            return elt;
        }
        if (type.isInstance(elt.val())) {
            return elt.val();
        }
        String val = elt.valAsStr();
        if (type == BigDecimal.class) {
            return new BigDecimal(val);
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(val);
        }
        if (type == LocalDate.class) {
            return LocalDate.parse(val.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
        }
        return val;
    }
}
