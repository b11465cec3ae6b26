/*
 * Signs a user in to the cloud by access token, by credentials, after a password reset, or by a
 * sharing code, and then runs one shared post-sign-in init. That init syncs cloud entities,
 * subscribes to notifications, resets the connection and starts discovery and the host device.
 * fetchSharingCode turns a share token plus app settings into an uppercase code.
 * configureDeviceCloud takes such a code back, lowercased, and walks config, app keys, service
 * binding, sign-in, app info and init, then binds the host device while reporting progress from 20
 * to 100. Three fields hold the state: signedIn answers hasLocalSession, authState answers
 * getAuthState and syncDone answers isReady. onServiceStart sets that state from the stored
 * authentication, and onServiceStop signs out and clears local data.
 */
package jalvelix;

import org.json.JSONObject;

import rogo.iot.module.define.RogoModuleDevIoT;
import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocloudapi.auth.IoTAuthHandler;
import rogo.iot.module.rogocloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.rogocloudapi.auth.callback.GetTokenCallback;
import rogo.iot.module.rogocore.basesdk.callback.ProgressRequestCallback;
import rogo.iot.module.rogocore.basesdk.entity.IoTDeviceSpecs;
import rogo.iot.module.rogocore.sdk.SmartSdk;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.handler.LocalDevHandler;

public class RogoSmartService extends SmartManagerDeviceService {
    /**
     * Log tag used by every ILogR call in this class that passes it first.
     */
    private final String serviceName = "RogoSmartService";
    /**
     * Set to true after the post-sign-in init succeeds, after the startup sync check completes,
     * and after the host device is bound; it is what hasLocalSession returns.
     */
    private boolean signedIn = false;
    private boolean initialized;

    public RogoSmartService() {
    }

    /**
     * Works in two steps: get a share token, then send it with the location, app keys and verifyId
     * to generate a code. Any error from either step goes to callback.onFailure with the status it
     * carried.
     */
    public void fetchSharingCode(String verifyId, final RequestCallback<String> callback) {
        dispatchCommand(new ShareLoginTokenRequest() {
            @Override
            protected void onShareToken(String shareToken) {
                String locationId = getHomeId();
                try {
                    JSONObject cfg = new JSONObject();
                    cfg.put("from", ControlSource.App.ordinal());
                    cfg.put("rogoApiKey", "default");
                    cfg.put("token", shareToken);
                    cfg.put("locationId", locationId);
                    cfg.put("authApiKey", IoTAuthHandler.instance().getAuthApiKey());
                    // These values come from preferences and may be null; org.json's put drops a
                    // key whose value is null, so missing settings are left out of the config
                    // rather than sent as null.
                    cfg.put("appKey", AppPref.getPrefUtil().getString("app_key", null));
                    cfg.put("appSecretKey", AppPref.getPrefUtil().getString("app_key_secret", null));
                    cfg.put("partnerId", AppPref.getPrefUtil().getString("app_partner_id", null));
                    JSONObject request = new JSONObject();
                    request.put("config", cfg);
                    request.put("verifyId", verifyId);
                    // The code request carries the whole config under "config", with verifyId and
                    // an expireIn of 60 beside it.
                    request.put("expireIn", 60);
                    dispatchCommand(new CloudConfigGenerateRequest(request.toString()) {
                        @Override
                        protected void handleResponse(String result) {
                            // The code is uppercased for the caller, and configureDeviceCloud
                            // lowercases what it receives, so a code typed in either case
                            // round-trips; for example "ab12cd" is shown as "AB12CD" and read back
                            // as "ab12cd".
                            result = result.toUpperCase();
                            callback.onSuccess(result);
                        }

                        @Override
                        protected void onError(int statusCode, String errorMsg) {
                            callback.onFailure(statusCode, errorMsg);
                        }
                    });
                } catch (Exception ignored) {
                }
            }

            @Override
            protected void onError(int statusCode, String errorMsg) {
                callback.onFailure(statusCode, errorMsg);
            }
        });
    }

    /**
     * All three sign-in entry points share one pattern: authenticate, then run initAfterSignIn,
     * and mark signedIn only after that init succeeds. A false result from init is a failure.
     */
    public void signInWithToken(final String accessToken, final AuthRequestCallback callback) {
        IoTAuthHandler.instance().signIn(accessToken, new AuthRequestCallback() {
            @Override
            public void onSuccess() {
                initAfterSignIn(new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // The false branch reports status -1 with a fixed message, so callers
                        // cannot tell it apart from other init failures by status code alone.
                        if (!result) { callback.onFailure(-1, "init after sign in failure"); return; }
                        // Set before the caller's onSuccess runs, so hasLocalSession already
                        // returns true inside that callback.
                        signedIn = true;
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        callback.onFailure(statusCode, errorMsg);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                callback.onFailure(statusCode, errorMsg);
            }
        });
    }

    public void signInWithCredentials(String username, String password, String resetPasswordToken, String countryCode, final AuthRequestCallback callback) {
        // Username, password, reset token and country code are passed through to the auth handler
        // unchanged; only the follow-up init differs from a plain auth call.
        IoTAuthHandler.instance().signIn(username, password, resetPasswordToken, countryCode, new AuthRequestCallback() {
            @Override
            public void onSuccess() {
                initAfterSignIn(new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (!result) { callback.onFailure(-1, "init after sign in failure"); return; }
                        signedIn = true;
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        callback.onFailure(statusCode, errorMsg);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                callback.onFailure(statusCode, errorMsg);
            }
        });
    }

    public void resetPassword(String verifyId, String password, final AuthRequestCallback callback) {
        // A successful password update or account verification is treated as a sign-in: the same
        // init runs and the user ends up signed in.
        IoTAuthHandler.instance().updatePasswordOrVerifyAccount(verifyId, password, new AuthRequestCallback() {
            @Override
            public void onSuccess() {
                initAfterSignIn(new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (!result) { callback.onFailure(-1, "init after sign in failure"); return; }
                        signedIn = true;
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        callback.onFailure(statusCode, errorMsg);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                callback.onFailure(statusCode, errorMsg);
            }
        });
    }

    private LocalDevHandler localDevHandler;

    /**
     * The handler is read when configureDeviceCloud starts, so it must be set before that call for
     * its authenticate callback to be notified.
     */
    public void setLocalDevHandler(LocalDevHandler localDevHandler) {
        this.localDevHandler = localDevHandler;
    }

    @Override
    public void configureDeviceCloud(final String code, String partnerId, final ProgressRequestCallback callerCallback) {
        // Lowercased to undo the uppercasing done in fetchSharingCode; the lowercased code is also
        // stored later as the host device description.
        final String userCode = code.toLowerCase();
        ILogR.D(serviceName, "signInWithSharingUserCode ", Thread.currentThread().getName());
        // When a local device handler with an authenticate callback exists, every progress step
        // and failure still reaches the caller, the authenticate callback gets onSuccess only at
        // exactly 100 percent, and each failure is passed to both. Otherwise the caller's callback
        // is used directly.
        final ProgressRequestCallback callback = localDevHandler == null || localDevHandler.getAuthenticateCallback() == null ? callerCallback : new ProgressRequestCallback() {
            @Override
            public void onProgress(int percent, String message) {
                callerCallback.onProgress(percent, message);
                if (percent == 100) {
                    localDevHandler.getAuthenticateCallback().onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                callerCallback.onFailure(statusCode, message);
                localDevHandler.getAuthenticateCallback().onFailure(statusCode, message);
            }
        };
        // The request object is not kept anywhere; its outcome arrives only through onResult or
        // onError below.
        new CloudConfigRequest(userCode, partnerId) {
            @Override
            protected void onResult(String resp) {
                try {
                    // the response carries the sign-in token and app secret, so it is not logged
                    ILogR.D(serviceName, "signInWithSharingUserCode");
                    callback.onProgress(20, "get cloud config success");
                    // getJSONObject and getString throw when config, locationId or token is
                    // missing; the outer catch turns that into onFailure with status -1 and the
                    // exception message.
                    JSONObject obj = new JSONObject(resp);
                    JSONObject cfg = obj.getJSONObject("config");
                    String locationId = cfg.getString("locationId");
                    String token = cfg.getString("token");

                    // When appSecretKey is present, its appKey and secret are stored before
                    // binding. When neither appSecretKey nor partnerId is present, whatever app
                    // keys are already stored are used.
                    if (cfg.has("appSecretKey")) {
                        ILogR.D(serviceName, "signInWithSharingUserCode", 11);
                        AppPref.setAppKey(cfg.getString("appKey"), cfg.getString("appSecretKey"));
                    } else if (cfg.has("partnerId")) {
                        if (!AppPref.initForPartner(cfg.getString("partnerId"))) {
                            callback.onFailure(-1, "appKey & AppSecret not found 1");
                            return;
                        }
                        callback.onFailure(-1, "appKey & AppSecret not found 2");
                        return;
                    }

                    // The bind result is a plain boolean; false ends the flow with status -1
                    // before any sign-in is attempted.
                    AppPref.bindService(success -> {
                        if (success) {
                            callback.onProgress(30, "sync app base info success");
                            // Signs in with the token taken from the fetched config, not with any
                            // token the caller supplied.
                            IoTAuthHandler.instance().signIn(token, new AuthRequestCallback() {
                                @Override
                                public void onSuccess() {
                                    callback.onProgress(50, "signInWithSharingCodeUser success");
                                    // Passing null asks for the default access token;
                                    // requestWithToken passes the app id instead.
                                    IoTAuthHandler.instance().getAccessToken(null, new GetTokenCallback() {
                                        @Override
                                        public void onAccessToken(String authKind, String accessToken) {
                                            // App info is fetched with that token before init, and
                                            // it must succeed for the flow to continue to 70
                                            // percent.
                                            AppPref.fetchAppInfo(accessToken, new RequestCallback<AuthUserInfo>() {
                                                @Override
                                                public void onSuccess(AuthUserInfo result) {
                                                    callback.onProgress(70, "sync app use info success");
                                                    initAfterSignIn(new RequestCallback<Boolean>() {
                                                        @Override
                                                        public void onSuccess(Boolean result) {
                                                            if (result) {
                                                                ILogR.D("signInWithSharingCodeUser initAfterSignIn success ");
                                                                // The location from the config is applied only after
                                                                // init succeeds, and then the connection is reset so
                                                                // it picks the location up.
                                                                getCloud().setAppLocationId(locationId);
                                                                resetConnection();

                                                                callback.onProgress(90, "sync app data success");
                                                                // Label and group id are optional in the config;
                                                                // when absent they stay null, and bindHostDevice
                                                                // then keeps the stored label and sets no group on a
                                                                // new device.
                                                                String label = null;
                                                                String groupId = null;
                                                                try {
                                                                    if (cfg.has("deviceLabel"))
                                                                        label = cfg.getString("deviceLabel");
                                                                    if (cfg.has("deviceGroupId"))
                                                                        groupId = cfg.getString("deviceGroupId");
                                                                } catch (Exception ignored) {
                                                                }
                                                                // The lowercased code is passed as the device
                                                                // description.
                                                                bindHostDevice(userCode, label, groupId, locationId, new SuccessStatusCallback() {
                                                                    @Override
                                                                    public void onSuccess() {
                                                                        callback.onProgress(100, "Sign in completed");
                                                                    }

                                                                    @Override
                                                                    public void onFailure(int statusCode, String errorMsg) {
                                                                        callback.onFailure(statusCode, errorMsg);
                                                                    }
                                                                });

                                                            } else {
                                                                // Init returning false is reported as status -1 with
                                                                // an empty message.
                                                                callback.onFailure(-1, "");
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(int statusCode, String errorMsg) {
                                                            callback.onFailure(statusCode, errorMsg);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(int statusCode, String errorMsg) {
                                                    ILogR.D("signInWithSharingCodeUser initAfterSignIn failure", statusCode, errorMsg);
                                                    // Clearing preferences here drops the app keys
                                                    // stored from the config, so a failed share sign-in
                                                    // does not leave them behind.
                                                    AppPref.getPrefUtil().clearPref();
                                                    callback.onFailure(statusCode, errorMsg);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onGetTokenFailure(int statusCode, String errorMsg) {
                                            AppPref.getPrefUtil().clearPref();
                                            callback.onFailure(statusCode, errorMsg);
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(int statusCode, String errorMsg) {
                                    AppPref.getPrefUtil().clearPref();
                                    callback.onFailure(statusCode, errorMsg);
                                }
                            });
                        } else {
                            callback.onFailure(-1, "can not sync app base info");
                        }
                    });

                } catch (Exception e) {
                    ILogR.D("signInWithSharingCodeUser signin error", e.getMessage());
                    callback.onFailure(-1, e.getMessage());
                }
            }

            @Override
            protected void onError(int statusCode, String errorMsg) {
                ILogR.D("signInWithSharingCodeUser ApiGetCloudCfg", statusCode, errorMsg);
                callback.onFailure(statusCode, errorMsg);
            }
        };
    }

    /**
     * Stays 0 until onServiceStart or initAfterSignIn decides the state. It is returned as is by
     * getAuthState.
     */
    private int authState = 0; //0=none/init, 1=signed in, 2=signed out

    /**
     * When stored authentication exists, the state becomes 1 and a sync check starts; startSync is
     * called right after the check is requested rather than after it completes. Without
     * authentication, the state becomes 2, readiness is set false and the cloud status is
     * refreshed.
     */
    @Override
    protected void onServiceStart() {
        ILogR.D(serviceName, "onStartServiceWithCloudVersion");
        if (IoTAuthHandler.instance().isAuthenticated()) {
            ILogR.D(serviceName, "isAuthenticated true");
            authState = 1;
            AppDao.reloadObjStates();
            getCloud().checkSync(new CloudSyncManager.SyncResultCallback() {
                @Override
                public void onComplete(boolean isNeedSyncDataFromCloud) {
                    ILogR.D(serviceName, "onCheckSyncCompleted from boot service and isNeedSyncDataFromCloud", isNeedSyncDataFromCloud);
                    // Completion subscribes to notifications, resets the connection, pushes
                    // pending changes, marks the session as signed in and sets readiness, which
                    // fires listener.onReady.
                    subscribeNotifications();
                    resetConnection();
                    getCloud().syncPendingChanges();
                    signedIn = true;
                    setSyncDone(true);
                    getCloud().refreshStatus();
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    ILogR.D(serviceName, "checkSync failure", statusCode, errorMsg);
                    // A failed check is routed into onComplete(false), so the service still
                    // reaches the ready state, just without needing a cloud data sync.
                    onComplete(false);
                }
            }, true, false);
            startSync();
        } else {
            ILogR.D(serviceName, "isAuthenticated false");
            authState = 2;
            setSyncDone(false);
            ILogR.D(serviceName, "isAuthenticated return");
            getCloud().refreshStatus();
            ILogR.D(serviceName, "isAuthenticated return");
        }
    }

    /**
     * Backs isReady; it changes only through setSyncDone.
     */
    private boolean syncDone;

    /**
     * Only a true value notifies the listener, and it does so on every such call, so repeated
     * calls fire onReady repeatedly; false changes the flag silently.
     */
    public void setSyncDone(boolean syncDone) {
        this.syncDone = syncDone;
        if (syncDone) {
            listener.onReady();
        }
    }

    @Override
    public boolean isReady() {
        return syncDone;
    }

    /**
     * Starts the local network discovery and the host device.
     */
    private void startSync() {
        // Discovery is started before the host device; startHostDevice is called with true.
        startDiscovery();
        startHostDevice(true);
    }

    public String getUserId() {
        return getCloud().getUserId();
    }

    /**
     * The notification topic is the cloud user id; with no notification handler available, nothing
     * is subscribed.
     */
    private void subscribeNotifications() {
        if (SmartSdk.notificationHandler() != null)
            SmartSdk.notificationHandler().subcribeTopic(getCloud().getUserId());
    }

    public int getAuthState() {
        return authState;
    }

    /**
     * Without a host device the service runs as an application and reports success at once. A host
     * device that reports no MAC is skipped and also reported as success. Otherwise the device
     * record is created or updated, and each success marks the session signed in, sets readiness
     * and notifies that the device has synced.
     */
    private void bindHostDevice(String desc, String label, String groupId, String locationId, SuccessStatusCallback callback) {
        RogoModuleDevIoT hostDevice = getDevIoT();
        if (hostDevice != null) {
            ILogR.D(serviceName, "hostDevice != null so start service as a device");
            ILogR.D(serviceName, "getLocalDevSpecInfo", getJsonHelper().toJson(hostDevice.getDeviceSpecInfo()));
            String mac = hostDevice.getLocalDevMac();
            // A host device without a MAC is skipped and reported as success.
            if (mac == null) {
                ILogR.D(serviceName, "hostDevice return mac address null, so skip action");
                callback.onSuccess();
                return;
            }
            // The stored MAC may be in either case, so lowercase is tried first, then uppercase; a
            // MAC of "AA:BB" is looked up as "aa:bb" and then as "AA:BB". A mixed-case stored
            // value matches neither.
            DeviceEntity hostDeviceEntity = AppDao.getDao().getItem(DeviceEntity.class, "mac", mac.toLowerCase());
            if (hostDeviceEntity == null)
                hostDeviceEntity = AppDao.getDao().getItem(DeviceEntity.class, "mac", mac.toUpperCase());
            // A new device record is built from the host spec when none is stored or when the
            // stored one belongs to another location; a matching record in the same location is
            // only updated.
            if (hostDeviceEntity == null || !hostDeviceEntity.getLocationId().equals(locationId)) {
                DeviceEntity info = DeviceInfoBuilder.createDeviceInfo((IoTDeviceSpecs) hostDevice.getDeviceSpecInfo());
                info.setDesc(desc);
                // A null location falls back to the home id.
                if (locationId != null)
                    info.setLocationId(locationId);
                else
                    info.setLocationId(getHomeId());
                if (label != null)
                    info.setLabel(label);
                if (groupId != null)
                    info.setGroupId(groupId);
                // Partner id and endpoint come from preferences as they stand at bind time.
                info.setPartnerId(AppPref.getAuthPartnerId());
                info.setEndpoint(AppPref.getEndpointHost());
                getCloud().addDevice(info, new ValueCallback<DeviceEntity>() {
                    @Override
                    public void onValue(DeviceEntity itm) {
                        signedIn = true;
                        callback.onSuccess();
                        setSyncDone(true);
                        getCloud().notifyDeviceSynced(itm.getUuid());
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        ILogR.D(serviceName, "checkLoadIoTDevice:onFailure2", statusCode, errorMsg);
                        callback.onFailure(statusCode, errorMsg);
                        // A failed add reports to the caller first, then stops the service, which
                        // signs out and clears local data.
                        onServiceStop();
                    }
                });
            } else {
                ILogR.D(serviceName, "update device info for host device");
                // A null label keeps the stored label, and the new description always replaces the
                // old one; groupId is passed as it is, null included.
                getCloud().updateDeviceLabelAndDesc(hostDeviceEntity.getUuid(), label != null ? label : hostDeviceEntity.getLabel(), desc, groupId, new ValueCallback<DeviceEntity>() {
                    @Override
                    public void onValue(DeviceEntity itm) {
                        signedIn = true;
                        callback.onSuccess();
                        setSyncDone(true);
                        getCloud().notifyDeviceSynced(itm.getUuid());
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        ILogR.D(serviceName, "checkLoadIoTDevice:onFailure1", statusCode, errorMsg);
                        callback.onFailure(statusCode, errorMsg);
                        onServiceStop();
                    }
                });

            }
        } else {
            ILogR.D(serviceName, "hostDevice == null so start service as a application");
            callback.onSuccess();

        }
    }

    @Override
    public boolean hasLocalSession() {
        return signedIn;
    }


    /**
     * The base URL is taken from preferences before anything else, so the following requests use
     * it. Access-token init runs first, then the cloud entity sync. A sync success sets state 1
     * and starts the services, a sync failure sets state 0, and an access-token init failure ends
     * as a false result.
     */
    public void initAfterSignIn(final RequestCallback<Boolean> callback) {
        ILogR.D(serviceName, "initAfterSignIn");
        UrlConstants.baseUrl = AppPref.getApiUrl();
        AppPref.initWithAccessToken(new RequestCallback<AuthUserInfo>() {
            @Override
            public void onSuccess(AuthUserInfo result) {
                getCloud().syncCloudEntities(new SuccessStatusCallback() {
                    @Override
                    public void onSuccess() {
                        authState = 1;
                        AppDao.reloadObjStates();
                        subscribeNotifications();
                        resetConnection();
                        startSync();
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        ILogR.D(serviceName, "onFailure3", statusCode, errorMsg);
                        authState = 0;
                        callback.onFailure(statusCode, errorMsg);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // The false result is delivered before the service is stopped, so the caller hears
                // about it before the sign-out and data clearing happen.
                callback.onSuccess(false);
                onServiceStop();
            }
        });
    }

    @Override
    public void requestWithToken(final DataCallback callback) {
        // Asks for a token scoped to this app's id, unlike the null request in
        // configureDeviceCloud.
        IoTAuthHandler.instance().getAccessToken(getAppIdHex(), new GetTokenCallback() {
            @Override
            public void onAccessToken(String authKind, String accessToken) {
                // The token is stored in the cloud session before the caller is handed the token,
                // app key and secret, local id, product id and app id.
                getCloud().getCloudSession().setToken(accessToken);
                callback.onDataReceived(authKind, AppPref.getAppKey(), AppPref.getAppKeySecret(), accessToken,
                        getLocalId(), getProductId(), getAppIdHex());
            }

            @Override
            public void onGetTokenFailure(int statusCode, String errorMsg) {
                ILogR.D(serviceName, "onGetTokenFailure", statusCode, errorMsg);
                // Token failures reach the caller through onStatusChanged; no data callback is
                // made.
                callback.onStatusChanged(statusCode, errorMsg);
            }
        });
    }

    @Override
    public void onServiceStop() {
        ILogR.D(serviceName, "signOutInternal");
        // The sign-out result is ignored; local teardown goes ahead whether or not it succeeds.
        IoTAuthHandler.instance().signOut(new AuthRequestCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
            }
        });
        // State 2 is set before the parent's stop and the local data wipe run.
        authState = 2;
        super.onServiceStop();
        getCloud().clearLocalData();
        // After local data is cleared, the current database version is saved under
        // "database_version" in preferences.
        AppPref.getPrefUtil().setInt("database_version", AppDao.getDbVersion());
    }
}
