/*
 * Pairs a gateway with the account in two stages: it first gets a verify code from the cloud, then
 * waits for the gateway to report back. Getting the code takes a share-login-token request
 * followed by a config-generate command. The code goes to the caller, and a countdown of 100
 * one-second ticks runs on a platform runnable handler. Success comes either through an ack
 * callback registered under the lowercase code, whose payload is a device uuid, or, once the
 * countdown runs out, from a cloud device sync followed by a search of stored devices. The
 * countdown task, the ack callback and the pending caller callback are fields shared with
 * cancel(), and each new flow overwrites them.
 */
package jalvelix;

import java.util.Collection;

import org.json.JSONObject;

import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.IoTRunnableHandler;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocloudapi.auth.IoTAuthHandler;
import rogo.iot.module.rogocore.sdk.callback.AckStatusCallback;
import rogo.iot.module.rogocore.sdk.callback.RequestAddGatewayCallback;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.handler.ConfigGatewayHandler;

public class ConfigGatewayHandlerImpl implements ConfigGatewayHandler {
    private final String tag = "ConfigGatewayHandler";
    /**
     * Created lazily on the first code received and reused by later flows, so only one countdown
     * chain is kept per instance.
     */
    RogoSmartService service;
    IoTRunnableHandler runnableHandler;

    public ConfigGatewayHandlerImpl(RogoSmartService rogoSmartService) {
        service = rogoSmartService;
    }

    String verifyCode;
    /**
     * Caller of the flow in progress; it is cleared only on success, so after a failure cancel()
     * still calls onCancelled on it.
     */
    private RequestAddGatewayCallback addGatewayCallback;
    private AckStatusCallback ackCallback;

    @Override
    public void addGatewayDevice(String verifyId, final RequestAddGatewayCallback callback) {
        // Stored before the token request so that a cancel() during the cloud round trip still
        // reaches this caller.
        addGatewayCallback = callback;
        requestVerifyToken(verifyId, new RequestCallback<String>() {
            @Override
            public void onSuccess(String code) {
                verifyCode = code.toLowerCase();
                if (runnableHandler != null) {
                    // Stops the countdown of an earlier flow so that two chains never tick the
                    // shared counter.
                    runnableHandler.removeCallbacks(countdownTask);
                } else {
                    runnableHandler = IoTPlatform.facRunnableHandler();
                }

                // With one tick per 1000 ms this is about 100 seconds, in line with expireIn 100
                // in the request and the 100 000 ms ack timeout.
                countdown = 100;
                countdownTask = () -> {
                    countdown--;
                    // Trace from 100: runs 1 to 100 report 99 down to 0, run 101 makes it -1 and
                    // starts the sync, so the fallback fires after about 101 seconds.
                    if(countdown < 0){
                        service.getCloud().syncDevices(new SuccessStatusCallback() {
                            @Override
                            public void onSuccess() {
                                if(code != null){
                                    //Query from db
                                    Collection<IoTDevice> devices = AppDao.getDao().getAll(DeviceEntity.class, IoTDevice.class);
                                    for(IoTDevice iotDevice: devices){
                                        // A match needs device type 10 and a description equal to
                                        // the code; the first such device wins.
                                        if(iotDevice.getDevType() == 10 && iotDevice.getDesc() != null && iotDevice.getDesc().equals(code)){
                                            // Cleared, while it is still this flow's, so cancel()
                                            // will not report cancellation after success.
                                            if (addGatewayCallback == callback) addGatewayCallback = null;
                                            callback.onSuccess(iotDevice);
                                            return;
                                        }
                                    }
                                }
                                // Reached when the sync succeeds but no stored device matches.
                                callback.onFailure(-1, "waiting event from cloud timeout");
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                callback.onFailure(-1, "waiting event from cloud timeout");
                            }
                        });
                    }
                    else{
                        // Reposted before reporting, so the chain keeps going even if the caller's
                        // onTimeCountDown is slow.
                        runnableHandler.postDelayed(countdownTask, 1000);
                        callback.onTimeCountDown(countdown);
                    }
                };
                runnableHandler.postDelayed(countdownTask, 1000);

                callback.onVerifyCodeGenerated(code);
                callback.onTimeCountDown(countdown);

                // Assigned to the field inside the call so cancel() can unregister it, and so the
                // anonymous class can read its own payload through that field.
                service.putAckCallbackByKey(verifyCode, ackCallback = new AckStatusCallback(1000 * 100) {
                    @Override
                    public void onStatus(int cmdId, IoTAckStatus status, int responseTimeInMs) {
                        // Other statuses are ignored, and the countdown then carries on toward the
                        // sync fallback.
                        if (status == IoTAckStatus.RepliedStatusSuccess) {
                            if (runnableHandler != null) {
                                runnableHandler.removeCallbacks(countdownTask);
                            }
                            // Payload bytes are decoded with the platform default charset and
                            // taken as the device uuid to look up.
                            String uuid = new String(ackCallback.getPayload());
                            IoTDevice device= AppDao.getDao().getItem(DeviceEntity.class, IoTDevice.class, "uuid", uuid);
                            if (addGatewayCallback == callback) addGatewayCallback = null;
                            callback.onSuccess(device);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void addGatewayDevice(RequestAddGatewayCallback callback) {
        // Uses a fixed literal as the verify id when the caller gives none.
        addGatewayDevice("PLHUANTV" , callback);
    }

    private int countdown;
    private Runnable countdownTask;

    private void requestVerifyToken(final String verifyId, final RequestCallback<String> callback) {
        // The login token must arrive first, because it goes inside the config that the generate
        // command sends.
        service.getCloud().sendRequest(new ShareLoginTokenRequest() {
            @Override
            protected void onShareToken(String loginToken) {
                String locationId = service.getHomeId();
                try {
                    JSONObject json = new JSONObject();
                    json.put("from", ControlSource.App.ordinal());
                    json.put("fromId", service.getAppIdHex());
                    json.put("rogoApiKey", "default");
                    json.put("token", loginToken);
                    json.put("locationId", locationId);

                    json.put("authApiKey", IoTAuthHandler.instance().getAuthApiKey());
                    json.put("appKey", AppPref.getPrefUtil().getString("app_key", null));
                    json.put("appSecretKey", AppPref.getPrefUtil().getString("app_key_secret", null));
                    json.put("partnerId", AppPref.getPrefUtil().getString("app_partner_id", null));

                    JSONObject config = new JSONObject();
                    config.put("config", json);
                    config.put("verifyId", verifyId);
                    config.put("expireIn", 100);
                    service.dispatchCommand(new CloudConfigGenerateRequest(config.toString()) {
                        @Override
                        protected void handleResponse(String s) {
                            verifyCode = s.toLowerCase();
                            callback.onSuccess(verifyCode);
                        }

                        @Override
                        protected void onError(int i, String s) {
                            callback.onFailure(i, s);
                        }
                    });
                } catch (Exception ex) {
                }
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void cancel() {
        // Safe to call when no flow has started: each step checks its own field for null first.
        if (runnableHandler != null) {
            runnableHandler.removeCallbacks(countdownTask);
        }
        if (ackCallback != null) {
            service.removeAckCallback(ackCallback);
        }
        if(addGatewayCallback != null){
            addGatewayCallback.onCancelled();
        }
    }
}
