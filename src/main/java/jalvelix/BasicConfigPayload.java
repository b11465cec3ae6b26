/*
 * Config payload subtype that adds nothing to ConfigPayload.
 */
package jalvelix;

public class BasicConfigPayload extends ConfigPayload {
}
