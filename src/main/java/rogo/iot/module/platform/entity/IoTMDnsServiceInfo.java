/*
 * Immutable record of one service found by mDNS discovery: its service name, IPv4 address text and
 * port, all fixed at construction.
 */
package rogo.iot.module.platform.entity;

/**
 * A service found by the platform's mDNS discovery.
 */
public class IoTMDnsServiceInfo {
    private String serviceName;
    /**
     * Held as text rather than as an address object, exactly as the platform passed it.
     */
    private String inet4Address;
    private int port;

    public IoTMDnsServiceInfo(String serviceName, String inet4Address, int port) {
        this.serviceName = serviceName;
        this.inet4Address = inet4Address;
        this.port = port;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getPort() {
        return port;
    }

    public String getInet4Address() {
        return inet4Address;
    }
}
