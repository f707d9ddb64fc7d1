/*
 * Provides one static method that takes any object and does nothing with it.
 */
package com.ixdenor.analytics.mobile.trm.base.asserts;

public final class a {

    // No-op.
    public static void a(final Object o) {
    }
}
