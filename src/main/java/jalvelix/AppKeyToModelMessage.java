/*
 * Config message whose command type is fixed to CfgAppKeyToModel and which adds no fields.
 */
package jalvelix;

public class AppKeyToModelMessage extends CfgMessage {
    public AppKeyToModelMessage() {
        super(CfgCommand.CfgAppKeyToModel);
    }
}
