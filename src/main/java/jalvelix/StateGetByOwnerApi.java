/*
 * Reads one named state of an owner by POSTing an empty JSON object. The owner id and the state
 * name are the two path segments, and the first buildUrl argument is the key.
 */
package jalvelix;

public abstract class StateGetByOwnerApi extends PostRequest {
    private String ownerId;
    private String stateName;

    public StateGetByOwnerApi(String ownerId, String stateName) {
        super("{}");
        this.ownerId = ownerId;
        this.stateName = stateName;
    }

    @Override
    protected String buildUrl(String appKey, String partner, String version, String uuid) {
        return String.format(UrlConstants.baseUrl + UrlConstants.STATE_GET_PAIR, ownerId, stateName, appKey);
    }
}
