/*
 * Holds a single private int and declares no methods.
 */
package jalvelix;

public class SpareHolder {

    private int reserved;
}
