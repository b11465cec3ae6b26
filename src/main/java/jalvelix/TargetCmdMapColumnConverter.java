package jalvelix;

/**
 * Column converter for a map of target commands, stored as JSON; offered by AppDao's converter
 * provider.
 */
public class TargetCmdMapColumnConverter extends TargetCmdMapConverter {
}
