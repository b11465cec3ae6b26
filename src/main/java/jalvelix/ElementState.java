/*
 * A stored element state block keyed by element id, extending IoTElmStateBlock with the element id
 * and a location id, and registered in table RogoElementState with version 4 and allowUpdate =
 * false.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.platform.dao.DaoField;
import rogo.iot.module.platform.dao.DaoPrimary;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.entity.IoTElmStateBlock;

@DaoEntity(tableName = "RogoElementState", version = 4, allowUpdate = false)
public class ElementState extends IoTElmStateBlock {

    @SerializedName("eid")
    @DaoField("eid")
    @DaoPrimary
    private int elementId;

    @SerializedName("locId")
    @DaoField("locId")
    private String locationId;

    public ElementState(){
        super();
    }

    public ElementState(int elementId, int elementType, int stateLength) {
        // The base constructor's first argument is the short hex of elementId followed by that of
        // elementType.
        super(ByteUtil.getShortHex(elementId) + ByteUtil.getShortHex(elementType), elementType, stateLength);
        this.elementId = elementId;
    }

    /**
     * Overwrites elementId and the base sid, elm, type and states from block; locationId is left
     * as it was.
     */
    public void copyFrom(int elementId, IoTElmStateBlock block){
        this.elementId = elementId;
        this.setSid(block.getSid());
        this.setElm(block.getElm());
        this.setType(block.getType());
        this.setStates(block.getStates());
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }
}
