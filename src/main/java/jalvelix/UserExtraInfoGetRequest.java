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
    protected String buildUrl(String appKey, String userId, String from, String to) {
        // Uses the constructor's userId, not the userId parameter passed to buildUrl.
        return String.format(UrlConstants.baseUrl + "user/extrainfo/%s?key=%s", this.userId, appKey);
    }
}
