package jalvelix;

public abstract class ScheduleAddRequest extends GenericResponsePostRequest<SmartSchedule> {
    public ScheduleAddRequest(String outputStateTag) {
        super(outputStateTag);
    }

    /**
     * The host is passed as the key, with the token parameters appended. The reply is parsed as
     * the created SmartSchedule.
     */
    @Override
    protected String buildUrl(String host, String xapi, String phoneId, String token) {
        return String.format(UrlConstants.baseUrl + "schedule/add?key=%s", host)
                + UrlConstants.buildParams(token, xapi, phoneId);
    }

    @Override
    protected void onResult(String jsonString) {
        handleResponse(new GsonJsonUtil().fromJson(jsonString, SmartSchedule.class));
    }
}
