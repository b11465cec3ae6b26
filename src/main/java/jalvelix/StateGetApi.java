/*
 * Reads one named state by POSTing an empty JSON object; the state name fills the path segment and
 * the first buildUrl argument fills the key query.
 */
package jalvelix;

public abstract class StateGetApi extends PostRequest {
    private String stateName;

    public StateGetApi(String stateName) {
        super("{}");
        this.stateName = stateName;
    }

    @Override
    protected String buildUrl(String appKey, String partner, String version, String uuid) {
        return String.format(UrlConstants.baseUrl + UrlConstants.STATE_GET, stateName, appKey);
    }
}
