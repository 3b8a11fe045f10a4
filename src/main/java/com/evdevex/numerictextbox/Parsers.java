/*
 * Parsing mode for the numeric text box: Double parses into double, Decimal into BigDecimal.
 */
package com.evdevex.numerictextbox;

public enum Parsers {
    Double, Decimal
}
