/*
 * Holds the cloud endpoint path templates that request classes append to baseUrl and fill with
 * String.format, plus buildParams for the optional trailing query. Placeholders are filled in
 * order: path segments first, then the key, then trailing query values. Each %d slot needs an
 * integer argument, or format throws IllegalFormatConversionException. baseUrl must be set before
 * any request builds its URL.
 */
package jalvelix;

public class UrlConstants {

    private static final String CLOUD_URL_NAME = "CloudUrl";
    /**
     * Null until assigned; if it is still null when a URL is built, string concatenation puts the
     * text null at the front of the URL. Request classes concatenate it into the format pattern,
     * so any % in it would be read as a placeholder.
     */
    public static String baseUrl;
    public static String alternateUrl;
    /**
     * query suffix, format: &fromid=...&endpoint=...&partner=...
     */
    public static final String PARAMS_SUFFIX = "&fromid=%s&endpoint=%s&partner=%s";

    /**
     * Has no leading ? or &: each path supplies the ? itself, and any extra query values after the
     * key start with &.
     */
    private static final String KEY_QUERY = "key=%s";

    public static final String LOCATION_GET = "location/get?" + KEY_QUERY;

    public static final String LOCATION_ADD = "location/add?" + KEY_QUERY;

    public static final String LOCATION_DELETE = "location/delete?" + KEY_QUERY;

    public static final String LOCATION_UPDATE = "location/update?" + KEY_QUERY;

    public static final String LOCATION_GET_BY_ID = "location/get/%s?" + KEY_QUERY;

    /**
     * The option slot needs an int; for example key K and option 1 give
     * location/getmeshaddr?key=K&option=1.
     */
    public static final String LOCATION_GET_MESH_ADDR = "location/getmeshaddr?" + KEY_QUERY + "&option=%d";

    /**
     * The key comes before the location id here, because its placeholder comes first.
     */
    public static final String DEVICE_GET_BY_LOCATION = "device/get?" + KEY_QUERY + "&locationId=%s";
    public static final String DEVICE_GET = "device/get?" + KEY_QUERY;

    /**
     * Arguments go device id, key, then an integer type; for example d1, K, 2 give
     * device/get/d1?key=K&type=2.
     */
    public static final String DEVICE_GET_BY_ID = "device/get/%s?" + KEY_QUERY + "&type=%d";

    public static final String DEVICE_ADD = "device/add?" + KEY_QUERY + "&option=%d";

    public static final String DEVICE_ADD_IR = "device/addir?" + KEY_QUERY;

    public static final String DEVICE_UPDATE = "device/update?" + KEY_QUERY;

    public static final String DEVICE_DELETE = "device/delete?" + KEY_QUERY;

    /**
     * The %s is glued to add with no slash, so the argument ir yields the same path as
     * DEVICE_ADD_IR.
     */
    public static final String DEVICE_ADD_TYPED = "device/add%s?" + KEY_QUERY;

    public static final String GROUP_ADD = "group/add?" + KEY_QUERY;
    public static final String GROUP_UPDATE = "group/update?" + KEY_QUERY;
    public static final String GROUP_DELETE = "group/delete?" + KEY_QUERY;
    public static final String GROUP_GET = "group/get?" + KEY_QUERY;
    public static final String GROUP_GET_BY_ID = "group/get/%s?" + KEY_QUERY;



    public static final String SCHEDULE_GET_BY_ID = "schedule/get/%s?" + KEY_QUERY;

    public static final String SCHEDULE_GET_ALL = "schedule/getAll?" + KEY_QUERY;

    public static final String SCHEDULE_ADD = "schedule/add?" + KEY_QUERY;

    public static final String SCHEDULE_UPDATE = "schedule/update?" + KEY_QUERY;

    public static final String SCHEDULE_DELETE = "schedule/delete?" + KEY_QUERY;

    /**
     * Two integers, then a string appended straight after the second; for example 1, 2, x, K give
     * irremote/getinfo/1/2x?key=K.
     */
    public static final String IR_REMOTE_INFO = "irremote/getinfo/%d/%d%s?" + KEY_QUERY;

    /**
     * Three integer path segments come before the key.
     */
    public static final String IR_REMOTE_DEFAULT = "irremote/getdefault/%d/%d/%d?" + KEY_QUERY;

    public static final String IR_REMOTE_GET = "irremote/get/%s?" + KEY_QUERY;

    public static final String IR_REMOTE_GET_ALL = "irremote/getall?" + KEY_QUERY;

    public static final String IR_REMOTE_ADD = "irremote/add?" + KEY_QUERY;

    public static final String IR_REMOTE_UPDATE = "irremote/update?" + KEY_QUERY;

    public static final String IR_REMOTE_DELETE = "irremote/delete?" + KEY_QUERY;

    public static final String SENSOR_LOG_GET = "sensorlog/%s?" + KEY_QUERY;

    public static final String SENSOR_LOG_UPDATE = "sensorlog/update?" + KEY_QUERY;

    /**
     * Same template as SENSOR_LOG_GET, so both give identical URLs for the same arguments.
     */
    public static final String SENSOR_LOG_GET_SECONDARY = "sensorlog/%s?" + KEY_QUERY;

    public static final String CLOUD_CONFIG_GENERATE = "cloudconfig/generate?" + KEY_QUERY;

    /**
     * Has no query string and so no key to fill; the two projectproduct paths below are the same.
     */
    public static final String CLOUD_CONFIG_GET = "cloudconfig/get";

    public static final String CLOUD_CONFIG_REMOVE = "cloudconfig/remove?" + KEY_QUERY;

    public static final String MESSAGE_SEND = "message/send?" + KEY_QUERY;

    public static final String AUTHEN_TOKEN_CUSTOM = "authen/token/custom?" + KEY_QUERY;

    public static final String USER_EXTRA_INFO = "user/extrainfo?" + KEY_QUERY;

    public static final String USER_EXTRA_INFO_UPDATE = "user/extrainfo/update?" + KEY_QUERY;

    public static final String USER_EXTRA_INFO_REMOVE = "user/extrainfo/remove?" + KEY_QUERY;

    /**
     * The from slot is an integer, filled after the key.
     */
    public static final String AUTHEN_RENEW_TOKEN = "authen/user/renewtoken?" + KEY_QUERY + "&from=%d";

    public static final String USER_EXTRA_INFO_BY_ID = "user/extrainfo/%s?" + KEY_QUERY;

    /**
     * Takes two path segments, the key and two integers; StateUpdateApi passes 0 for both
     * integers.
     */
    public static final String STATE_UPDATE = "state/update/%s/%s?" + KEY_QUERY + "&type=%d&event=%d";

    /**
     * Filled as owner id, state name, then key, the order StateGetByOwnerApi passes them.
     */
    public static final String STATE_GET_PAIR = "state/get/%s/%s?" + KEY_QUERY;

    public static final String STATE_GET = "state/get/%s?" + KEY_QUERY;

    public static final String GROUP_MEMBER_GET_BY_ID = "groupmember/get/%s?" + KEY_QUERY;

    public static final String GROUP_MEMBER_GET = "groupmember/get?" + KEY_QUERY;

    public static final String GROUP_MEMBER_GET_BY_GROUP = "groupmember/getbygroup/%s?" + KEY_QUERY;

    public static final String GROUP_MEMBER_UPDATE = "groupmember/update?" + KEY_QUERY;

    public static final String GROUP_MEMBER_DELETE = "groupmember/delete?" + KEY_QUERY;

    public static final String SMART_GET_BY_ID = "smart/get/%s?" + KEY_QUERY;

    public static final String SMART_GET_ALL = "smart/get?" + KEY_QUERY;

    public static final String SMART_GET_BY_GROUP = "smart/getbygroup/%s?" + KEY_QUERY;

    public static final String SMART_ADD = "smart/add?" + KEY_QUERY;

    public static final String SMART_UPDATE = "smart/update?" + KEY_QUERY;

    public static final String SMART_UPDATE_SCHEDULE = "smart/update/schedule?" + KEY_QUERY;

    public static final String SMART_DELETE = "smart/delete?" + KEY_QUERY;

    public static final String SMART_CMD_ADD = "smartcmd/add?" + KEY_QUERY;

    public static final String SMART_CMD_UPDATE = "smartcmd/update?" + KEY_QUERY;

    public static final String SMART_CMD_DELETE = "smartcmd/delete?" + KEY_QUERY;

    public static final String SMART_CMD_GET_BY_ID = "smartcmd/get/%s?" + KEY_QUERY;

    public static final String SMART_CMD_GET_ALL = "smartcmd/get?" + KEY_QUERY;

    public static final String SMART_CMD_GET_BY_OWNER = "smartcmd/getbyowner/%s?" + KEY_QUERY;

    public static final String SMART_TRIGGER_GET_BY_ID = "smarttrigger/get/%s?" + KEY_QUERY;

    public static final String SMART_TRIGGER_GET_ALL = "smarttrigger/get?" + KEY_QUERY;

    public static final String SMART_TRIGGER_GET_BY_DEVICE = "smarttrigger/getbydevice/%s?" + KEY_QUERY;

    public static final String SMART_TRIGGER_ADD = "smarttrigger/add?" + KEY_QUERY;

    public static final String SMART_TRIGGER_UPDATE = "smarttrigger/update?" + KEY_QUERY;

    public static final String SMART_TRIGGER_DELETE = "smarttrigger/delete?" + KEY_QUERY;

    public static final String SYNC_INFO_RECHECK = "syncinfo/recheck?" + KEY_QUERY;

    public static final String SYNC_INFO_GET = "syncinfo/get?" + KEY_QUERY;

    public static final String PRODUCT_GET = "product/get?" + KEY_QUERY;

    public static final String PRODUCT_LIST = "product/get/list?" + KEY_QUERY;

    public static final String MODEL_GET = "model/get?" + KEY_QUERY;

    public static final String PROJECT_PRODUCT_LIST = "projectproduct/list";

    public static final String PROJECT_PRODUCT_LIST_DEV = "projectproduct/list/development";

    public static final String NOTIFICATION_PUSH = "notification/firebase/push?" + KEY_QUERY;

    public static final String LINKING_ADD_OAUTH = "linking/add/oauth/authcode?" + KEY_QUERY;

    public static final String LINKING_DELETE = "linking/delete?" + KEY_QUERY;

    public static final String LINKING_REFRESH_TOKEN = "linking/refreshtoken/%s?" + KEY_QUERY;

    public static final String LINKING_GET = "linking/get?" + KEY_QUERY;

    public static final String ASSISTANT_REQUEST_SYNC = "assistant/requestsync?" + KEY_QUERY;

    public static final String LINKING_SPOTIFY_SYNC = "linking/spotify/sync-credentials?" + KEY_QUERY;

    /**
     * Absolute URLs that do not build on baseUrl; the three homegraph ones carry no key query.
     */
    public static final String HOMEGRAPH_REPORT_STATE_URL = "https://homegraph.googleapis.com/v1/devices:reportStateAndNotification";

    public static final String HOMEGRAPH_REQUEST_SYNC_URL = "https://homegraph.googleapis.com/v1/devices:requestSync";

    public static final String HOMEGRAPH_AGENT_USER_URL = "https://homegraph.googleapis.com/v1/agentUsers/%s";

    /**
     * Also absolute but, unlike the homegraph URLs, they end in a key query to fill.
     */
    public static final String VOICE_HOMEGRAPH_URL = "https://voice.iotcloud.example/ga/homegraph?" + KEY_QUERY;

    public static final String VOICE_HOMEGRAPH_STAGING_URL = "https://staging.voice.iotcloud.example/ga/homegraph?" + KEY_QUERY;

    /**
     * Carries its own from query and no key, so it takes a single string argument;
     * CLOUD_CONFIG_OTA_PATH below likewise takes only the path value.
     */
    public static final String CLOUD_CONFIG_VERSION_NAME_PATH = "cloudconfig/getVerLatestName?from=%s";

    public static final String CLOUD_CONFIG_OTA_PATH = "cloudconfig/ota?from=device&path=%s";

    /**
     * A bare host name with no scheme or path.
     */
    public static final String DEVICE_HOST = "device.iotcloud.example";

    /**
     * Returns the suffix only when all three values are non-null, and an empty string otherwise;
     * for example a, b, c give &fromid=a&endpoint=b&partner=c. Request classes pass appId,
     * mqttEndpoint and partnerId in that order, so appId lands in fromid.
     */
    public static String buildParams(String fromid, String endpoint, String partner) {
        return ((fromid != null && endpoint != null && partner != null) ? String.format(PARAMS_SUFFIX, fromid, endpoint, partner) : "");
    }
}
