package com.selrotia.pet.util;

import android.content.Context;
import android.os.Debug;

import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Uncaught exception handler that writes an HPROF heap dump to the app's files
 * directory when the crash was caused by an {@link OutOfMemoryError}, then passes
 * the exception on to the previous default handler.
 */
public class OomDumpHandler implements UncaughtExceptionHandler {

    private static final String HPROF_FILE_NAME = "out-of-memory.hprof";

    /**
     * Wraps the current default handler only once, so calling this again does not stack handlers.
     */
    public static void install(Context context) {
        UncaughtExceptionHandler defaultHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        if (!(defaultHandler instanceof OomDumpHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new OomDumpHandler(defaultHandler,context));
        }
    }

    private final Context appContext;

    private final UncaughtExceptionHandler defaultHandler;

    public OomDumpHandler(UncaughtExceptionHandler defaultHandler,Context context) {
        this.defaultHandler = defaultHandler;
        // Keeps the application context so the handler does not hold an Activity alive.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (isOutOfMemory(ex)) {
            final File hprofFile = new File(appContext.getFilesDir(),
                    HPROF_FILE_NAME);
            // The dump can itself fail while memory is short; any Throwable is swallowed so the
            // crash still reaches the previous handler.
            try {
                Debug.dumpHprofData(hprofFile.getAbsolutePath());
            } catch (Throwable e) {}
        }
        // Throws a NullPointerException if there was no earlier default handler, because install
        // passes null through unchanged.
        defaultHandler.uncaughtException(thread, ex);
    }

    /**
     * Determines if the exception or any of its causes is an {@link OutOfMemoryError}.
     * 
     * @param e the exception to check.
     * @return true if this exception was the result of an {@link OutOfMemoryError}.
     */
    private boolean isOutOfMemory(Throwable e) {
        if (!(e instanceof OutOfMemoryError)) {
            // Walk the cause chain looking for an out-of-memory error.
            Throwable cause = e;
            // Walks the cause chain until it finds an OutOfMemoryError or reaches the end; a chain
            // that loops back on itself would never end.
            while(true) {
                cause = cause.getCause();
                if (cause == null) {
                    return false;
                } else if (!(cause instanceof OutOfMemoryError)) {
                    continue;
                } else {
                    return true;
                }
            }
        }
        return true;
    }

}
