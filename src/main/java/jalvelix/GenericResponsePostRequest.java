/*
 * Generic abstract POST request that sends the caller-supplied body, unchanged, to the URL its
 * subclass builds once credentials arrive through onDataReceived. setBody replaces the body for
 * later sends and returns this for chaining. Typed results pass through handleResponse, onResponse
 * and onItemResponse, the last doing nothing by default. Status changes go to onError.
 */
package jalvelix;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

/**
 * POST request whose body field is sent exactly as stored, not wrapped in JSON, so callers
 * pass the complete body text.
 */
public abstract class GenericResponsePostRequest<T> extends IoTHttpRequestQueue implements DataCallback {
    private String body;
    private final String tag = "RogoHttpGenericResponsePost";

    public GenericResponsePostRequest(String body) {
        super();
        this.body = body;
    }

    /**
     * Returns the raw type, so a chained call loses the type argument T.
     */
    public GenericResponsePostRequest setBody(String body) {
        this.body = body;
        return this;
    }

    protected abstract String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId);

    @Override
    public void onStatusChanged(int statusCode, String response) {
        onError(statusCode, response);
    }

    @Override
    public void onDataReceived(final String rogoApiKey, final String appKey, final String sessionId, String token, final String mqttEndpoint, final String partnerId, final String appId) {
        try {
            // The body is read at send time, so a setBody made before onDataReceived takes effect.
            // Exceptions from buildUrl or post are logged and not rethrown.
            post(buildUrl(rogoApiKey, mqttEndpoint, partnerId, appId), body, token, appKey, sessionId);
        } catch (Exception e) {
            ILogR.E(tag, "onTokenForRequestApi", e);
        }
    }

    protected void handleResponse(T t) { onResponse(t); }

    protected void onResponse(T t) { onItemResponse(t); }

    protected void onItemResponse(T t) {}
}
