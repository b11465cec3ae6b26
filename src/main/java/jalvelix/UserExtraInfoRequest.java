package jalvelix;

public abstract class UserExtraInfoRequest extends GetRequest {

    @Override
    protected String buildUrl(String appKey, String userId, String from, String to) {
        return String.format(UrlConstants.baseUrl + "user/extrainfo?key=%s", appKey);
    }

    @Override
    protected void onResult(String result) {

        // The response is handed to onUserExtraInfo directly, not through handleResponse.
        CloudBindingEntity entity = new GsonJsonUtil().fromJson(result, CloudBindingEntity.class);
        onUserExtraInfo(entity);

    }

    protected abstract void onUserExtraInfo(CloudBindingEntity entity);
}
