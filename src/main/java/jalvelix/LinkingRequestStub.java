/*
 * Passes a uuid to the generic GET request for one Linking; buildUrl returns null and replies are
 * ignored.
 */
package jalvelix;

public abstract class LinkingRequestStub extends GenericResponseGetRequest<Linking> {
    public LinkingRequestStub(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return null;
    }

    @Override
    protected void onResult(String result) {

    }
}
