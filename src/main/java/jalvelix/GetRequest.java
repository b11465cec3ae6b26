/*
 * Abstract GET request with no typed result: onDataReceived passes the credentials to the
 * subclass's buildUrl and issues get with token, app key and session id, logging rather than
 * rethrowing any exception. Status changes are handed to onError.
 */
package jalvelix;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class GetRequest extends IoTHttpRequestQueue implements DataCallback {
    private final String tag = "RogoHttpGet";
    /**
     * Not sent by this class; read through getUuid, and null when the no-argument constructor is
     * used.
     */
    private String uuid;

    public GetRequest(String uuid) {
        super();
        this.uuid = uuid;
    }

    public GetRequest() {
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
            ILogR.E(tag, "onTokenForRequestApi", e);
        }
    }
}
