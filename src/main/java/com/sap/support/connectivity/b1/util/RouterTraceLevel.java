/*
 * Four router trace levels, V0 to V3, where each ordinal() equals the digit.
 */
package com.sap.support.connectivity.b1.util;

public enum RouterTraceLevel {
    V0, V1, V2, V3;
}
