package jalvelix;

/**
 * Posts device updates to device/update with key and the account parameters appended.
 */
public abstract class UpdateDeviceRequest extends PostRequest {

    public UpdateDeviceRequest(String param) {
        super(param);
    }
    
    @Override
    protected String buildUrl(String appKey, String verifyId, String accessKey, String account) {
        String urlStr = String.format(UrlConstants.baseUrl + "device/update?key=%s", appKey)
                + UrlConstants.buildParams(account, verifyId, accessKey);
        return urlStr;
    }

}
