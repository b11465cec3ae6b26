// Stand-in for the application's platform layer: mDNS service discovery (Android NsdManager or
// similar) behind IoTMDnsDiscoveryHandler. Discovering a service type reports the services of
// that type on the simulated LAN (the platform's map) to every callback.
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rogo.iot.module.platform.entity.IoTMDnsServiceInfo;
import rogo.iot.module.platform.localnwk.IoTMDnsDiscoveryHandler;
import rogo.iot.module.platform.localnwk.callback.IoTMDnsDiscoveryCallback;

public class StandInMDnsHandler implements IoTMDnsDiscoveryHandler {
    final List<IoTMDnsDiscoveryCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<String, List<IoTMDnsServiceInfo>> services;

    StandInMDnsHandler(Map<String, List<IoTMDnsServiceInfo>> services) {
        this.services = services;
    }

    @Override
    public void addCallback(IoTMDnsDiscoveryCallback callback) {
        if (callback != null) callbacks.add(callback);
    }

    @Override
    public void discoverService(String serviceName) {
        // a host device discovers its home's services, and has none before a home is chosen
        if (serviceName == null) return;
        // Only services already added are reported, synchronously on the caller's thread.
        // NsdManager reports asynchronously until discovery stops.
        for (IoTMDnsServiceInfo service : services.getOrDefault(serviceName, List.of())) {
            for (IoTMDnsDiscoveryCallback callback : callbacks) {
                callback.onServiceFound(service);
            }
        }
    }

    @Override
    public void stopDiscovery() {
    }
}
