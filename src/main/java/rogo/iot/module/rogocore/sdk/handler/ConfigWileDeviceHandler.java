package rogo.iot.module.rogocore.sdk.handler;

import jalvelix.DeviceEntity;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.rogocore.sdk.callback.DiscoveryIoTWileCallback;
import rogo.iot.module.rogocore.sdk.callback.SetupDeviceWileCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTBleScanned;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTWileScanned;
import rogo.iot.module.rogocore.sdk.entity.SetupDeviceInfo;

/**
 * Interface of Configure device handler.
 *
 */
public interface ConfigWileDeviceHandler {
	/**
	 * Start discovery a wile device .
	 *
	 * @param callback
	 *            callback Result of discovery wile device.
	 */
	void discoveryWileDevice(DiscoveryIoTWileCallback callback);

	/**
	 * Stop discovery of wile devices.
	 */
	void stopDiscovery();

	/**
	 * Start configure a discovered wile device.
	 *
	 * @param deviceInfo
	 *            setup information of the device.
	 * @param callback
	 *            Result of configure device.
	 */
	void startSetupWileDevice(SetupDeviceInfo deviceInfo,
			SetupDeviceWileCallback callback);

	/**
	 * Identify a wile device.
	 *
	 * @param deviceInfo
	 *            the scanned wile device.
	 * @param callback
	 *            Result of identify device.
	 */
	void identifyDevice(IoTWileScanned deviceInfo, SuccessStatus callback);


	/**
	 * Set wifi password
	 *
	 * @param method
	 *            the method
	 * @param ssid
	 *            the SSID for wifi
	 * @param password
	 *            the wifi password
	 * @param needIdentify
	 *            whether or not the device needs to be identified.
	 */
	void setWifiPwd(int method, String ssid, String password, boolean needIdentify);

	/**
	 * Set wifi password
	 *
	 * @param method
	 *            the method
	 * @param ssid
	 *            the SSID for wifi
	 * @param password
	 *            the wifi password
	 */
	void setWifiPwd(int method, String ssid, String password);

	/**
	 * Tell device that finish configure progress.
	 */
	void finishConfigDevice(String device_json, String device_name);

	/**
	 * Tell device that cancel configure progress.
	 */
	void cancelSetupWileDevice();

	/**
	 * Starts an over-the-air update for a device given as a DeviceEntity, not as a scanned wile
	 * device or setup info, so it can target a device that is already configured. The outcome is
	 * reported only through the SuccessStatus callback. Unlike setWifiPwd and finishConfigDevice,
	 * which return nothing to the caller, this call has its own callback, so callers should wait
	 * on it rather than assume the update began.
	 */
	void startOTAProgress(DeviceEntity device, SuccessStatus callback);

	void setupWileDevice(IoTBleScanned scanned, SetupDeviceWileCallback callback);

	void completeAddDevice(String name, String groupId, int type, RequestCallback<IoTDevice> callback);

	void scanWifi();

	void closeConnection();
}
