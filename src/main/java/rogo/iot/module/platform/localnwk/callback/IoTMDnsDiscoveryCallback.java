/*
 * Receives mDNS services as they appear on or disappear from the network.
 */
package rogo.iot.module.platform.localnwk.callback;

import rogo.iot.module.platform.entity.IoTMDnsServiceInfo;

public interface IoTMDnsDiscoveryCallback {
    void onServiceFound(IoTMDnsServiceInfo serviceInfo);

    void onServiceLost(IoTMDnsServiceInfo serviceInfo);
}
