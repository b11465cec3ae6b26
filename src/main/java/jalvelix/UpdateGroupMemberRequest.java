package jalvelix;

/**
 * Posts a member update to groupmember/update and parses the updated GroupMember returned.
 */
public abstract class UpdateGroupMemberRequest extends GenericResponsePostRequest<GroupMember> {

    public UpdateGroupMemberRequest(String param) {
        super(param);
    }

    @Override
    protected String buildUrl(String appKey, String verifyId, String accessKey, String account) {
        String urlStr = String.format(UrlConstants.baseUrl + "groupmember/update?key=%s", appKey)
                + UrlConstants.buildParams(account, verifyId, accessKey);
        return urlStr;
    }

    @Override
    protected void onResult(String response) {
        GroupMember result = new GsonJsonUtil().fromJson(response, GroupMember.class);
        handleResponse(result);
    }

}
