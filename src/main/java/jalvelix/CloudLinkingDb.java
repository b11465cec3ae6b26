/*
 * Manages account linkings: fetching the full list, adding one from an authorization code,
 * attaching credentials and optionally a device to a linking, deleting a linking with its devices,
 * and refreshing its token. Requests are anonymous subclasses whose success handler updates the
 * AppDao store before invoking the callback, while onError forwards the failure. Deletion chains
 * through removeLinkedDevices, which removes linked devices one at a time with the inherited
 * deleteDevice and reports once at the end or at the first failure. The class sits at the top of
 * the schedule, trigger, smart and location chain.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTLinking;
import rogo.iot.module.rogocore.sdk.entity.IoTLinkingInfo;

public abstract class CloudLinkingDb extends CloudScheduleDb {
    /**
     * Log tag shared by every method of this class.
     */
    private String linkingTag = "CloudSyncLinking";

    /**
     * Replaces the local Linking table wholesale: it is cleared before inserting, so an empty
     * response leaves no linkings stored.
     */
    public void syncLinkings(SuccessStatusCallback cb) {
        LinkingGetRequest linkingGetRequest = new LinkingGetRequest() {

            @Override
            protected void handleResponse(ArrayList<Linking> result) {
                ILogR.D(linkingTag, "ApiGetLinkings: ", new GsonJsonUtil().toJson(result));
                AppDao.getDao().clearDb(Linking.class);
                for (Linking linking : result) {
                    AppDao.getDao().insertOrReplace(linking);
                }
                cb.onSuccess();
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(linkingGetRequest);
    }

    public void addLinkingByAuthCode(String iconRes, int service, String code, ValueCallback<Linking> cb) {
        // A null code fails at once with code 1 and no request is sent.
        if (code == null) {
            cb.onFailure(1, "Cannot find authentication code");
            return;
        }
        ILogR.D(linkingTag, "addLinkingByAuthorizationCode ", iconRes, service, code);
        JSONObject extraInfo = new JSONObject();
        // If a put throws, the failure is only logged and the request still goes out with whatever
        // fields were set.
        try {
            extraInfo.put("service", service);
            extraInfo.put("authCode", code);
        } catch (Exception e) {
            e.printStackTrace();
            ILogR.D(linkingTag, "json put failure!!", e.getMessage());
        }

        // The JSON payload travels as a string beside iconRes; the server's Linking is stored
        // before cb sees it.
        LinkingAddOauthRequest linkingAddRequest = new LinkingAddOauthRequest(iconRes, extraInfo.toString()) {

            @Override
            protected void handleResponse(Linking result) {
                AppDao.getDao().insertOrReplace(result);
                cb.onValue(result);
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
                ILogR.D(linkingTag, "apiAddLinking onFailure ", errorCode, errorMsg);
            }
        };
        sendRequest(linkingAddRequest);
    }

    public void bindLinkingCredentials(Linking linking, String credentials, DeviceEntity device, ValueCallback<Boolean> vc) {
        // The payload carries the linking uuid and the credentials, and deviceId only when a
        // device is given.
        JSONObject extraInfo = new JSONObject();
        try {
            extraInfo.put("linkingId", linking.getUuid());
            extraInfo.put("credentials", credentials);
            if (device != null) {
                extraInfo.put("deviceId", device.getUuid());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ILogR.D(linkingTag, "json put failure!!", e.getMessage());
        }
        SpotifySyncRequest request = new SpotifySyncRequest(extraInfo.toString()) {

            @Override
            protected void onResult(String result) {
                try {
                    // The raw response is parsed here; bad JSON or a missing or non-boolean
                    // success field lands in the catch and becomes onFailure with code -1.
                    if (new JSONObject(result).getBoolean("success")) {
                        // Local state changes only when the server reports success; a false result
                        // leaves linking and device untouched and vc gets false.
                        if (linking.getExtraInfo() == null) {
                            linking.setExtraInfo(new CredentialsPayload());
                        }
                        linking.getExtraInfo().setCredentials(credentials);
                        AppDao.getDao().insertOrReplace(linking);
                        // Setting linkId to this linking's uuid is what lets removeLinking find
                        // the device later through its "linkId" lookup.
                        if (device != null) {
                            device.setLinkId(linking.getUuid());
                            AppDao.getDao().insertOrReplace(device);
                        }
                        vc.onValue(true);
                    } else {
                        vc.onValue(false);
                    }
                } catch (Exception e) {
                    vc.onFailure(-1, e.getMessage());
                }

            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
                ILogR.D(linkingTag, "apiAddLinking onFailure ", errorCode, errorMsg);

            }
        };

        sendRequest(request);
    }

    public void removeLinking(String linkingId, SuccessStatusCallback cb) {
        LinkingDeleteRequest request = new LinkingDeleteRequest(linkingId) {
            @Override
            protected void onResult(String result) {
                ILogR.D(linkingTag, result);
                // The local linking is removed as soon as the server confirms, before any device
                // deletion, so it stays gone even if a later device deletion fails.
                AppDao.getDao().removeItem(Linking.class, "uuid", linkingId);
                Collection devices = AppDao.getDao().getItems(DeviceEntity.class, "linkId", linkingId);
                if (devices != null) {
                    // Devices are copied into an ArrayList so removeLinkedDevices can walk them by
                    // index; cb.onSuccess fires only after the last deletion succeeds.
                    removeLinkedDevices(0, new ArrayList<DeviceEntity>(devices), new ValueCallback<DeviceEntity>() {
                        @Override
                        public void onValue(DeviceEntity r) {
                            cb.onSuccess();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            cb.onFailure(errorCode, errorMsg);
                        }
                    });
                }
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        };

        sendRequest(request);
    }

    /**
     * Recursive walk: deletes devices[index] and on success calls itself with index + 1; the first
     * failure is passed to cb and later devices stay in place. With two devices, indexes 0 and 1
     * are deleted in turn, then index 2 is past the end and cb.onValue(null) fires; an empty list
     * reports success at once.
     */
    public void removeLinkedDevices(int index, ArrayList<DeviceEntity> devices, ValueCallback<DeviceEntity> cb) {
        if (index >= devices.size()) {
            ILogR.D(linkingTag, "removeLinkedDevice: success ");
            cb.onValue(null);
            return;
        }
        ILogR.D(linkingTag, "removeLinkedDevice: ", index, devices.get(index).getLabel());
        deleteDevice(devices.get(index).getUuid(), new ValueCallback<DeviceEntity>() {
            @Override
            public void onValue(DeviceEntity result) {
                removeLinkedDevices(index + 1, devices, cb);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        });
    }

    public void refreshLinkingToken(String linkingId, ValueCallback<IoTLinking> cb) {
        Linking linking = AppDao.getDao().getItem(Linking.class, "uuid", linkingId);
        // A linking missing from the local store fails with code 1 before any request is sent.
        if (linking == null) {
            cb.onFailure(1, "Linking does not exist!");
            return;
        }
        LinkingRefreshTokenRequest linkingRefreshTokenRequest = new LinkingRefreshTokenRequest(linkingId) {
            @Override
            protected void handleResponse(IoTLinkingInfo result) {
                // A null result leaves the stored linking unchanged but cb still receives it;
                // otherwise the new token info replaces the old and is persisted before cb runs.
                if (result != null) {
                    ILogR.D(linkingTag, "ApiLinkingRefreshToken: ", result.getAccessToken().equals(linking.getLinkingInfo().getAccessToken()),
                            "\n" + result.getAccessToken(), "\n", linking.getLinkingInfo().getAccessToken());
                    linking.setLinkingInfo(result);
                    AppDao.getDao().insertOrReplace(linking);
                }
                cb.onValue(linking);
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(linkingRefreshTokenRequest);
    }
}
