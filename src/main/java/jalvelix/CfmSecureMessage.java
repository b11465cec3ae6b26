/*
 * Payload-carrying config message whose command is fixed to CfgCfmSercure.
 */
package jalvelix;

public class CfmSecureMessage extends CfgPayloadMessage {
    public CfmSecureMessage() {
        super(CfgCommand.CfgCfmSercure);
    }
}
