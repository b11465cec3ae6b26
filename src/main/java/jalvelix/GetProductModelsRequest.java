package jalvelix;

/**
 * Gets the product catalogue, or the development catalogue when isDevelopment, for CloudDbDevice.
 */
public abstract class GetProductModelsRequest extends ProductModelListRequest {
    /**
     * All behaviour beyond the flag comes from ProductModelListRequest.
     */
    public GetProductModelsRequest(boolean isDevelopment) { super(isDevelopment); }
}
