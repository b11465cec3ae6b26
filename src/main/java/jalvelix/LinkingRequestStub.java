package jalvelix;

/**
 * Takes only a uuid. buildUrl returns null and onResult ignores the response.
 */
public abstract class LinkingRequestStub extends GenericResponseGetRequest<Linking> {
    public LinkingRequestStub(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String appKey, String userId, String from, String to) {
        return null;
    }

    @Override
    protected void onResult(String result) {

    }
}
