package jalvelix;

/**
 * Subclasses supply the member id for the path; the response is parsed as one GroupMember.
 */
public abstract class GetGroupMemberRequest extends GenericResponseGetRequest<GroupMember> {

    protected abstract String getGroupMemberId();

    @Override
    protected String buildUrl(String appKey, String verifyId, String accessKey, String account) {
        String urlStr = String.format(UrlConstants.baseUrl + "groupmember/get/%s?key=%s", getGroupMemberId(), appKey);
        return urlStr;
    }

    @Override
    protected void onResult(String response) {
        GroupMember result = new GsonJsonUtil().fromJson(response, GroupMember.class);
        handleResponse(result);
    }

}
