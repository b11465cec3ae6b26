/*
 * Generic abstract GET request. When credentials arrive in onDataReceived, the subclass's buildUrl
 * supplies the URL, and get is issued with token, app key and session id. A typed result flows
 * handleResponse to onResponse to onItemResponse, whose default does nothing, so a subclass can
 * override at any level. Status changes go straight to onError.
 */
package jalvelix;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class GenericResponseGetRequest<T> extends IoTHttpRequestQueue implements DataCallback {
    private final String tag = "RogoHttpGenericResponseGet";
    /**
     * Read only through getUuid and not sent by this class; the no-argument constructor leaves it
     * null.
     */
    private String uuid;

    public GenericResponseGetRequest(String uuid) {
        super();
        this.uuid = uuid;
    }

    public GenericResponseGetRequest() {
        super();
    }

    public String getUuid() {
        return uuid;
    }

    protected abstract String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId);

    @Override
    public void onStatusChanged(int statusCode, String response) {
        onError(statusCode, response);
    }

    @Override
    public void onDataReceived(final String rogoApiKey, final String appKey, final String sessionId, String token, final String mqttEndpoint, final String partnerId, final String appId) {
        try {
            get(buildUrl(rogoApiKey, mqttEndpoint, partnerId, appId), token, appKey, sessionId);
        } catch (Exception e) {
            // Failures from buildUrl or get are logged and not rethrown.
            ILogR.E(tag, "onTokenForRequestApi", e);
        }
    }

    protected void handleResponse(T t) { onResponse(t); }

    protected void onResponse(T t) { onItemResponse(t); }

    protected void onItemResponse(T t) {}
}
