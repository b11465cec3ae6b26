/*
 * Provisions a device's Wi-Fi over a WileDirect link and then hands it a cloud config id,
 * reporting every stage through one SetupDeviceWileDirectCallback. startSetupDeviceOverWileDirect
 * must run first: it stores the callback, replaces any earlier WileDirectClient and connects, and
 * the client's overrides turn device replies into progress, interface lists, scan results and
 * Wi-Fi status. checkNetworkInterfaceInfo, scanWifi and setNetworkConnectWifi all use the client
 * that setup created. startSyncCloudConfigToDevice asks the cloud for a config id, writes it to
 * the device as its name, and registers an ack callback keyed by that id that ends the run in
 * success or failure. reset drops that ack callback and the remembered device uuid between runs.
 */
package jalvelix;

import java.util.HashMap;

import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.entity.IoTOsNwkInterface;
import rogo.iot.module.platform.entity.IoTWifiInfo;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocloudapi.auth.IoTAuthHandler;
import rogo.iot.module.rogocore.sdk.callback.AckStatusCallback;
import rogo.iot.module.rogocore.sdk.callback.SetupDeviceWileDirectCallback;
import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTWileDirectConfigDevice;
import rogo.iot.module.rogocore.sdk.handler.ConfigWileDirectDeviceHandler;

public class ConfigWileDirectDeviceHandlerImpl implements ConfigWileDirectDeviceHandler {
	private final String logTag = "ConfigWileDirectDeviceHandlerImpl";
	RogoSmartService service;

	/**
	 * Interfaces keyed by their index within one report sequence; the map is emptied whenever a
	 * report with index 0 arrives.
	 */
	private HashMap<Integer, IoTOsNwkInterface> osNetworkInterfaces = new HashMap<>();
	private WileDirectClient wifiProvisioner;

	SetupDeviceWileDirectCallback setupCallback;
	/**
	 * Filled either by a status notification at 100 or by the ack payload; on ack timeout a uuid
	 * that is already set still counts as success.
	 */
	private String deviceUuid;
	/**
	 * SSID from the last setNetworkConnectWifi call, echoed back in onWifiSsidInfo and cleared
	 * when cloud sync starts.
	 */
	private String wifiSsid;
	/**
	 * Lower-cased cloud config id, used as the key of the registered ack callback.
	 */
	String configId;
	AckStatusCallback ackCallback;

	public ConfigWileDirectDeviceHandlerImpl(RogoSmartService service) {
		this.service = service;
	}

	@Override
	public void checkNetworkInterfaceInfo() {
		wifiProvisioner.requestStatusReport();
	}

	@Override
	public void startSetupDeviceOverWileDirect(IoTWileDirectConfigDevice device, final SetupDeviceWileDirectCallback callback) {
		// Unregisters the ack callback of any earlier sync and forgets its uuid before the new
		// callback is stored.
		reset();

		setupCallback = callback;

        // Closes any earlier client before a new one replaces it.
        if(wifiProvisioner != null) {
            wifiProvisioner.close();
        }

        wifiProvisioner = new WileDirectClient() {
            @Override
            protected void onUnhandledMessage(byte header, byte cmd, MsgBlockReader reader) {
                ILogR.D(logTag, "onStatusNotify");
                // Only header 0x04 with cmd 0x04 is handled; byte 3 is the status. 100 reads the
                // device uuid and reports progress 95, while any other value passes straight
                // through, e.g. 40 reports 40.
                if(header == 0x04 && cmd == 0x04) {

                    byte status = reader.getByte3();
                    if(status == 100) {
                        deviceUuid = reader.readStringType1();
                        callback.onProgress(95, "");
                    } else {
                        callback.onProgress(status, "");
                    }
                }
            }

            @Override
            protected void onNetworkInfo(int total, int index, int infNo, int infType, int[] values) {
				ILogR.D(logTag, "onNetworkInfo");
				// Index 0 starts a fresh list. With total 3, indexes 0, 1 and 2 are stored and the
				// callback fires once, after index 2.
				if(index == 0) {
				    osNetworkInterfaces.clear();
                }

                IoTOsNwkInterface inf = new IoTOsNwkInterface();
				inf.setInfNo(infNo);
				inf.setInfType(infType);
				inf.setStatus(values[0]);
				inf.setAuth(values[1]);
				inf.setStrength(values[2]);
				// An optional fourth value of 1 means an IPv4 address follows in values[4] and
				// values[5], each packing two octets that are unpacked as B0 then B1.
				if(values.length > 3) {
					if(values[3] == 1) {
						int ip0 = values[4];
						int ip1 = values[5];

						byte[] ip = new byte[4];
						ip[0] = ByteUtil.getUShortB0(ip0);
						ip[1] = ByteUtil.getUShortB1(ip0);
						ip[2] = ByteUtil.getUShortB0(ip1);
						ip[3] = ByteUtil.getUShortB1(ip1);

						inf.setIpV4(ip);
					}
				}

				osNetworkInterfaces.put(index, inf);

                ILogR.D(logTag, "osNetworkInterface", new GsonJsonUtil().toJson(inf));

				if(index == total - 1) {
					callback.onListOsNetworkInterfaces(ConfigWileDirectDeviceHandlerImpl.this.osNetworkInterfaces.values());
				}
            }

			@Override
			public void onConnected() {
				ILogR.D(logTag, "onConnectionReady");
				// Queries the device as soon as the link is up; the replies arrive through the
				// overrides below.
				requestInfo();
			}

			@Override
			public void onDisconnected() {
				ILogR.D(logTag, "onConnectionFailure");
			}

            @Override
            protected void onDeviceStatus(int device, int status, int state) {
                ILogR.D(logTag, "onNetworkConnectStatus:", device, status, state);
                // Only status 0x2 is reported: state 0x02 means the Wi-Fi was set, and any other
                // state is passed on together with the SSID last requested.
                if(status == 0x2) {

                    switch(state) {
                        case 0x02: {
                                callback.onWifiSetted();
                            }
                            break;

                        default: {
                                callback.onWifiSsidInfo(state, wifiSsid);
                            }
                            break;
                    }

                }
            }

            @Override
            protected void onTimeUpdated(long uptime) {
            }

			@Override
			protected void onDeviceInfo(String ssid, int provisionStatus, int strength) {
				switch (provisionStatus) {
					case 0:
						ILogR.D(logTag, "onDeviceProvisionStatus:UNPROVISION");
						// A provisionStatus of 0 is logged as an unprovisioned device, which triggers
						// requestStatus(3); a provisioned device gets no request.
						requestStatus(3);
						break;

					case 1:
						ILogR.D(logTag, "onDeviceProvisionStatus:PROVISIONNED");
						break;

					default:
						break;
				}
			}

			@Override
			protected void onWifiApUpdated(String name, int strength, int attr) {
				callback.onWifiScanned(name, strength, attr);
			}

			@Override
            protected void onNotifyStatus(byte address, byte durationSeconds, boolean paired, byte lqi, byte rssi) {
            }

            @Override
			protected void onFirmwareData(int type, byte[] data) {
				ILogR.D(logTag, "onDeviceVersionStatus:", type, ByteUtil.bytesToHex(data));
				// A firmware report is followed by a network status request, so the interface list
				// arrives after the version data.
				checkNetworkInterfaceInfo();
			}

			@Override
			protected void onWifiScanState(int state) {
				ILogR.D(logTag, "onWifiScanningStateUpdate:", state);
                // Only state 2 reaches the callback; the switch below takes no action for any
                // state.
                if(state == 2) {
                    callback.onWifiStopScanned();
                }
				switch (state) {
					case 1:
						break;

					case 2: //stop scan success
						break;
				}
			}
		};

		// Connects only after every override is in place, so no early event is lost.
		wifiProvisioner.connect(device);
	}

	@Override
	public void startSyncCloudConfigToDevice(final String verifyId, final String label, final String groupId) {
		// Clears the remembered SSID so it does not carry over into the sync stage.
		wifiSsid = null;
		requestCloudConfig(verifyId, label, groupId, new RequestCallback<String>() {
			@Override
			public void onSuccess(String cloudConfigId) {
				handleCloudConfig(cloudConfigId);
			}

			@Override
			public void onFailure(int errorCode, String message) {
				setupCallback.onFailure(errorCode, message);
			}

			private void handleCloudConfig(String cloudConfigId) {
				// The id is lower-cased for the ack key, while the device is sent the id exactly
				// as the cloud returned it.
				configId = cloudConfigId.toLowerCase();
				wifiProvisioner.setDeviceName(cloudConfigId);
				ILogR.D(logTag, "startSyncCloudConfigToDevice", cloudConfigId);
				// On success the payload becomes the uuid, the client is closed and dropped, and
				// the device is looked up locally. On timeout a uuid already seen still succeeds,
				// otherwise failure -1. Other statuses are ignored.
				ackCallback = new AckStatusCallback(60000) {
					@Override
					public void onStatus(int ack, IoTAckStatus ackStatus, int ackDetail) {
						if(ackStatus == IoTAckStatus.RepliedStatusSuccess) {
							deviceUuid = new String(ackCallback.getPayload());
							wifiProvisioner.close();
							wifiProvisioner = null;
							setupCallback.onSuccess(AppDao.getDao().getItem(DeviceEntity.class, IoTDevice.class, "uuid", deviceUuid));
						} else if(ackStatus == IoTAckStatus.Timeout) {
							if(deviceUuid != null) {
								setupCallback.onSuccess(AppDao.getDao().getItem(DeviceEntity.class, IoTDevice.class, "uuid", deviceUuid));
							} else {
								setupCallback.onFailure(-1, "Sync CloudConfig To Device timeout");
							}
						}
					}
				};
				// Registered under the lower-cased id, so the device's acknowledgement can be
				// matched to it.
				service.putAckCallbackByKey(configId, ackCallback);
			}
		});
	}

	@Override
	public void setNetworkConnectWifi(int intf, IoTWifiInfo wifiInfo, String pass, boolean security) {
		setNetworkConnectWifi(intf, wifiInfo.getSsid(), pass, security);
	}

	@Override
	public void setNetworkConnectWifi(int intf, String ssid, String pass, boolean security) {
		// Remembered so that a later onDeviceStatus can report which SSID the state refers to.
		wifiSsid = ssid;
		wifiProvisioner.connectWifi(intf, ssid, pass, security);
	}

	@Override
	public void scanWifi() {
		wifiProvisioner.scanWifi(30);
	}

	@Override
	public void cancel() {
		// Only the ack callback and uuid are cleared; the client and its link are left as they
		// are.
		reset();
	}

	private void requestCloudConfig(final String verifyId, final String label, final String groupId, final RequestCallback<String> callback) {
		// Fetches a share-login token first, then builds the config with the token, home id, app
		// identity keys and optional label and group, and asks the service to generate a config id
		// from it.
		service.getCloud().sendRequest(new ShareLoginTokenRequest() {
			@Override
			protected void onShareToken(String token) {
				String homeId = service.getHomeId();
				try {
					JSONObject config = new JSONObject();
					config.put("from", ControlSource.App.ordinal());
					config.put("fromId", service.getAppIdHex());

					config.put("rogoApiKey", "default");
					config.put("token", token);
					config.put("locationId", homeId);
					config.put("authApiKey", IoTAuthHandler.instance().getAuthApiKey());

					config.put("appKey", AppPref.getPrefUtil().getString("app_key", null));
					config.put("appSecretKey", AppPref.getPrefUtil().getString("app_key_secret", null));
					config.put("partnerId", AppPref.getPrefUtil().getString("app_partner_id", null));

					if(label != null) {
						config.put("deviceLabel", label);
					}
					if(groupId != null) {
						config.put("deviceGroupId", groupId);
					}

					final JSONObject body = new JSONObject();
					body.put("config", config);
					body.put("verifyId", verifyId);
					// The body carries the config together with the verifyId and expireIn 100.
					body.put("expireIn", 100);

					service.dispatchCommand(new CloudConfigGenerateRequest(body.toString()) {
						@Override
						protected void onResponse(String cfgId) {
							// Lower-cased here as well, so the id passed to onSuccess already
							// matches the ack key.
							configId = cfgId.toLowerCase();
							callback.onSuccess(configId);
						}

						@Override
						protected void onError(int errCode, String errMsg) {
							callback.onFailure(errCode, errMsg);
						}
					});
				} catch (Exception e) {

				}
			}

			@Override
			protected void onError(int errCode, String errMsg) {
				callback.onFailure(errCode, errMsg);
			}
		});
	}

	/**
	 * Public so that both the start of a new setup and cancel go through the same cleanup.
	 */
	public void reset() {
		if(ackCallback != null) {
			service.removeAckCallback(ackCallback);
			ackCallback = null;
		}
		deviceUuid = null;
	}

}
