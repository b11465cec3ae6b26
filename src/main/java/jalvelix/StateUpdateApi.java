/*
 * Buffers per-channel block states for a device in a JSON object and sends them as the body of one
 * POST to the state update endpoint. addBlockState fills the buffer, and putBlockState turns one
 * state into JSON under its channel id. buildUrl moves the buffer into the request body and
 * empties it, so each built request carries only the states added since the previous one. The
 * constructor calls no super with a body, so the body exists only once buildUrl runs. Results and
 * errors are only logged.
 */
package jalvelix;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocore.basesdk.entity.IoTElmStateBlock;

public abstract class StateUpdateApi extends PostRequest {
    private final String TAG = "ApiUpdateState";

    String locationId;
    String deviceId;
    String userId;
    /**
     * Top-level keys map to objects keyed by channel id as a string, and each of those holds the
     * b0 to b7 fields that were non-null.
     */
    JSONObject pendingStates;


    public StateUpdateApi(String locationId, String deviceId, String userId) {
        this.locationId = locationId;
        this.deviceId = deviceId;
        this.userId = userId;

        pendingStates = new JSONObject();
    }

    public void resetPendingStates() {
        pendingStates = new JSONObject();
    }

    /**
     * Discards everything buffered, not just this key, before it adds an empty object under the
     * key, so through addBlockState the buffer holds one top-level key at a time.
     */
    public void preloadBlockDevice(String key) {
        ILogR.D(new Object[]{TAG, "preloadBlockDevice", key});
        try {
            resetPendingStates();
            pendingStates.put(key, new JSONObject());
        } catch (Exception e) {
            ILogR.D(new Object[]{TAG, "preloadBlockDevice", key});
        }
    }

    public void addBlockState(String key, int channelId, IoTElmStateBlock state) {
        try {
            // The key is preloaded only once, so channels added earlier under it are kept.
            if (!pendingStates.has(key)) preloadBlockDevice(key);
            JSONObject des = pendingStates.getJSONObject(key);
            putBlockState(des, channelId, state);
        } catch (Exception e) {
            ILogR.E(new Object[]{TAG, "addBlockState", e, key});
        }
    }

    /**
     * Stores the state under String.valueOf(channelId) and replaces any earlier entry for that
     * channel; for example, channel 3 with a b0 array of 1 and 2 becomes "3": {"b0": "[1, 2]"}. A
     * null state throws NullPointerException, which this catch does not handle, though
     * addBlockState does.
     */
    public void putBlockState(JSONObject obj, int channelId, IoTElmStateBlock state) {
        JSONObject stateObj = new JSONObject();
        try {
            if (state.getB0() != null) stateObj.put("b0", Arrays.toString(state.getB0()));
            if (state.getB1() != null) stateObj.put("b1", Arrays.toString(state.getB1()));
            if (state.getB2() != null) stateObj.put("b2", Arrays.toString(state.getB2()));
            if (state.getB3() != null) stateObj.put("b3", Arrays.toString(state.getB3()));
            if (state.getB4() != null) stateObj.put("b4", Arrays.toString(state.getB4()));
            if (state.getB5() != null) stateObj.put("b5", Arrays.toString(state.getB5()));
            if (state.getB6() != null) stateObj.put("b6", Arrays.toString(state.getB6()));
            if (state.getB7() != null) stateObj.put("b7", Arrays.toString(state.getB7()));

            obj.put(String.valueOf(channelId), stateObj);
        } catch (JSONException e) {
            e.printStackTrace();
            ILogR.E(TAG, "addBlockState", e);
        }
    }

    @Override
    protected String buildUrl(String appKey, String partner, String version, String uuid) {
        // The buffered states travel through setBody, so they must be in place before the URL is
        // built.
        setBody(pendingStates.toString());
        resetPendingStates();                   //reset buffer once it is handed to the request
        // Fills location id, device id and the first argument as key, with type and event both 0,
        // e.g. L1, D1, K give state/update/L1/D1?key=K&type=0&event=0.
        return String.format(UrlConstants.baseUrl + UrlConstants.STATE_UPDATE, locationId, deviceId, appKey, 0,0);
    }

    @Override
    protected void onResult(String result) {
        ILogR.D(TAG, "update state to cloud successful");
    }

    @Override
    protected void onError(int status, String message) {
        ILogR.D(new Object[]{TAG, "update state to cloud failure", status, message});
    }
}
