package api;

/**
 * Every server address the app reads. All of them hang off BASE_URL, which comes from the system
 * property "app.server" and defaults to the local server (stubs/server) on this machine.
 *
 * Addresses that AppRequest.doPostParams gets end with "?lang=", since it appends the stored
 * language with no separator; so do the web pages the callers append a language to. Where the
 * code spells one address several ways, every spelling reads the same value.
 */
public class ApiConfig {

    public static final String BASE_URL = System.getProperty("app.server", "http://127.0.0.1:8765");

    // Account (doPostParams appends the language to these)
    public static final String LOGIN = BASE_URL + "/user/login?lang=";
    public static final String WEIXIN_LOGIN = BASE_URL + "/user/wx-login?lang=";
    public static final String REGISTER = BASE_URL + "/user/register?lang=";
    public static final String REGISTER_BY_EMAIL = BASE_URL + "/user/register-email?lang=";
    public static final String UPDATE_PASSWORD = BASE_URL + "/user/reset?lang=";
    public static final String UPDATE_EMAIL_PASSWORD = BASE_URL + "/user/reset-email?lang=";
    /** Existence check by "email": result 1 when the account exists, 0 when it does not. */
    public static final String CHECK_USER_REGISTER = BASE_URL + "/user/exists?lang=";
    public static final String EMAIL_CODE = BASE_URL + "/email/code";
    public static final String VERIFY_EMAIL_CODE = BASE_URL + "/email/verify";
    public static final String EMAIL_VERIFY_ON_OFF = BASE_URL + "/email/switch";
    public static final String QUERY_USER_INFO = BASE_URL + "/user/membership";
    public static final String USER_INFO = BASE_URL + "/user/info";
    public static final String USER_OFFLINE_TIME_LENGTH = BASE_URL + "/user/offline-time";
    /** Saves the nickname and, when a "file" part is sent, the avatar. */
    public static final String UPDATE_USER_INFO = BASE_URL + "/user/info/update";
    /** Deletes the account of the token and uid sent. */
    public static final String USER_CANCELLATION = BASE_URL + "/user/cancel";

    // App and settings
    public static final String GLOBAL_SETTINGS_URL = BASE_URL + "/settings";
    public static final String CHECK_APP_UPDATE = BASE_URL + "/app/update";
    public static final String USER_FEEDBACK = BASE_URL + "/feedback";

    // Pen
    public static final String MAC_ADDRESS_URL = BASE_URL + "/device/verify";
    public static final String ALL_BIND_DEVICE = BASE_URL + "/device/list";
    public static final String REMOVE_BINDING = BASE_URL + "/device/unbind";
    public static final String CHECK_FIRMWARE_UPDATE = BASE_URL + "/device/firmware";

    // Recordings
    public static final String QUERY_FILE_LIST = BASE_URL + "/file/list";
    public static final String SEARCH_FILE = BASE_URL + "/file/search";
    public static final String DELETE_FILE = BASE_URL + "/file/delete";
    public static final String DELETE_FILES = BASE_URL + "/file/delete-many";
    public static final String RECOVERY_RECYCLE_BIN = BASE_URL + "/file/recover";
    public static final String PHYSICAL_DELETE_FILE = BASE_URL + "/file/purge";
    public static final String EDIT_FILE_TITLE = BASE_URL + "/file/title";
    public static final String SAVE_FILE_FOREVER = BASE_URL + "/file/keep";
    public static final String QUERY_FILE_DETAIL = BASE_URL + "/file/detail";
    public static final String EDIT_CONTENT = BASE_URL + "/file/content";
    public static final String UPLOAD_TRANSFER_WORDS = BASE_URL + "/file/words";
    public static final String SHARE_RECORD = BASE_URL + "/file/share";
    public static final String QUERY_SHARE_INFO = BASE_URL + "/file/share-info";
    public static final String QUERY_RECORD_SUMMARIZE = BASE_URL + "/summary/detail";
    public static final String SUBMIT_SUMMARIZE = BASE_URL + "/summary/submit";
    public static final String QUERY_SUMMARIZE = BASE_URL + "/summary/query";
    public static final String EDIT_SUMMARIZE = BASE_URL + "/summary/edit";
    public static final String EDIT_CONSPECTUS = BASE_URL + "/summary/edit-overview";
    public static final String FILE_TRANSFER_ONLINE = BASE_URL + "/transfer/submit";
    public static final String QUERY_TRANSFER_RESULT = BASE_URL + "/transfer/result";
    public static final String QUERY_TRANSFER_LANG = BASE_URL + "/transfer/langs";

    // Upload: the OSS credentials (four spellings, one address) and the upload callback
    public static final String OSS_AUTH_SERVER_URL = BASE_URL + "/oss/sts";
    public static final String ossAuthUrl = OSS_AUTH_SERVER_URL;
    public static final String ossAuthServerUrl = OSS_AUTH_SERVER_URL;
    public static final String ossStsServerUrl = OSS_AUTH_SERVER_URL;
    public static final String UPLOAD_CALLBACK = BASE_URL + "/oss/callback";

    // Usage records
    public static final String CONSUME_RECORD = BASE_URL + "/record/consume";
    public static final String RECHARGE_RECORD = BASE_URL + "/record/recharge";
    public static final String VIP_RECORD = BASE_URL + "/record/vip";

    // Purchases (pay/ImplPayPresenter spells several of these its own way)
    public static final String PACKAGE_MEMBERSHIP_LIST = BASE_URL + "/pay/membership";
    public static final String RECHARGE_PACKAGE = BASE_URL + "/pay/packages";
    public static final String RECHARGE_MENU_URL = RECHARGE_PACKAGE;
    public static final String RECHARGE_PACKAGE_V2 = BASE_URL + "/pay/packages-v2";
    public static final String ALI_ONLINE_PAY = BASE_URL + "/pay/ali";
    public static final String ALI_PAY_URL = ALI_ONLINE_PAY;
    public static final String ALI_OFFLINE_PAY = BASE_URL + "/pay/ali-offline";
    public static final String WX_ONLINE_PAY = BASE_URL + "/pay/wx";
    public static final String WX_PAY_URL = WX_ONLINE_PAY;
    public static final String WX_OFFLINE_PAY = BASE_URL + "/pay/wx-offline";
    public static final String BRAINTREE_TOKEN = BASE_URL + "/pay/braintree-token";
    public static final String BRAINTREE_TOKEN_URL = BRAINTREE_TOKEN;
    public static final String BRAINTREE_PAY = BASE_URL + "/pay/braintree";
    public static final String BRAINTREE_PAY_URL = BRAINTREE_PAY;
    public static final String GOOGLE_SUBSCRIBE_IN_APP_PAY = BASE_URL + "/pay/google-subscribe";
    public static final String QUERY_PREPAID_CARD_URL = BASE_URL + "/card/prepaid";
    public static final String QUERY_VIP_CARD_URL = BASE_URL + "/card/vip";
    public static final String TANS_EXCHANGE = BASE_URL + "/card/exchange";
    public static final String EXCHANGE_INVITATION_CODE = BASE_URL + "/pay/invitation-code";

    // Offline language packs
    public static final String OFFLINE_LANG_LIST = BASE_URL + "/offline/list";
    public static final String OFFLINE_LANG_EXCHANGE = BASE_URL + "/offline/exchange";
    public static final String UPLOAD_DOWNLOAD_DATA = BASE_URL + "/offline/downloaded";

    // Web pages; callers append the language
    public static final String USER_AGREEMENT_URL = BASE_URL + "/page/agreement?lang=";
    public static final String PRIVACY_POLICY_URL = BASE_URL + "/page/privacy?lang=";
    /** The purchase agreement (RechargeNewActivity), a page of its own. */
    public static final String userAgreementUrl = BASE_URL + "/page/purchase-agreement?lang=";
    public static final String IMPORT_AUDIO_URL = BASE_URL + "/page/import?lang=";

    /**
     * The site root. Callers append either a language (the instructions page, RecorderPenInstructions)
     * or uid + "/" + file name (an avatar), so the server serves both under the root.
     */
    public static final String baseUrl = BASE_URL + "/";
    public static final String avatarBaseUrl = baseUrl;
    public static final String AVATAR_BASE_URL = baseUrl;
}
