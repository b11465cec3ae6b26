/*
 * Holds the token, account id and app key given at construction, which have no setters and cannot
 * change afterwards. Only the verify code can be set later, and it stays null until it is.
 */
package rogo.iot.module.rogocore.sdk.entity;

/**
 * Streaming credentials of a third-party cloud camera account.
 */
public class IoT3rdCameraInfo {
    private String accessToken;
    private String accountId;
    private String appKey;
    private String verifyCode;

    public IoT3rdCameraInfo(String accessToken, String accountId, String appKey) {
        this.accessToken = accessToken;
        this.accountId = accountId;
        this.appKey = appKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
