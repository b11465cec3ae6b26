package rogo.iot.module.rogocore.sdk.entity;

/**
 * Token data of a linked third-party service.
 */
public class IoTLinkingInfo {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
