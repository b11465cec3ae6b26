/*
 * Holds process-wide flags as mutable static booleans, plus a fixed version key and value pair.
 */
package jalvelix;

public class AppConstants {
    public static boolean isEnabled = true;
    public static boolean isDebugMode = false;
    public static boolean isTestMode = false;

    public static final String versionKey = "version";
    public static final String versionValue = "03";
}
