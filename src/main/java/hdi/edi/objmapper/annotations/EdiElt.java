package hdi.edi.objmapper.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field, or a method taking one parameter, to the element at pos, else to the first element
 * found by one of the names in value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface EdiElt {

    int pos() default 0;

    String[] value() default {};

    /**
     * Marks a member that is not mapped by its name.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD, ElementType.METHOD})
    @interface Exclude {
    }
}
