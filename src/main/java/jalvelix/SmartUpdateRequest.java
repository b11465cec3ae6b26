package jalvelix;

public abstract class SmartUpdateRequest extends GenericResponsePostRequest<Smart> {
    public SmartUpdateRequest(String outputStateTag) {
        super(outputStateTag);
    }

    /**
     * The host is passed as the key, and the token parameters are appended. The response is parsed
     * as a single Smart.
     */
    @Override
    protected String buildUrl(String host, String xapi, String phoneId, String token) {
        return String.format(UrlConstants.baseUrl + "smart/update?key=%s", host)
                + UrlConstants.buildParams(token, xapi, phoneId);
    }

    @Override
    protected void onResult(String jsonString) {
        handleResponse(new GsonJsonUtil().fromJson(jsonString, Smart.class));
    }
}
