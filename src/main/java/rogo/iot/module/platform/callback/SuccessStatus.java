/*
 * Single-method callback that reports only whether an operation succeeded. It can be written as a
 * lambda.
 */
package rogo.iot.module.platform.callback;

@FunctionalInterface
public interface SuccessStatus {
    void onStatus(boolean success);
}
