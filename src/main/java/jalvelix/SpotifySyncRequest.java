package jalvelix;

/**
 * Posts the constructor argument as the body. The response goes to PostRequest and its subclasses.
 */
public abstract class SpotifySyncRequest extends PostRequest {
    public SpotifySyncRequest(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String appKey, String userId, String from, String to) {
        // Only the key and the shared parameters are in the query.
        return String.format(UrlConstants.baseUrl + "linking/spotify/sync-credentials?key=%s", appKey)
                + UrlConstants.buildParams(to, userId, from);
    }
}
