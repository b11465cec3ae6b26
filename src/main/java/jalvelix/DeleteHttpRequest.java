/*
 * Sends a POST whose JSON body carries only the uuid given at construction, to the URL the
 * subclass builds once credentials arrive through onDataReceived; status changes are passed on to
 * onError.
 */
package jalvelix;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class DeleteHttpRequest extends IoTHttpRequestQueue implements DataCallback {
    private final String tag = "RogoHttpDelete";
    private String uuid;


    public DeleteHttpRequest(String uuid) {
        super();
        this.uuid = uuid;
    }

    protected abstract String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId);

    @Override
    public void onStatusChanged(int statusCode, String response) {
        // Every status change is passed to onError with the same code and response.
        onError(statusCode, response);
    }

    @Override
    public void onDataReceived(final String rogoApiKey, final String appKey, final String sessionId, String token, final String mqttEndpoint, final String partnerId, final String appId) {
        try {
            // The uuid is inserted as is by String.format, so "ab" gives {"uuid":"ab"} and a null
            // uuid gives {"uuid":"null"}.
            post(buildUrl(rogoApiKey, mqttEndpoint, partnerId, appId), String.format("{\"uuid\":\"%s\"}", uuid), token, appKey, sessionId);

        } catch (Exception e) {
            // Exceptions from buildUrl or post are logged and not rethrown, so the caller sees no
            // failure from this method.
            ILogR.E(tag, "onTokenForRequestApi", e);
        }
    }
}
