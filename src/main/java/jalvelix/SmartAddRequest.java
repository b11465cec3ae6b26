package jalvelix;

/**
 * Adds a smart from a JSON body and parses the response into a single Smart.
 */
public abstract class SmartAddRequest extends GenericResponsePostRequest<Smart> {

    public SmartAddRequest(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String appKey, String userId, String from, String to) {
        // The key comes first, then the shared to, userId and from parameters.
        return String.format(UrlConstants.baseUrl + "smart/add?key=%s", appKey)
                + UrlConstants.buildParams(to, userId, from);
    }

    @Override
    protected void onResult(String result) {
        Smart smart = new GsonJsonUtil().fromJson(result, Smart.class);
        handleResponse(smart);
    }
}
