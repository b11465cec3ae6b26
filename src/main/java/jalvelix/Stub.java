/*
 * An empty class with no fields or methods.
 */
package jalvelix;

public class Stub {
}
