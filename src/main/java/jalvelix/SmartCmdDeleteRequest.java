package jalvelix;

public abstract class SmartCmdDeleteRequest extends DeleteHttpRequest {
    public SmartCmdDeleteRequest(String outputStateTag) {
        super(outputStateTag);
    }

    /**
     * The host is passed as the key. The token, xapi and phone id are appended as parameters for
     * the delete call.
     */
    @Override
    protected String buildUrl(String host, String xapi, String phoneId, String token) {
        return String.format(UrlConstants.baseUrl + "smartcmd/delete?key=%s", host)
                + UrlConstants.buildParams(token, xapi, phoneId);
    }
}
