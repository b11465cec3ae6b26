package jalvelix;

/**
 * Typed reply of an ack that carries no data.
 */
public class AckMessage extends StateBase {
}
