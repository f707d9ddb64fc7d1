/*
 * Declares a checked exception type that adds no fields or methods.
 */
package com.ixdenor.analytics.mobile.trm.base.exception;

public class b extends Exception {
}
