/*
 * Commands that config messages carry as their type; subclasses pass one to the base constructor.
 */
package jalvelix;

public enum CfgCommand {
    CfgAppKeyToNode,
    CfgAppKeyToModel,
    CfgCfmSercure,
    CfgSetHubAddr,
    CfgNwkTransmittion,
    CfgNwkTTl,
    CfgSubcribeStatus,
    CfgSubcribe,
    CfgUnsubcribe,
    CfgGetSubcribe;

    public static CfgCommand[] getAll() {
        // Returns a fresh array, so callers may change it without touching the enum.
        return CfgCommand.values().clone();
    }

    public static CfgCommand fromString(String type) {
        // Matches the exact constant name, case included; an unknown name throws
        // IllegalArgumentException.
        return Enum.valueOf(CfgCommand.class, type);
    }
}
