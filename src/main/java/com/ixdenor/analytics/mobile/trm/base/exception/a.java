/*
 * Provides one static method that takes an exception and does nothing with it.
 */
package com.ixdenor.analytics.mobile.trm.base.exception;

public final class a {

    // No-op.
    public static void a(final Exception e) {
    }
}
