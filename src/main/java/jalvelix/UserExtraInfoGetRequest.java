package jalvelix;

/**
 * Gets the extra info of the user given to the constructor.
 */
public abstract class UserExtraInfoGetRequest extends GetRequest {

    private final String userId;

    public UserExtraInfoGetRequest(String userId) {
        this.userId = userId;
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // Uses the constructor's userId, not a parameter passed to buildUrl.
        return String.format(UrlConstants.baseUrl + "user/extrainfo/%s?key=%s", this.userId, rogoApiKey);
    }
}
