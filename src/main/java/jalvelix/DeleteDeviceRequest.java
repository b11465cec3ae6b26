package jalvelix;

/**
 * Deletes a device through device/delete; the params are passed to the DeleteHttpRequest
 * constructor unchanged.
 */
public abstract class DeleteDeviceRequest extends DeleteHttpRequest {

    public DeleteDeviceRequest(String params) {
        super(params);
    }
    
    @Override
    protected String buildUrl(String appKey, String verifyId, String accessKey, String account) {
        String urlStr = String.format(UrlConstants.baseUrl + "device/delete?key=%s", appKey)
                + UrlConstants.buildParams(account, verifyId, accessKey);
        return urlStr;
    }

}
