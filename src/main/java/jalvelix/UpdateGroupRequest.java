package jalvelix;

/**
 * Posts group changes to group/update with key and account parameters.
 */
public abstract class UpdateGroupRequest extends PostRequest {

    public UpdateGroupRequest(String param) {
        super(param);
    }

    @Override
    protected String buildUrl(String appKey, String verifyId, String accessKey, String account) {
        String urlStr = String.format(UrlConstants.baseUrl + "group/update?key=%s", appKey)
                + UrlConstants.buildParams(account, verifyId, accessKey);
        return urlStr;
    }

}
