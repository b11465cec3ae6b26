package jalvelix;

public abstract class SmartCmdGetRequest extends GenericResponseGetRequest<SmartCmd> {
    public SmartCmdGetRequest(String outputStateTag) {
        super(outputStateTag);
    }

    /**
     * The command uuid goes in the path. The token, xapi and phone id are not appended to this
     * URL.
     */
    @Override
    protected String buildUrl(String host, String xapi, String phoneId, String token) {
        return String.format(UrlConstants.baseUrl + "smartcmd/get/%s?key=%s", getUuid(), host);
    }

    @Override
    protected void onResult(String jsonString) {
        handleResponse(new GsonJsonUtil().fromJson(jsonString, SmartCmd.class));
    }
}
