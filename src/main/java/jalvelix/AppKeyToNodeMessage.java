/*
 * Config message fixed to the CfgAppKeyToNode command, adding no fields of its own.
 */
package jalvelix;

public class AppKeyToNodeMessage extends CfgMessage {
    public AppKeyToNodeMessage() {
        super(CfgCommand.CfgAppKeyToNode);
    }
}
