/*
 * Payload config message whose command is fixed to CfgSetHubAddr.
 */
package jalvelix;

public class SetHubAddrMessage extends CfgPayloadMessage {
    public SetHubAddrMessage() {
        super(CfgCommand.CfgSetHubAddr);
    }
}
