/*
 * Static logger with two levels. D prints only after setEnablePrint(true), while E always prints.
 * Each call turns its values into one line and prints that line, followed by the stack traces of
 * any Throwable values, under a shared lock. Any failure inside logging is swallowed, so a log
 * call never throws to its caller.
 */
package rogo.iot.module.platform;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK logger. D prints only while printing is enabled, E always prints. Each call writes one line
 * to standard output (values joined with spaces); a Throwable value adds its stack trace.
 */
public final class ILogR {
    /**
     * Off by default, so D is silent until it is enabled. volatile, so a change is seen by logging
     * threads.
     */
    private static volatile boolean enablePrint = false;
    /**
     * Guards the output, so one call's line and traces are never interleaved with another call's
     * output.
     */
    private static final Object lock = new Object();

    private ILogR() {
    }

    public static void setEnablePrint(boolean enable) {
        enablePrint = enable;
    }

    public static void D(Object... values) {
        if (enablePrint) {
            print("D", values);
        }
    }

    public static void E(Object... values) {
        print("E", values);
    }

    /**
     * Builds the text before taking the lock, to keep the lock short. For example, D("x", 5)
     * prints "D/x 5". A null varargs array prints "D/null".
     */
    private static void print(String level, Object[] values) {
        try {
            StringBuilder line = new StringBuilder(level).append('/');
            StringBuilder traces = null;
            if (values == null) {
                line.append("null");
            } else {
                for (int i = 0; i < values.length; i++) {
                    if (i > 0) line.append(' ');
                    Object value = values[i];
                    line.append(toText(value));
                    // A Throwable appears inline through its toString. Its full trace is collected
                    // and printed after the line.
                    if (value instanceof Throwable) {
                        if (traces == null) traces = new StringBuilder();
                        StringWriter sw = new StringWriter();
                        ((Throwable) value).printStackTrace(new PrintWriter(sw));
                        traces.append(sw);
                    }
                }
            }
            synchronized (lock) {
                System.out.println(line);
                if (traces != null) {
                    System.out.print(traces);
                }
                System.out.flush();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * String.valueOf turns null into "null". A toString that throws produces a placeholder with
     * the class name instead, so one bad value does not lose the whole line.
     */
    private static String toText(Object value) {
        try {
            return String.valueOf(value);
        } catch (Throwable t) {
            return "<" + value.getClass().getName() + ": toString failed>";
        }
    }
}
