/*
 * A sensor log entity for table RogoLogSensor; the two-argument constructor hands the device id
 * and timestamp to IoTLogSensor.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.rogocore.sdk.entity.IoTLogSensor;

@DaoEntity(tableName = "RogoLogSensor")
public class LogSensor extends IoTLogSensor {
    public LogSensor() {
    }

    public LogSensor(String deviceId, long timestamp) {
        super(deviceId, timestamp);
    }
}
