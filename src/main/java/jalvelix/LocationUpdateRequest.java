package jalvelix;

/**
 * The constructor argument is posted as the body. The response is the updated Location.
 */
public abstract class LocationUpdateRequest extends GenericResponsePostRequest<Location> {

    public LocationUpdateRequest(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String appKey, String userId, String from, String to) {
        return String.format(UrlConstants.baseUrl + "location/update?key=%s", appKey)
                + UrlConstants.buildParams(to, userId, from);
    }

    @Override
    protected void onResult(String result) {
        Location location = new GsonJsonUtil().fromJson(result, Location.class);

        handleResponse(location);
    }
}
