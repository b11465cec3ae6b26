package jalvelix;

/**
 * Deletes an IR remote via irremote/delete with key and account parameters appended.
 */
public abstract class DeleteIrRemoteRequest extends DeleteHttpRequest {
    public DeleteIrRemoteRequest(String param) {
        super(param);
    }
    
    @Override
    protected String buildUrl(String appKey, String verifyId, String accessKey, String account) {
        String urlStr = String.format(UrlConstants.baseUrl + "irremote/delete?key=%s", appKey)
                + UrlConstants.buildParams(account, verifyId, accessKey);
        return urlStr;
    }
}
