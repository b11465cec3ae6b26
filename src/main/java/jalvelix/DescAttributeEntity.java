/*
 * Maps IoTDescAttribute to the RogoDescAttribute table without adding any fields.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.rogocore.sdk.descibe.IoTDescAttribute;

@DaoEntity(tableName = "RogoDescAttribute")
public class DescAttributeEntity extends IoTDescAttribute {
}
