/*
 * Posts a JSON object of string keys and integer values to the assistant sync endpoint, with
 * rogoApiKey and the shared query parameters in the URL. toJsonString and buildBody turn a HashMap
 * into the body string that the constructor takes.
 */
package jalvelix;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;

public abstract class AssistantSyncRequest extends GenericResponsePostRequest<String> {

    /**
     * Each map entry becomes one JSON property, e.g. {a=1} gives {"a":1}, and an empty map gives
     * {}. On a JSONException the trace is printed and the entries written so far are kept.
     */
    public static String toJsonString(HashMap<String, Integer> from) {
        JSONObject object = new JSONObject();
        try {
            for (String key : from.keySet())
                object.put(key, from.get(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static String buildBody(HashMap<String, Integer> from) { return toJsonString(from); }

    public AssistantSyncRequest(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // Logs the URL pattern before rogoApiKey is filled in.
        ILogR.D("ApiRequestAssistantSync ", UrlConstants.baseUrl + "assistant/requestsync?key=%s");
        // Key k gives baseUrl plus assistant/requestsync?key=k, followed by whatever buildParams
        // returns.
        return String.format(UrlConstants.baseUrl + "assistant/requestsync?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }
}
