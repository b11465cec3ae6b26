/*
 * Enumerates control-source constants and parses them back from their names.
 */
package jalvelix;

public enum ControlSource {
    Underfine,
    App,
    Cloud,
    GoogleAssistant,
    Alexa,
    Automation,
    Schedule,
    Device;

    /**
     * Returns a new array on each call.
     */
    public static ControlSource[] getAll() {
        return values().clone();
    }

    /**
     * Needs the exact constant name, case included; an unknown name throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static ControlSource parse(String val) {
        return Enum.valueOf(ControlSource.class, val);
    }

}
