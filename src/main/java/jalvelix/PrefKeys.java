/*
 * Holds the string constants under which preference values are stored, grouped into provisioning
 * keys, internal keys and store names.
 */
package jalvelix;

/**
 * Define preference keys for app provision and internal use.
 */
public class PrefKeys {
    /*App provision keys*/
    public final static String apiUrlKey = "api_url";
    /**
     * AppPref.getAuthPartnerId reads this only as a fallback when authPartnerIdKey holds nothing.
     */
    public final static String appPartnerIdKey = "app_partner_id";
    /**
     * This and appKeySecretKey hold the pair written by setAppKey. clearAppInfo writes null to
     * both, and also to apiUrlKey, which holds the JSON list of API endpoints.
     */
    public final static String appKeyKey = "app_key";
    public final static String appKeySecretKey = "app_key_secret";
    /**
     * Holds the JSON form of AuthUserInfo written by fetchAppInfo and parsed back in init.
     */
    public final static String appInfoInUseKey = "app_info_in_use";


    /*Internal use keys*/
    public final static String lastAnnounceImOnlineKey = "last_announce_im_online";
    public final static String syncModelTimeKey = "sync_model_time";
    public final static String syncInfoLastSyncKey = "syncinfo_lastsync";
    public final static String modelVersionKey = "model_version";
    public final static String dbShaVersionKey = "db_sha_version";
    public final static String dbStaVersionKey ="db_sta_version";
    public final static String dbIrdVersionKey="db_ird_version";
    public final static String dbRulVersionKey="db_rul_version";
    public final static String dbCmdVersionKey="db_cmd_version";
    public final static String dbSmaVersionKey="db_sma_version";
    public final static String dbDevVersionKey="db_dev_version";
    public final static String dbGprVersionKey="db_gpr_version";
    public final static String dbLocVersionKey="db_loc_version";
    public final static String dbProVersionKey="db_pro_version";
    public final static String serviceStartKey="service_start";
    public final static String lastRequestDongleKey = "last_request_dongle";
    public final static String databaseVersionKey = "database_version";
    public final static String gatewayIdKey = "gateway_id";
    public final static String homegrapTokenKey = "homegrap_token";
    public final static String blemeshSeqKey = "blemesh_seq";
    public final static String blemeshIvKey = "blemesh_iv";
    public final static String appLocationIdKey = "app_location_id";
    public final static String authUserIdKey = "auth_user_id";
    public final static String authUserInfoKey = "auth_user_info";
    /**
     * The preferred partner id key. setAuthPartnerId writes it only for non-null ids, and
     * clearAuthPartnerId removes it.
     */
    public final static String authPartnerIdKey = "auth_partner_id";
    public final static String authRogoApiKeyKey = "auth_rogo_api_key";
    public final static String authGoogleApiKeyKey = "auth_google_api_key";
    public final static String authTokenRefreshFailureKey = "auth_token_refresh_failure";


    public final static String authTokenKey = "auth_token";


    /**
     * Set false by a successful bindService and true by clearAppInfo.
     */
    public final static String appRequireInitKey ="app_require_init";
    /**
     * Read and written by isAuthUpgrade and setAuthUpgrade, with false when absent.
     */
    public final static String appAuthUpgradeKey ="app_auth_upgrade";
    public final static String homegrapTokenOldKey ="homegrap_token_old";
    public final static String agreePolicyKey = "agree_policy";
    public final static String appIdByTimeKey = "appid_by_time";
    public final static String userExtraKey = "userextra";
    public final static String zbNameToIdMappingKey = "mapping_zb_name_to_id";

    /*DAO and deprecated*/
    public final static String appDaoName = "rogo.iot.module.rogocore.deprecated.dao.appdao";
    public final static String meshNodeDaoName = "rogogatewaysdk_mesh_node";
    public final static String daoMeshNodeJsName = "daomeshnodejs";
    public final static String aepManageDaoName = "rogo.iot.module.gatewaycore.aepmanage";
    public final static String syncInfoDaoName = "rogo.iot.module.rogocore.deprecated.dao.syncinfo";
}
