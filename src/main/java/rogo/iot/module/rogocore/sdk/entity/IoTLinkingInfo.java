package rogo.iot.module.rogocore.sdk.entity;

/**
 * Token data of a linked third-party service.
 */
public class IoTLinkingInfo {
    private String id;
    /**
     * The token is held as a plain string next to id. IoTLinking stores both through its
     * converter.
     */
    private String accessToken;

    /**
     * The linked account's id at the service.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
