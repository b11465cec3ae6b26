/*
 * Payload carrying a single label string under the JSON key label.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

public class LabelConfigPayload extends ConfigPayload {

    @SerializedName("label")
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
