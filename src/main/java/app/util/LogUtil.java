/*
 * HomeRouterActivity uses logException as the error handler of an RxJava subscription.
 */
package app.util;

/**
 * Both methods discard their argument, so calls produce no output.
 */
public class LogUtil {
    public static void log(String s) {
    }

    public static void logException(Throwable e) {
    }
}
