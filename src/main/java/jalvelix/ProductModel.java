/*
 * Stores IoTProductModel rows in table RogoProductModel, with version 7 and allowUpdate = false.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.rogocore.sdk.entity.IoTProductModel;

@DaoEntity(tableName = "RogoProductModel", version = 7, allowUpdate = false)
public class ProductModel extends IoTProductModel {
}
