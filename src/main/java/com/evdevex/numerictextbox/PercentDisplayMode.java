/*
 * For the "p" format, Value appends "%" to the number, while Compute multiplies it by 100 first.
 */
package com.evdevex.numerictextbox;

public enum PercentDisplayMode {
    Value, Compute
}
