/*
 * Payload subtype that declares nothing beyond ConfigPayload.
 */
package jalvelix;

public class DefaultConfigPayload extends ConfigPayload {
}
