/*
 * Abstract base with no members that the config payload classes extend.
 */
package jalvelix;

public abstract class ConfigPayload {
}
