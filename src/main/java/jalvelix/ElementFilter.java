/*
 * Checks given element ids against the ids listed per eid in elementMap. containsAll returns false
 * for null ids or an unknown eid; containsNone returns true in both cases. An empty id array with
 * a known eid makes both true, since the loop never runs: for eid 3 mapped to {1,2},
 * containsAll(3, {1,2}) is true and containsNone(3, {2}) is false.
 */
package jalvelix;

import java.util.HashMap;

import rogo.iot.module.platform.utils.ArrayUtil;

public class ElementFilter extends StateBase {
    private HashMap<Integer, int[]> elementMap;

    public ElementFilter(HashMap<Integer, int[]> elementMap) {
        this.elementMap = elementMap;
    }

    public HashMap<Integer, int[]> getElementMap() {
        return elementMap;
    }

    public void setElementMap(HashMap<Integer, int[]> elementMap) {
        this.elementMap = elementMap;
    }

    public boolean containsAll(int eid, int[] els) {
        if (els == null)
            return false;

        int[] es = elementMap.get(eid);
        if (es == null)
            return false;

        for (int el : els) {
            if (!ArrayUtil.hasIntValue(es, el)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true if there is no el in {@param els} in {@link #elementMap}
     */
    public boolean containsNone(int eid, int[] els) {
        if (els == null)
            return true;

        int[] es = elementMap.get(eid);
        if (es == null)
            return true;

        for (int el : els) {
            if (ArrayUtil.hasIntValue(es, el)) {
                return false;
            }
        }
        return true;
    }

}
