package jalvelix;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

/**
 * POST request whose body is the uuid field sent verbatim, so it must already hold the full
 * payload text.
 */
public abstract class PostRequest extends IoTHttpRequestQueue implements DataCallback {
    private String uuid;
    private final String tag = "RogoHttpPost";

    public PostRequest(String uuid) {
        super();
        this.uuid = uuid;
    }

    public PostRequest() {
        super();
    }


    /**
     * Chaining form of setUuid; both replace the body for later sends.
     */
    public PostRequest withUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    protected abstract String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId);

    @Override
    public void onStatusChanged(int statusCode, String uuid) {
        onError(statusCode, uuid);
    }

    @Override
    public void onDataReceived(final String rogoApiKey, final String appKey, final String sessionId, String token, final String mqttEndpoint, final String partnerId, final String appId) {
        try {
            // A null uuid passes a null body to post.
            post(buildUrl(rogoApiKey, mqttEndpoint, partnerId, appId), uuid, token, appKey, sessionId);
        } catch (Exception e) {
            // Exceptions are logged only.
            ILogR.E(tag, "onTokenForRequestApi", e);
        }
    }

    public void request(String rogoApiKey, String appKey, String sessionId, String token, String mqttEndpoint, String partnerId, String appId) {
        onDataReceived(rogoApiKey, appKey, sessionId, token, mqttEndpoint, partnerId, appId);
    }
}
