/*
 * Gson-mapped set of commands for one smart, keyed by smid, with a map from an integer key to an
 * int array under cmds.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class SmartCmdSet {

    @SerializedName("smid")
    private int smartId;

    @SerializedName("cmds")
    private HashMap<Integer, int[]> commands;

    /**
     * With this constructor and the one-argument one, commands stays null until setCommands is
     * called.
     */
    public SmartCmdSet(){
    }

    public SmartCmdSet(int smartId) {
        this.smartId = smartId;
    }

    public SmartCmdSet(int smartId, HashMap<Integer, int[]> commands) {
        this.smartId = smartId;
        this.commands = commands;
    }

    public int getSmartId() {
        return smartId;
    }

    public void setSmartId(int smartId) {
        this.smartId = smartId;
    }

    public HashMap<Integer, int[]> getCommands() {
        return commands;
    }

    public void setCommands(HashMap<Integer, int[]> commands) {
        this.commands = commands;
    }
}
