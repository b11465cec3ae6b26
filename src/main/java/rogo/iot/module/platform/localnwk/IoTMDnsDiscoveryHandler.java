/*
 * Contract for finding mDNS services by name and reporting them to registered callbacks until
 * discovery stops.
 */
package rogo.iot.module.platform.localnwk;

import rogo.iot.module.platform.localnwk.callback.IoTMDnsDiscoveryCallback;

/**
 * Platform mDNS discovery.
 */
public interface IoTMDnsDiscoveryHandler {
    void addCallback(IoTMDnsDiscoveryCallback callback);

    void discoverService(String serviceName);

    void stopDiscovery();
}
