/*
 * A class with no fields or methods, so its instances carry no data.
 */
package jalvelix;

public class EmptyRecord {
}
