/*
 * Shared string constants for key names, plus arrays that list two to four of those names in a
 * fixed order. Each array reuses a single-key constant where one exists and adds literal names
 * such as "key", "elm" or "sortId" otherwise. The array fields are final, but their elements are
 * not, so a write to any element is seen by every user of that array.
 */
package jalvelix;

public class KeyNames {
    public static final String KEY_UUID = "uuid";
    public static final String KEY_ROOT_UUID = "rootUuid";
    public static final String KEY_MAC = "mac";
    /**
     * KEY_DEV_ID ("devId") and KEY_DEVICE_ID ("deviceId") are distinct strings and do not match
     * each other as keys.
     */
    public static final String KEY_DEV_ID = "devId";
    public static final String KEY_TARGET_ID = "targetId";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_OWNER_ID = "ownerId";
    public static final String KEY_EID = "eid";
    public static final String KEY_RID = "rid";
    public static final String KEY_SMART_ID = "smartId";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SMID = "smid";
    public static final String KEY_TIME_SYNC = "timeSync";
    /**
     * KEY_LOCATION_ID ("locationId") and KEY_LOC_ID ("locId") are likewise two different keys.
     */
    public static final String KEY_LOCATION_ID = "locationId";
    public static final String KEY_LOC_ID = "locId";
    public static final String KEY_GROUP_ID = "groupId";
    public static final String KEY_PRODUCT_ID = "productId";
    public static final String KEY_LABEL = "label";
    public static final String KEY_MODEL_ID = "modelId";

    /**
     * Order within each array is its only structure, so index 0 is always the first name listed.
     */
    public static final String[] UUID_KEY_PAIR = new String[]{
            KEY_UUID,
            "key"
    };

    public static final String[] MFR_TYPE_PAIR = new String[]{
            "mfr",
            KEY_TYPE
    };

    public static final String[] DEV_SORT_PAIR = new String[]{
            KEY_DEV_ID,
            "sortId"
    };

    public static final String[] EID_ELM_PAIR = new String[]{
            KEY_EID,
            "elm"
    };

    public static final String[] ENTITY_PAIR = new String[]{
            "entityId",
            "entity"
    };

    /**
     * The only four-name array; SMART_DEV_ELM is the only three-name one, and every other array
     * holds two names.
     */
    public static final String[] DEV_ELM_ATTR_CP = new String[]{
            KEY_DEV_ID,
            "elm",
            "attr",
            "cp"
    };

    public static final String[] GROUP_DEVICE_PAIR = new String[]{
            KEY_GROUP_ID,
            KEY_DEVICE_ID
    };

    public static final String[] TYPE_LOCATION_PAIR = new String[]{
            KEY_TYPE,
            KEY_LOCATION_ID
    };

    /**
     * Same as TYPE_LOCATION_PAIR except that the second name is "locId" rather than "locationId".
     */
    public static final String[] TYPE_LOC_PAIR = new String[]{
            KEY_TYPE,
            KEY_LOC_ID
    };

    public static final String[] SMART_PRIMARY_PAIR = new String[]{
            KEY_SMART_ID,
            "primary"
    };

    public static final String[] SMART_DEV_ELM = new String[]{
            KEY_SMART_ID,
            KEY_DEV_ID,
            "elm"
    };

    public static final String[] SMART_DEV_PAIR = new String[]{
            KEY_SMART_ID,
            KEY_DEV_ID
    };

    public static final String[] SMART_TYPE_PAIR = new String[]{
            KEY_SMART_ID,
            KEY_TYPE
    };

    public static final String[] OWNER_TYPE_PAIR = new String[]{
            KEY_OWNER_ID,
            KEY_TYPE
    };

    public static final String[] SMART_TARGET_PAIR = new String[]{
            KEY_SMART_ID,
            KEY_TARGET_ID
    };
}
