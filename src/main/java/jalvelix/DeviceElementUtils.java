/*
 * Builds a DeviceEntity's element ids and per-element specs from a product's element-info map,
 * then stamps the product's model id. One of three layouts is chosen by whether ids are passed in
 * and whether the map holds key 0.
 */
package jalvelix;

import java.util.HashMap;
import java.util.Objects;

import rogo.iot.module.rogocore.sdk.entity.IoTElementInfo;

public class DeviceElementUtils {

    /**
     * Public, mutable id used by callers that want a single default element, as the camera factory
     * does.
     */
    public static int defaultElementId = 1;
    private static final String tag = "RogoDeviceUtils";

    public static DeviceEntity buildElementInfo(int[] elementIds, ProductModel product) {
        DeviceEntity deviceEntity = new DeviceEntity();
        HashMap<Integer,IoTElementInfo> spec = product.getExtraInfo().getElmInfos();
        // Example: ids {1,2} with spec {0:A} give map {1:A, 2:A}, both sharing the same A. A null
        // spec map throws NullPointerException on either of the first two checks.
        if(elementIds!=null&& Objects.requireNonNull(spec).containsKey(0)){// has 0 -> assign for all element => put device specs to be device elements
            deviceEntity.setElementIds(elementIds);
            IoTElementInfo defaultSpec = spec.get(0);
            HashMap<Integer,IoTElementInfo> map = new HashMap<>();
            for(int eleId:elementIds){
                map.put(eleId,defaultSpec);
            }
            deviceEntity.setElementInfos(map);
        }else if(elementIds==null&&Objects.requireNonNull(spec).containsKey(0)){//device has one element and configure by template
            int[] eleIds=new int[spec.size()];
            for(int i=0;i<eleIds.length;i++ ){
                eleIds[i]=i;//zero-base id
            }
            deviceEntity.setElementIds(eleIds);
            deviceEntity.setElementInfos(spec);
        }else{
            int[] eleIds=new int[spec.size()];
            for(int i=0;i<eleIds.length;i++ ){
                eleIds[i]=i+1;//one-base id
            }
            deviceEntity.setElementIds(eleIds);
            deviceEntity.setElementInfos(spec);
        }
        deviceEntity.setProductId(product.getModelId());

        return deviceEntity;
    }
}
