/*
 * Gson-mapped cloud connection settings with plain accessors for four JSON keys; the getters at
 * the end return the same four fields under other names, so they always agree with the originals.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

public class CloudConfig {

    @SerializedName("url")
    private String url;

    @SerializedName("endpoint")
    private String endpoint;

    @SerializedName("mqttCert")
    private String mqttCert;

    /**
     * A primitive, so a config without a port key reads back as 0 rather than null.
     */
    @SerializedName("port")
    private int port;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getMqttCert() {
        return mqttCert;
    }

    public void setMqttCert(String mqttCert) {
        this.mqttCert = mqttCert;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    // Other names of the same fields: host = endpoint, key = url, region = mqttCert, type = port.
    public String getHost() { return endpoint; }

    public String getKey() { return url; }

    public String getRegion() { return mqttCert; }

    public int getType() { return port; }
}
