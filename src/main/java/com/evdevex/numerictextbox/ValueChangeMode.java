/*
 * Sets when the value listener is notified: OnKeyFocus while the box has focus, OnLostFocus only
 * while it has no focus.
 */
package com.evdevex.numerictextbox;

public enum ValueChangeMode {
    OnLostFocus, OnKeyFocus
}
