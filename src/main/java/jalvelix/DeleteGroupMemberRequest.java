package jalvelix;

import rogo.iot.module.platform.ILogR;

public abstract class DeleteGroupMemberRequest extends DeleteHttpRequest {

    public DeleteGroupMemberRequest(String param) {
        super(param);
    }
    
    @Override
    protected String buildUrl(String appKey, String verifyId, String accessKey, String account) {
        // Logs the same URL that is built and returned below.
        ILogR.D("ApiDeleteGroupMember",String.format(UrlConstants.baseUrl + "groupmember/delete?key=%s", appKey)
                + UrlConstants.buildParams(account, verifyId, accessKey));
        String urlStr = String.format(UrlConstants.baseUrl + "groupmember/delete?key=%s", appKey)
                        + UrlConstants.buildParams(account, verifyId, accessKey);
        return urlStr;
    }
}
