package com.hr.cert;

/**
 * The <code>CPMException</code> class is thrown when an certificate parse operation is failed.
 */

public class CPMException extends Exception {
    /**
     * Carries only a message. The underlying cause is not chained.
     */
    public CPMException(String err) {
        super(err);
    }
}
