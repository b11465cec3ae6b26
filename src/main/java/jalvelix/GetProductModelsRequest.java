package jalvelix;

/**
 * ProductModelListRequest under the name CloudDbDevice uses.
 */
public abstract class GetProductModelsRequest extends ProductModelListRequest {
    public GetProductModelsRequest(boolean isDevelopment) { super(isDevelopment); }
}
