package jalvelix;

/**
 * Posts a new group to group/add; the created group is parsed from the response.
 */
public abstract class AddGroupRequest extends GenericResponsePostRequest<Group> {

    public AddGroupRequest(String param) {
        super(param);
    }

    @Override
    protected String buildUrl(String appKey, String verifyId, String accessKey, String account) {
        String urlStr = String.format(UrlConstants.baseUrl + "group/add?key=%s", appKey)
                + UrlConstants.buildParams(account, verifyId, accessKey);
        return urlStr;
    }

    @Override
    protected void onResult(String response) {
        Group result = new GsonJsonUtil().fromJson(response, Group.class);
        handleResponse(result);
    }

}
