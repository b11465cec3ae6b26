package jalvelix;

public abstract class SmartDeleteRequest extends DeleteHttpRequest {
    public SmartDeleteRequest(String outputStateTag) {
        super(outputStateTag);
    }

    /**
     * The host fills the key parameter. The token, xapi and phone id are appended as extra
     * parameters.
     */
    @Override
    protected String buildUrl(String host, String xapi, String phoneId, String token) {
        return String.format(UrlConstants.baseUrl + "smart/delete?key=%s", host)
                + UrlConstants.buildParams(token, xapi, phoneId);
    }
}
