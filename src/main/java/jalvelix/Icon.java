/*
 * Registers IoTIcon as the stored entity for table RogoIcon, adding nothing.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.rogocore.sdk.entity.IoTIcon;

@DaoEntity(tableName = "RogoIcon")
public class Icon extends IoTIcon {
}
