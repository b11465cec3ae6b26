package jalvelix;

public abstract class SmartCmdAddRequest extends GenericResponsePostRequest<SmartCmd> {
    public SmartCmdAddRequest(String outputStateTag) {
        super(outputStateTag);
    }

    /**
     * The host is passed as the key, and the token parameters are appended. The response is parsed
     * into the added SmartCmd.
     */
    @Override
    protected String buildUrl(String host, String xapi, String phoneId, String token) {
        return String.format(UrlConstants.baseUrl + "smartcmd/add?key=%s", host)
                + UrlConstants.buildParams(token, xapi, phoneId);
    }

    @Override
    protected void onResult(String jsonString) {
        handleResponse(new GsonJsonUtil().fromJson(jsonString, SmartCmd.class));
    }
}
