/*
 * Registers third-party cameras and fetches their streaming account info by sending requests
 * through RogoSmartService. For VENDOR_EZVIZ, startConfig first requests the account info, parses
 * it and checks it for expiry, then builds a camera DeviceEntity, embeds it as JSON in a
 * DeviceAddRequest and saves whatever entity the server returns. getStreamingInfo runs only the
 * account-info step and also copies the stored device's verify code onto the result. Results and
 * errors reach the caller only through the RequestCallback, from inside the dispatched requests'
 * callbacks. Any stakeholder id other than the two named vendors fails at once with code -1.
 */
package jalvelix;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.basesdk.define.IoTProductId;
import rogo.iot.module.rogocore.sdk.entity.IoT3rdCameraInfo;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTGroup;
import rogo.iot.module.rogocore.sdk.handler.Config3rdCameraHandler;

public class Config3rdCameraHandlerImpl implements Config3rdCameraHandler {

    private static final String TAG = "Config3rdCameraHandlerImpl";
    private RogoSmartService service;
    /**
     * Preference key under which the raw JSON of the latest user-info response is stored.
     */
    private final String USER_INFO_KEY = "ezviz_user_info";

    public Config3rdCameraHandlerImpl(RogoSmartService service) {
        this.service = service;
    }

    @Override
    public void startConfig(String stakeholderId, String deviceSerialNumber, String deviceValidateCode, String verificationCode, String deviceName, IoTGroup group, RequestCallback<IoTDevice> callback) {

        // equals is called on stakeholderId, so a null id throws NullPointerException instead of
        // reaching the callback.
        if (stakeholderId.equals(VENDOR_EZVIZ)) {
            // Passes null as the device uuid, because the device does not exist yet;
            // addEzvizDevice uses only the account id from the returned info.
            fetchStreamingInfo(null, new RequestCallback<IoT3rdCameraInfo>() {
                @Override
                public void onSuccess(IoT3rdCameraInfo camInfo) {
                    ILogR.D(TAG, "getEzvizCamInfo ");

                    addEzvizDevice(deviceSerialNumber, deviceValidateCode, verificationCode, deviceName, group, camInfo, callback);

                }

                @Override
                public void onFailure(int error, String message) {
                    ILogR.D(TAG, "getEzvizCamInfo  onFailure", error, message);
                    // Failures while getting the account info end the setup with the same code and
                    // message.
                    callback.onFailure(error, message);

                }
            });
        } else if (stakeholderId.equals(VENDOR_FPT)) {

        } else {
            callback.onFailure(-1, "Does not support this manufacturer");
        }
    }

    @Override
    public void getStreamingInfo(String stakeholderId, String deviceUuid, RequestCallback<IoT3rdCameraInfo> callback) {
        // Same vendor dispatch as startConfig, but with the caller's uuid, so the returned info
        // can carry that device's stored verify code.
        if (stakeholderId.equals(VENDOR_EZVIZ)) {
            fetchStreamingInfo(deviceUuid, callback);
        } else if (stakeholderId.equals(VENDOR_FPT)) {

        } else {
            callback.onFailure(-1, "Does not support this manufacturer");
        }
    }

    private static final String VENDOR_EZVIZ = "ezviz";
    private static final String VENDOR_FPT = "fpt";

    /**
     * Expects {"info": {expireTime, accessToken, accountId, appKey}}. Returns null both when the
     * token has expired and when a field is missing or malformed, so callers cannot tell the two
     * cases apart.
     */
    private IoT3rdCameraInfo parseCamInfo(String jsonObj) {
        ILogR.D(TAG, "getEzvizCamInfo abcd");
        try {
            JSONObject rootJson = new JSONObject(jsonObj);
            JSONObject info = rootJson.getJSONObject("info");
            long expireTime = info.getLong("expireTime");
            // expireTime is compared with System.currentTimeMillis(), so it is read as epoch
            // milliseconds; for example, expireTime 1000 with a clock of 2000 counts as expired
            // and yields null.
            boolean expire = System.currentTimeMillis() > expireTime;
            if (expire) {
                return null;
            } else {
                return new IoT3rdCameraInfo(info.getString("accessToken"), info.getString("accountId"), info.getString("appKey"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void requestCamInfo(String uuid, RequestCallback<IoT3rdCameraInfo> callback) {
        // The local device is looked up before the request is dispatched, so its verify code
        // reflects the stored state at call time.
        DeviceEntity deviceEntity = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
        service.dispatchCommand(new UserExtraInfoGetRequest(VENDOR_EZVIZ) {
            @Override
            protected void onResult(String result) {
                ILogR.D(TAG, " RESULT: ");
                // The raw response is stored before it is parsed, so an expired or unparsable
                // reply still replaces the stored value.
                AppPref.getPrefUtil().setString(USER_INFO_KEY, result);
                IoT3rdCameraInfo info = parseCamInfo(result);
                if (info == null) {
                    // An expired token and a parse error both reach the caller as code -1.
                    callback.onFailure(-1, "parse info failure!");
                } else {
                    if (deviceEntity != null) {
                        // Copies back the verifyCode that addEzvizDevice stored in the device's
                        // extra info.
                        info.setVerifyCode(deviceEntity.getExtraInfo().getVerifyCode());
                    }
                    ILogR.D(TAG, "requestEzvizCamInfo ", info.getVerifyCode());
                    callback.onSuccess(info);
                }
            }

            @Override
            protected void onError(int error_code, String error_message) {
                ILogR.D(TAG, " ERROR: ", error_code, error_message);
                callback.onFailure(error_code, error_message);
            }
        });
    }

    private void fetchStreamingInfo(String deviceUuid, RequestCallback<IoT3rdCameraInfo> callback) {
        AppPref.getPrefUtil().getString(USER_INFO_KEY);
        // Every call sends a fresh request through requestCamInfo.
        requestCamInfo(deviceUuid, callback);
    }

    /**
     * Builds the camera entity locally and sends it, with the serial, validate code and account
     * id, as one DeviceAddRequest. The entity returned by the server, not newDevice, is the one
     * saved and handed to the callback.
     */
    private void addEzvizDevice(String deviceSerialNumber, String deviceValidateCode, String verificationCode, String deviceName, IoTGroup group, IoT3rdCameraInfo camInfo, RequestCallback<IoTDevice> callback) {
        DeviceEntity newDevice = new DeviceEntity();

        // device info
        newDevice.setLabel(deviceName);
        if (group != null) {
            newDevice.setGroupId(group.getUuid());
        }
        // The MAC is built from the serial, so serial ABC123 gives EZVIZ-ABC123.
        newDevice.setMac(String.format("EZVIZ-%s", deviceSerialNumber));
        newDevice.setFirmVer("001");
        newDevice.setFirmCode(0);
        newDevice.setTypeCode(2);
        newDevice.setNwkAddr("0002");
        newDevice.setCdev(CdevConstants.CAMERA);
        newDevice.setProductId(IoTProductId.RGCMIP000D0001.name());
        newDevice.setElementIds(new int[]{2});
        // Falls back to partner id "RG" when that preference is unset.
        newDevice.setPartnerId(AppPref.getPrefUtil().getString("app_partner_id", "RG"));

        newDevice.setUserId(service.getAuthUserId());
        newDevice.setCategoryCode(240);
        newDevice.setLocationId(service.getHomeId());
        newDevice.setProductInfos(new int[]{214, 13, 0});
        newDevice.setElementInfos(new HashMap<>());

        newDevice.setLocalId(service.getLocalId());

        DeviceConfigPayload extraInfo = new DeviceConfigPayload();
        // verificationCode, not deviceValidateCode, is kept in the entity; deviceValidateCode
        // travels only in the request payload.
        extraInfo.setVerifyCode(verificationCode);

        newDevice.setExtraInfo(extraInfo);

        newDevice.setFeatures(new int[]{23, 22});

        ILogR.D(TAG, "mac ezviz ", String.format("EZVIZ-%s", deviceSerialNumber));

        JsonObject payload = new JsonObject();
        payload.addProperty("deviceSerial", deviceSerialNumber);
        payload.addProperty("validateCode", deviceValidateCode);
        payload.addProperty("isCamera", false);
        payload.addProperty("accountId", camInfo.getAccountId());

        // Gson serialises the whole entity, including the fixed product, element and feature
        // values set above, under the "device" key.
        payload.add("device", new Gson().toJsonTree(newDevice));

        ILogR.D(TAG, "configEzvizCamera ", payload.toString());

        service.dispatchCommand(new DeviceAddRequest(payload.toString(), VENDOR_EZVIZ) {

            @Override
            protected void onDeviceAdded(DeviceEntity deviceSaved) {
                ILogR.D(TAG, "Add device success ", new GsonJsonUtil().toJson(newDevice));
                // a device with the same mac may have been installed before, clean it up
                DeviceEntity tempRemovingEntity = AppDao.getDao().getRemoveItem(DeviceEntity.class, "mac", deviceSaved.getMac());
                // The lookup uses the mac of the saved device returned by the server, not the
                // locally built one.
                service.getCloud().removeDeviceData(tempRemovingEntity);
                // The device is written to the DAO and the device cache before onSuccess runs.
                AppDao.getDao().insertOrReplace(deviceSaved);
                AppDao.cacheDevice(deviceSaved);
                callback.onSuccess(deviceSaved);
            }

            @Override
            protected void onError(int error_code, String error_message) {

                // Add errors are passed to the caller unchanged.
                callback.onFailure(error_code, error_message);
            }
        });
    }
}
