/*
 * Wraps one MeshKeyInfo under the JSON key bleMesh; the no-arg constructor leaves it null until
 * setBleMesh or deserialization fills it.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import rogo.iot.module.rogocore.basesdk.radionwk.mesh.MeshKeyInfo;

public class MeshConfigPayload extends ConfigPayload {

    @SerializedName(value = "bleMesh")
    private MeshKeyInfo bleMesh;

    public MeshConfigPayload() {
    }

    public MeshConfigPayload(MeshKeyInfo bleMesh) {
        this.bleMesh = bleMesh;
    }

    public MeshKeyInfo getBleMesh() {
        return bleMesh;
    }

    public void setBleMesh(MeshKeyInfo bleMesh) {
        this.bleMesh = bleMesh;
    }
}
