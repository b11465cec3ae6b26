// Stand-in for the application's platform layer: mDNS service discovery (Android NsdManager or
// similar) behind IoTMDnsDiscoveryHandler. Stores the callbacks; finds no service yet.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rogo.iot.module.platform.localnwk.IoTMDnsDiscoveryHandler;
import rogo.iot.module.platform.localnwk.callback.IoTMDnsDiscoveryCallback;

public class StandInMDnsHandler implements IoTMDnsDiscoveryHandler {
    final List<IoTMDnsDiscoveryCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addCallback(IoTMDnsDiscoveryCallback callback) {
        if (callback != null) callbacks.add(callback);
    }

    @Override
    public void discoverService(String serviceName) {
    }

    @Override
    public void stopDiscovery() {
    }
}
