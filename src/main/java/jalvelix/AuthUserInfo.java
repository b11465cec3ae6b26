/*
 * Gson-mapped user-info reply fetched by completeSignIn. It carries a user id, an auth API key, a
 * partner id, an httpsCert string, MQTT host configs and a product version, each under a JSON key
 * of the same name. completeSignIn reads only the user id. Keys missing from the JSON leave their
 * fields null.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

public class AuthUserInfo {
    @SerializedName("userId")
    private String userId;

    @SerializedName("authApiKey")
    private String authApiKey;

    @SerializedName("partnerId")
    private String partnerId;

    @SerializedName("httpsCert")
    private String httpsCert;

    @SerializedName("mqttHosts")
    private CloudConfig[] mqttHosts;

    @SerializedName("productVersion")
    private String productVersion;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthApiKey() {
        return authApiKey;
    }

    public void setAuthApiKey(String authApiKey) {
        this.authApiKey = authApiKey;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getHttpsCert() {
        return httpsCert;
    }

    public void setHttpsCert(String httpsCert) {
        this.httpsCert = httpsCert;
    }

    /**
     * Returns the stored array itself, so changes to its elements change this object.
     */
    public CloudConfig[] getMqttHosts() {
        return mqttHosts;
    }

    public void setMqttHosts(CloudConfig[] mqttHosts) {
        this.mqttHosts = mqttHosts;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }
}
