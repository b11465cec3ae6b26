/*
 * Base of the state value types, holding one boolean flag that is false unless the constructor
 * sets it.
 */
package jalvelix;

public abstract class StateBase {
    private boolean flag;

    public StateBase() {
    }

    public StateBase(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
