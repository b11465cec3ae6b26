package jalvelix;

import org.json.JSONObject;

/**
 * Posts a cloud-config key and hands the "code" field of the JSON reply to handleResponse.
 */
public abstract class CloudConfigRequest2 extends GenericResponsePostRequest<String> {
    private final String requestTag = "ApiAddCloudCfg";
    public CloudConfigRequest2(String postObject) {
        super(postObject);
    }

    @Override
    protected String buildUrl(String postObject, String userId, String accessToken,
                              String lang) {
        // The key is inserted into the query unencoded.
        return String.format(UrlConstants.baseUrl+"cloudconfig/generate?key=%s",
                postObject
        );
    }

    @Override
    protected void onResult(String rawString) {
        try {
            // A missing "code" or invalid JSON is reported through onError with code -1.
            this.handleResponse(new JSONObject(rawString).getString("code"));
        } catch (Exception e) {
            this.onError(-1, e.getMessage());
        }
    }
}
