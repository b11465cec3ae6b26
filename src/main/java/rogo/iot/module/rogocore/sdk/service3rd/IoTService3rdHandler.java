/*
 * connect is the one call that takes a service callback. syncDevices answers later with a
 * collection of IoTDevice, and the other methods return the service's identifying data directly.
 */
package rogo.iot.module.rogocore.sdk.service3rd;

import java.util.Collection;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.service3rd.callback.IoTService3rdCallback;

/**
 * A third-party service whose devices the SDK can list.
 */
public interface IoTService3rdHandler {
    void connect(IoTService3rdCallback callback);

    IoTService3rdAuthInfo getService3rdAuthInfo();

    String getUserServiceId();

    void syncDevices(RequestCallback<Collection<IoTDevice>> callback);

    int getService3rdType();

    String getService3rdId();
}
