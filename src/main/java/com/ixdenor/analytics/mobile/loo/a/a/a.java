/*
 * Provides one static method that takes any nullable object and ignores it.
 */
package com.ixdenor.analytics.mobile.loo.a.a;

import android.support.annotation.Nullable;

public final class a {

    // No-op.
    public static void a(@Nullable final Object o) {
    }
}
