package jalvelix;

public abstract class DeleteGroupRequest extends DeleteHttpRequest {

    public DeleteGroupRequest(String param) {
        super(param);
    }

    /**
     * Parameters are named differently here, but the fourth is passed first to buildParams as in
     * the other requests.
     */
    @Override
    protected String buildUrl(String appKey, String userId, String profileId, String verifyId) {
        String urlStr = String.format(UrlConstants.baseUrl + "group/delete?key=%s", appKey)
                + UrlConstants.buildParams(verifyId, userId, profileId);
        return urlStr;
    }

}
