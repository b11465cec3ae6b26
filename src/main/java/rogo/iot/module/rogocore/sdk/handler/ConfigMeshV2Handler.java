package rogo.iot.module.rogocore.sdk.handler;

/**
 * The mesh handler as MeshConfigHandlerV2Impl implements it; all its methods are in
 * ConfigMeshHandler.
 */
public interface ConfigMeshV2Handler extends ConfigMeshHandler {
}
