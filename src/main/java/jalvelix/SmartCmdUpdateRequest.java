package jalvelix;

public abstract class SmartCmdUpdateRequest extends GenericResponsePostRequest<SmartCmd> {
    public SmartCmdUpdateRequest(String outputStateTag) {
        super(outputStateTag);
    }

    /**
     * The host is passed as the key, with the token parameters appended. The reply is parsed as
     * the updated SmartCmd.
     */
    @Override
    protected String buildUrl(String host, String xapi, String phoneId, String token) {
        return String.format(UrlConstants.baseUrl + "smartcmd/update?key=%s", host)
                + UrlConstants.buildParams(token, xapi, phoneId);
    }

    @Override
    protected void onResult(String jsonString) {
        handleResponse(new GsonJsonUtil().fromJson(jsonString, SmartCmd.class));
    }
}
