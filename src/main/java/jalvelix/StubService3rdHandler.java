/*
 * Implements IoTService3rdHandler around the service id it was built with. connect and syncDevices
 * return at once without calling their callbacks, and getService3rdAuthInfo returns null.
 */
package jalvelix;

import java.util.Collection;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.service3rd.IoTService3rdAuthInfo;
import rogo.iot.module.rogocore.sdk.service3rd.IoTService3rdHandler;
import rogo.iot.module.rogocore.sdk.service3rd.callback.IoTService3rdCallback;

public class StubService3rdHandler implements IoTService3rdHandler {
    private String serviceId;

    public StubService3rdHandler(String serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public void connect(IoTService3rdCallback connectCallback) {
    }

    @Override
    public IoTService3rdAuthInfo getService3rdAuthInfo() {
        return null;
    }

    /**
     * This id and getService3rdId both return the same constructor value.
     */
    @Override
    public String getUserServiceId() {
        return serviceId;
    }

    @Override
    public void syncDevices(RequestCallback<Collection<IoTDevice>> syncCallback) {

    }

    /**
     * A fixed type code, the same for every instance.
     */
    @Override
    public int getService3rdType() {
        return 0x30;
    }

    @Override
    public String getService3rdId() {
        return serviceId;
    }
}
