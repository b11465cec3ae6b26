/*
 * Converts a cloud-linked camera device and its linking record into a local DeviceEntity.
 * createDevice dispatches on the linking's provider id and returns null for any other provider.
 * createFptCameraDevice takes element data from the device, or, when it has none, builds it from
 * the product model loaded through AppDao. It then sets fixed addressing, protocol, product and
 * category values, and a partner id from app preferences that defaults to "RG".
 */
package jalvelix;

import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.define.IoTProductId;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTLinking;

public class FptCameraDeviceFactory {

    public static DeviceEntity createDevice(IoTDevice ioTDevice, IoTLinking ioTLinking) {

        // getProviderId must be non-null, since equals is called on it.
        if(ioTLinking.getProviderId().equals("fptcamera")){
            return createFptCameraDevice(ioTDevice, ioTLinking);
        }

        return null;
    }

    public static DeviceEntity createFptCameraDevice(IoTDevice ioTDevice, IoTLinking ioTLinking){

        DeviceEntity device = new DeviceEntity();

        // The model is only needed in the fallback branch below, where it must be non-null because
        // buildElementInfo reads its extra info.
        ProductModel fptCamera = AppDao.getDao().getItem(ProductModel.class, "modelId", IoTProductId.FPTCM3RD0D0101.name());

        // An empty id array is treated like null.
        if(ioTDevice.getElementIds() != null && ioTDevice.getElementIds().length != 0){
            device.setElementIds(ioTDevice.getElementIds());
            device.setElementInfos(ioTDevice.getElementInfos());
        } else {
            // Without element ids the device takes the default element, built from the product.
            DeviceEntity built = DeviceElementUtils.buildElementInfo(new int[]{DeviceElementUtils.defaultElementId}, fptCamera);
            // With id {1} and a product spec holding key 0, element 1 maps to that spec; without
            // key 0 the given id is dropped and ids run 1..n.
            device.setElementIds(built.getElementIds());
            device.setElementInfos(built.getElementInfos());
        }

        // The stored MAC is a fixed hex byte from ByteUtil.byteToHex prefixed to the device's own
        // MAC string.
        device.setMac(ByteUtil.byteToHex((byte) 64) + ioTDevice.getMac());
        device.setLabel(ioTDevice.getLabel());
        device.setLinkId(ioTLinking.getUuid());
        device.setLinkId(ioTLinking.getService());

        device.setFirmVer("");
        device.setFirmCode(0);
        // Fixed addresses 2 and "0002", unlike the 1 and "0001" set by DeviceInfoBuilder.
        device.setSrcAddr(2);
        device.setNwkAddr("0002");
        device.setCdev(CdevConstants.CLOUD_CAMERA);
        device.setPartnerId(AppPref.getPrefUtil().getString("app_partner_id", "RG"));
        device.setProtocolCtl(0xF1);
        device.setProductInfos(new int[]{2, 13, 0});
        device.setProductId(IoTProductId.FPTCM3RD0D0101.name());

        DeviceConfigPayload extra = new DeviceConfigPayload();
        // The unprefixed device MAC is kept as the series number.
        extra.setSeriesNo(ioTDevice.getMac());

        device.setExtraInfo(extra);

        return device;
    }
}
