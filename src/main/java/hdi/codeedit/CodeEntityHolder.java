package hdi.codeedit;

import hdi.codeent.CodeEntity;

/**
 * Gives access to a code entity together with its code string.
 */
public interface CodeEntityHolder {

    /**
     * @return the code entity of this holder
     */
    CodeEntity getCodeEntity();

    /**
     * @return the code value of this entity
     */
    String code();
}
