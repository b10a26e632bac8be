// Stand-in for the PAX NeptuneLite DAL (the terminal device, not served).
package com.pax.dal.exceptions;

public class PiccDevException extends Exception {
    public PiccDevException(String message) {
        super(message);
    }
}
