/*
 * Abstract typed POST request that sends a JSON body holding only the stored uuid to the URL its
 * subclass builds, once credentials arrive through onDataReceived. Subclasses must implement
 * handleResponse to consume the typed result. Status changes go to onError unchanged.
 */
package jalvelix;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class UuidPostRequest<T> extends IoTHttpRequestQueue implements DataCallback {
    private final String tag = "post(urlBuilder(rogoApiKey,mqttEndpoint,partnerId,appId), String.format(\"{\\\"uuid\\\":\\\"%s\\\"}\",uuid),token);";
    /**
     * Null when the no-argument constructor is used; it is then sent as the text null, giving
     * {"uuid":"null"}.
     */
    private String uuid;


    public UuidPostRequest(String uuid) {
        super();
        this.uuid = uuid;
    }

    public UuidPostRequest() {
        super();

    }

    protected abstract String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId);

    @Override
    public void onStatusChanged(int statusCode, String response) {
        onError(statusCode, response);
    }

    @Override
    public void onDataReceived(final String rogoApiKey, final String appKey, final String sessionId, String token, final String mqttEndpoint, final String partnerId, final String appId) {
        try {
            post(buildUrl(rogoApiKey, mqttEndpoint, partnerId, appId), String.format("{\"uuid\":\"%s\"}", uuid), token, appKey, sessionId);
        } catch (Exception e) {
            // Failures from buildUrl or post are logged and not rethrown.
            ILogR.E(tag, "onTokenForRequestApi", e);
        }
    }

    protected abstract void handleResponse(T t);
}
