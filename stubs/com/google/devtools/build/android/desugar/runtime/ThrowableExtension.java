// Stand-in for the desugar runtime's ThrowableExtension (Android build tools): the one member the
// app calls, printing a throwable's stack trace with its causes and suppressed exceptions.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
