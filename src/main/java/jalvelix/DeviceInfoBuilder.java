/*
 * Turns a device's specs into a DeviceEntity with a single element, id 1, whose info is built from
 * the spec features. Label, MAC, protocol, firmware and product fields are copied across, and
 * fixed local addresses 1 and "0001" are set. The extra info gets the result of
 * MeshKeyInfo.generateNewBleMesh and an empty event-support list.
 */
package jalvelix;

import java.util.HashMap;

import rogo.iot.module.platform.utils.StringUtil;
import rogo.iot.module.rogocore.basesdk.entity.IoTDeviceSpecs;
import rogo.iot.module.rogocore.basesdk.radionwk.mesh.MeshKeyInfo;
import rogo.iot.module.rogocore.sdk.entity.IoTElementInfo;

/**
 * @Description: Device Info Builder
 */
public class DeviceInfoBuilder {
    public static DeviceEntity createDeviceInfo(IoTDeviceSpecs specs) {
        DeviceEntity devEntity = new DeviceEntity();
        devEntity.setSrcAddr(1);
        devEntity.setNwkAddr("0001");

        HashMap<Integer, IoTElementInfo> map = new HashMap<>();
        map.put(1, new IoTElementInfo(specs.getFeatures()));
        devEntity.setElementIds(new int[]{1});
        devEntity.setElementInfos(map);
        devEntity.setLabel(specs.getDefaultLabel());
        devEntity.setMac(specs.getMac());
        devEntity.setFeatures(specs.getFeatures());

        devEntity.setProtocolCtl(specs.getProtocol());
        devEntity.setFirmCode(specs.getFwCode());
        // The version string is derived from the same numeric firmware code stored above, so the
        // two fields agree.
        devEntity.setFirmVer(StringUtil.getStringFirmVer(specs.getFwCode()));
        devEntity.setProductId(specs.getProductId());
        // Product infos hold manufacturer, device type and sub-type, in that order.
        devEntity.setProductInfos(new int[]{specs.getManufacturer(),
                specs.getDeviceType(), specs.getSubDeviceType()});

        DeviceConfigPayload extraInfo = new DeviceConfigPayload();
        extraInfo.setBleMesh(MeshKeyInfo.generateNewBleMesh());
        devEntity.setExtraInfo(extraInfo);
        // Set through the getter after setExtraInfo, so it applies to the payload now held by the
        // entity.
        devEntity.getExtraInfo().setEventSupport(new int[0]);
        return devEntity;
    }
}
