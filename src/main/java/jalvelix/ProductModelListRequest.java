/*
 * Lists product models with a GET. The flag given at construction chooses between the development
 * list and the regular list. The reply is parsed with Gson into an ArrayList, handed on as a
 * Collection.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;

import rogo.iot.module.platform.ILogR;

public abstract class ProductModelListRequest extends GenericResponseGetRequest<Collection<ProductModel>> {
    private final String logTag = "ApiGetProductModelList";
    /**
     * Read on each buildUrl call, so true selects projectproduct/list/development and false
     * selects projectproduct/list. The field is package-private, so code in jalvelix can change it
     * after construction.
     */
    boolean isDevelopment;

    public ProductModelListRequest(boolean isDevelopment) {
        ILogR.D(logTag, "ApiGetProductModelList:isListProductDevelopment", isDevelopment);
        this.isDevelopment = isDevelopment;

    }

    @Override
    protected void onResult(String result) {
        // The TypeToken names the concrete ArrayList<ProductModel>, which Gson can build and which
        // fits the declared Collection<ProductModel>.
        Collection<ProductModel> productModels
                = new GsonJsonUtil().fromJson(result, (new TypeToken<ArrayList<ProductModel>>(){}).getType());

        handleResponse(productModels);
    }

    /**
     * rogoApiKey is passed to format, but neither pattern has a placeholder. No key and no shared
     * parameters end up in the URL.
     */
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        if (isDevelopment) {
            return String.format(UrlConstants.baseUrl + "projectproduct/list/development", rogoApiKey);
        } else {
            return String.format(UrlConstants.baseUrl + "projectproduct/list", rogoApiKey);
        }
    }
}
