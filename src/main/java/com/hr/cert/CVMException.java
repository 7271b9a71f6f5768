package com.hr.cert;

/**
 * The <code>CVMException</code> class is thrown when an certificate verification operation is failed.
 */

public class CVMException extends Exception {
    /**
     * getCertInfo catches this exception and turns it into code 9.
     */
    public CVMException(String err) {
        super(err);
    }
}
