/*
 * Maps IoTDescLabel to the RogoDescLabel table, adding no fields.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.rogocore.sdk.descibe.IoTDescLabel;

@DaoEntity(tableName = "RogoDescLabel")
public class DescLabelEntity extends IoTDescLabel {
}
