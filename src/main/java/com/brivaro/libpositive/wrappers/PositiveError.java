/*
 * Gson matches the JSON error string to a constant by its name, so renaming a constant changes
 * which strings parse.
 */
package com.brivaro.libpositive.wrappers;

/**
 * Result of a request through PosIntegrate, and the error of a PositiveTransResult (read by name
 * from the JSON response).
 */
public enum PositiveError {
    NO_ERROR,
    /**
     * The configuration asked for no report.
     */
    CONFIG_ERROR
}
