/*
 * Handles Zigbee setup through a master device: checking availability, running a pairing window,
 * adding a paired device to the cloud and listing supported product codes. startPairingZigbee
 * sends the pairing command with a typed ack callback whose timeout is the pairing time in seconds
 * times 1000. pairCallback holds the live pairing's callback, and pairingAckId holds the ack id
 * that stopPairingZigbee sends back to end it. Each ack compares pairCallback with its own
 * callback, so a stop or a newer pairing silences older acks. addZigbeeDevice builds a
 * DeviceEntity from the local ProductModel and the setup info before posting it.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.Collection;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.entity.IoTAccessoryUsbDevice;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.define.IoTProductId;
import rogo.iot.module.rogocore.basesdk.radionwk.zigbee.IoTZigbeeDevice;
import rogo.iot.module.rogocore.sdk.callback.GetDeviceAvailableCallback;
import rogo.iot.module.rogocore.sdk.callback.PairZigbeeDeviceCallback;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTPairedZigbeeDevice;
import rogo.iot.module.rogocore.sdk.entity.SetupDeviceInfo;
import rogo.iot.module.rogocore.sdk.handler.ConfigZigbeeHandler;

public class ConfigZigbeeHandlerImpl implements ConfigZigbeeHandler {
    RogoSmartService service;
    private final String logTag = "ConfigZigbeeHandlerImpl";

    /**
     * Set from each onStatus of the pairing ack; it stays 0 until the first status arrives.
     */
    int pairingAckId;
    PairZigbeeDeviceCallback pairCallback;

    public ConfigZigbeeHandlerImpl(RogoSmartService service) {
        this.service = service;
    }

    @Override
    public void checkNetworkAvailable(final GetDeviceAvailableCallback callback) {
        // Only onAck forwards a result, so a status without a reply, such as a timeout, never
        // reaches the callback.
        service.queryIrMode(new TypedAckCallback<StringBytesValue>(5000, 0) {
            @Override
            public void onStatus(int ackId, IoTAckStatus status, int replied) {
            }

            @Override
            public void onAck(StringBytesValue replied) {
                ILogR.D(logTag, "checkNetworkAvailable", replied.getStringValue());
                callback.onDeviceAvailable(replied.getStringValue());
            }
        });
    }

    @Override
    public void cancelCheckNetworkAvailable() {

    }

    @Override
    public void startPairingZigbee(String masterUuid, final int timeout, final int eventsEnabled, final PairZigbeeDeviceCallback callback) {
        pairCallback = callback;
        // timeout is widened to long before the multiply, so 60 seconds becomes 60000 without any
        // int overflow.
        if(service.sendIrCommand(masterUuid, 3, timeout, eventsEnabled, new TypedAckCallback<StateBase>((long) (timeout) * 1000, 0) {
            @Override
            public void onStatus(int ackId, IoTAckStatus status, int replied) {
                ILogR.D(logTag, "onStatus", status);
                ConfigZigbeeHandlerImpl.this.pairingAckId = ackId;

                // A timeout clears pairCallback only while it still belongs to this pairing, so it
                // cannot end a newer one.
                if(status == IoTAckStatus.Timeout && pairCallback == callback) {
                    pairCallback = null;
                }
            }

            @Override
            public void onAck(StateBase replied) {
                // Drops events that arrive after a stop, a timeout, an earlier delivered device or
                // a newer pairing, so at most one device is reported for each pairing.
                if(pairCallback != callback) {
                    return;
                }
                pairCallback = null;

                // A named entry is matched to a ProductModel through its address, and that model
                // may be null. An unknown Zigbee device is reported by its IEEE address in hex.
                // Any other reply is dropped after the pairing is cleared.
                if(replied instanceof NameAddressEntry) {
                    final NameAddressEntry pairingState = (NameAddressEntry) replied;

                    ProductModel model = AppDao.getDao().getItem(ProductModel.class, "modelId", pairingState.getAddress());
                    ILogR.D(logTag, "ZIGBEE_NEW_DEVICE_PRODUCT_PAIRED: ", pairingState.getAddress(), pairingState.getChannel(),
                            new GsonJsonUtil().toJson(model));

                    callback.onPairedDevice(new IoTPairedZigbeeDevice(pairingState.getName(), model, pairingState.getChannel()));

                } else if(replied instanceof ZigbeeDeviceHolder) {
                    IoTZigbeeDevice device = ((ZigbeeDeviceHolder) replied).getDevice();
                    callback.onPairedUnknownDevice(ByteUtil.bytesToHex(device.getIeeeAddr()), device.getName(), device.getManufacturer());
                }
            }
        })) {
        }
    }

    @Override
    public void stopPairingZigbee(String masterUuid) {
        // Clearing first makes any late ack from this pairing return early.
        pairCallback = null;
        service.sendDeviceCommand(pairingAckId, masterUuid);
    }

    @Override
    public void addZigbeeDevice(String masterUuid, SetupDeviceInfo setupDevice, final SuccessStatusCallback callback) {
        ILogR.D(logTag, "addZigbeeDevice", masterUuid, new GsonJsonUtil().toJson(setupDevice));

        // No model for the product id fails the add, as addUsbDongleZigbeeDevice does.
        ProductModel model = AppDao.getDao().getItem(ProductModel.class, "modelId", setupDevice.getProductId());
        if (model == null) {
            callback.onFailure(-1, "not found model");
            return;
        }
        DeviceEntity device = new DeviceEntity(setupDevice.getMac());
        device.setRootUuid(masterUuid);
        device.setProductId(model.getModelId());
        device.setGroupId(setupDevice.getGroupId());
        device.setLabel(setupDevice.getLabel());
        device.setFeatures(model.getAttrs());
        device.setLocationId(service.getHomeId());
        device.setPartnerId(AppPref.getPrefUtil().getString("app_partner_id", "RG"));
        device.setProtocolCtl(model.getProtocol());

        IoTProductId productCode = device.getProductCode();

        int devMfg = model.getManufacturer();
        int devType = model.getDevType();
        int devSubType = model.getDevSubType();

        // For these two product codes the subtype comes from the setup info instead of the model.
        if(productCode == IoTProductId.DQMTZB01000101 || productCode == IoTProductId.DQMTZB01000102) {
            devSubType = setupDevice.getDeviceSubType();
        }
        device.setProductInfos(new int[]{devMfg, devType, devSubType});

        DeviceConfigPayload devicePayload = new DeviceConfigPayload();
        devicePayload.setEventSupport(model.getEventAttrs());

        device.setSrcAddr(setupDevice.getNwkAddr());
        // The network address is kept both as the raw value and as a hex string.
        device.setNwkAddr(ByteUtil.getShortHex(setupDevice.getNwkAddr()));
        device.setCdev(CdevConstants.ZIGBEE);

        // Element ids and infos are taken from an entity built from the model alone.
        DeviceEntity built = DeviceElementUtils.buildElementInfo(null, model);
        device.setElementIds(built.getElementIds());
        device.setElementInfos(built.getElementInfos());

        device.setExtraInfo(devicePayload);

        service.addDeviceToCloud(device, 0, new RequestCallback<DeviceEntity>() {
            @Override
            public void onSuccess(DeviceEntity added) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    @Override
    public Collection<Integer> getListIotProductSupport(String masterUuid) {
        IoTDevice device;
        Collection<Integer> products = new ArrayList<>();

        device = AppDao.getDao().getItem(DeviceEntity.class, "uuid", masterUuid);
        if(device != null) {
            // Only DQASUB01000101 yields a list, with seven entries; any other product or an
            // unknown master uuid gives an empty list.
            switch (device.getProductCode()) {
                case DQASUB01000101:
                    products.add(21);
                    products.add(31);
                    products.add(33);

                    products.add(3);
                    products.add(4);
                    products.add(19);
                    products.add(6);
                    break;
            }
        }

        return products;
    }

    @Override
    public void addUsbDongleZigbeeDevice(String masterUuid, IoTAccessoryUsbDevice accessoryDevice, SuccessStatusCallback callback) {
        DeviceEntity master = AppDao.getDao().getItem(DeviceEntity.class, "uuid", masterUuid);

        ProductModel model = AppDao.getDao().getItem(ProductModel.class, "modelId", accessoryDevice.getProductId());

        // A missing master or model reports failure -1.
        if(master == null || model == null) {
            callback.onFailure(-1, "not found model or host device");
        }
    }

}
