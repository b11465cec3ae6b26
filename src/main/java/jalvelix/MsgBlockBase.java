package jalvelix;

/**
 * Common byte array of the block builders and readers.
 */
public abstract class MsgBlockBase {
    /**
     * Readers index this array directly, so it must hold readOffset plus remaining bytes.
     */
    protected byte[] data = new byte[11];
}
