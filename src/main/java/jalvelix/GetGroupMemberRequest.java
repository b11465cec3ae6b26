/*
 * Fetches one group member whose id the subclass supplies through getGroupMemberId, placed in the
 * groupmember/get path with only the key, and parses the reply into a GroupMember.
 */
package jalvelix;

public abstract class GetGroupMemberRequest extends GenericResponseGetRequest<GroupMember> {

    protected abstract String getGroupMemberId();

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "groupmember/get/%s?key=%s", getGroupMemberId(), rogoApiKey);
    }

    @Override
    protected void onResult(String response) {
        handleResponse(new GsonJsonUtil().fromJson(response, GroupMember.class));
    }

}
