package jalvelix;

public abstract class SmartGetRequest extends GenericResponseGetRequest<Smart> {
    public SmartGetRequest(String outputStateTag) {
        super(outputStateTag);
    }

    /**
     * The uuid goes in the path. The token, xapi and phone id are not added to this URL.
     */
    @Override
    protected String buildUrl(String host, String xapi, String phoneId, String token) {
        return String.format(UrlConstants.baseUrl + "smart/get/%s?key=%s", getUuid(), host);
    }

    @Override
    protected void onResult(String jsonString) {
        handleResponse(new GsonJsonUtil().fromJson(jsonString, Smart.class));
    }
}
