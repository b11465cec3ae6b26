package jalvelix;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

/**
 * POST request whose body field is sent verbatim, so it must already hold the full
 * payload text.
 */
public abstract class PostRequest extends IoTHttpRequestQueue implements DataCallback {
    private String body;
    private final String tag = "RogoHttpPost";

    public PostRequest(String body) {
        super();
        this.body = body;
    }

    public PostRequest() {
        super();
    }


    /**
     * Chaining form of setBody; both replace the body for later sends.
     */
    public PostRequest withBody(String body) {
        this.body = body;
        return this;
    }

    public void setBody(String body) {
        this.body = body;
    }

    protected abstract String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId);

    @Override
    public void onStatusChanged(int statusCode, String response) {
        onError(statusCode, response);
    }

    @Override
    public void onDataReceived(final String rogoApiKey, final String appKey, final String sessionId, String token, final String mqttEndpoint, final String partnerId, final String appId) {
        try {
            // A null body passes null to post.
            post(buildUrl(rogoApiKey, mqttEndpoint, partnerId, appId), body, token, appKey, sessionId);
        } catch (Exception e) {
            // Exceptions are logged only.
            ILogR.E(tag, "onTokenForRequestApi", e);
        }
    }

    public void request(String rogoApiKey, String appKey, String sessionId, String token, String mqttEndpoint, String partnerId, String appId) {
        onDataReceived(rogoApiKey, appKey, sessionId, token, mqttEndpoint, partnerId, appId);
    }
}
