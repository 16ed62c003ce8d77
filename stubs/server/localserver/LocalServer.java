/*
 * A small working stand-in for the app's server, which can't be had here.
 *
 * It listens on 127.0.0.1 only and serves the endpoints of api.ApiConfig (same paths) in the
 * envelope the app reads, {"result":int,"status":int,"message":String,"data":T}, with real state
 * kept in memory: accounts (email or phone, password, uid, token, nickname, membership rank and
 * minutes), email codes that expire, and global settings. The code a register or a password reset
 * asks for is printed on System.out, standing in for mail; tests can read it with lastCode(email).
 * It also serves the plain web pages the app opens by URL: user agreement, privacy policy,
 * purchase agreement, the import-audio help, the instructions and the help page.
 *
 * Served now: settings, app update, the email switch, email code and its check, the account check,
 * register (email and phone), login, password reset (email and phone), membership and user info,
 * profile update (nickname and avatar, the avatar served at /<uid>/<name>), account deletion and
 * feedback; each account's recordings (list with paging, search, rename, delete to the recycle
 * bin, restore, purge; addFile puts one on the server); the record pen: its check and binding
 * (only pens made known with registerPen or -Dlocalserver.pens), the bound list, unbinding, the
 * firmware check and file (setFirmware), and a live transcription stand-in (/asr/recognize).
 * For the player: the object store the OSS SDK uploads to (STS credentials at /oss/sts, objects
 * stored and served at /<bucket>/<key>, the upload callback), AI summaries of uploaded recordings
 * (submit, poll, detail, edits; SpeechStandIn stands in for the speech and summarising service),
 * SHARE_RECORD and the pages of the older players.
 * Purchases: the membership and package lists, invitation codes, orders from the Alipay, WeChat
 * and Google Play endpoints (all stay unpaid: only a test's markOrderPaid(orderId) pays one, and
 * lastOrder(account) finds it), offline language packs (the list with per-account links, zips
 * built here, the download report), prepaid and membership cards, recharge cards exchanged by
 * their PIN (issued in the settings, each taken once), and the recharge, membership
 * and transcription records with paging (Account.consumeRecords holds the transcriptions).
 * Later work adds an endpoint as one handler method and one route() line (routeSignedIn() for
 * those that need the signed-in account).
 *
 * Start: java -cp <gson jar>:<classes> localserver.LocalServer [port]   (port 8765 by default; the
 * app reads the address from the system property app.server, http://127.0.0.1:8765 by default).
 */
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class LocalServer {

    /** Global settings; tests may change them. */
    public static final class Settings {
        /** Whether registering by email needs a verified code (EMAIL_VERIFY_ON_OFF). */
        public boolean emailVerify = true;
        public int codeLength = 4;
        public long codeTtlMillis = 10 * 60 * 1000L;
        /** How long a verified code still allows the register or reset that follows it. */
        public long verifiedTtlMillis = 30 * 60 * 1000L;
        /** Minutes a new account gets with the free rank, renewed every 30 days. */
        public int freeMinutes = 30;
        /** Recordings on one page of QUERY_FILE_LIST. */
        public int filePageSize = 20;
        /** Newest app version code; 0 means no update is offered. */
        public long latestVersionCode = 0;
        /** Versions below this must update. */
        public long minVersionCode = 0;
        public String updateMessage = "A new version is available.";
        public int splashAd = 0;
        public String descs = "";
        public int appleReviews = 0;
        public int googleReviews = 0;
        /** Cloud space of each account for uploaded recordings, in bytes. */
        public long cloudSpaceBytes = 1024L * 1024 * 1024;
        /** How long object store credentials from OSS_AUTH_SERVER_URL last. */
        public long stsTtlMillis = 60 * 60 * 1000L;
        /** The WeChat app id and merchant number the prepay orders carry. */
        public String wxAppId = "wx-local";
        public String wxMchId = "1000000001";
        /** Invitation codes the recharge page accepts, each with its price ratio (e.g. "0.8"). */
        public final Map<String, String> invitationCodes = new LinkedHashMap<>();
        /**
         * Recharge cards TANS_EXCHANGE takes: PIN (upper case, as the app sends it) and the minutes
         * the card gives. Each card is taken once.
         */
        public final Map<String, Integer> cardPins = new LinkedHashMap<>();
        /**
         * Offline language packs by code (the id of the language in the app's language.json) and
         * flag code.
         */
        public final Map<Integer, String> offlinePacks = new LinkedHashMap<>();
        /** Rows on one page of the purchase and transcription records. */
        public int recordPageSize = 10;

        {
            offlinePacks.put(1, "enUS");
            offlinePacks.put(3, "zh");
            offlinePacks.put(4, "zhTW");
            offlinePacks.put(5, "jaJP");
            offlinePacks.put(6, "koKR");
            offlinePacks.put(7, "frFR");
            offlinePacks.put(8, "deDE");
            offlinePacks.put(9, "esES");
            offlinePacks.put(10, "ruRU");
        }
    }

    /**
     * A recording kept on the server for one account. It is in the account's list until it is
     * deleted, then in its recycle bin until it is restored or purged. Tests and the upload
     * callback may read and change its fields.
     */
    public static final class ServerFile {
        /** The app's client id of the recording (yyyyMMddHHmmss). */
        public final String fileId;
        public final int uid;
        public String title;
        public String place = "";
        public long fileSize;
        /** Seconds. */
        public long timeLength;
        /** 1 note, 2 call, 3 imported. */
        public int audioType = 1;
        public int isConvert;
        public int isTranscription;
        public int isConspectus;
        public int isSummary;
        public int dirId;
        public long createTime;
        public long uploadTime;
        public long modifyTime;
        /** Where the audio can be downloaded from. */
        public String voice = "";
        public List<Integer> audioFrameDatas = new ArrayList<>();
        /** In the recycle bin. */
        public boolean deleted;
        public long deleteTime;
        /** The stored audio, "bucket/key" in the object store; null until uploaded. */
        public String objectKey;
        /** The AI summary: overview and summary as HTML, segments as JSON (TranscriptionBean). */
        public String conspectus;
        public String summary;
        public String segmentsContent;
        public String languages = "";
        /** The last summary task and its state: 0 running, 1 done, 2 failed. */
        public String taskId;
        public int taskStatus;

        ServerFile(int uid, String fileId) {
            this.uid = uid;
            this.fileId = fileId;
        }
    }

    /** An account. Tests may read and change its fields. */
    public static final class Account {
        public final int uid;
        /** The login name: the email, or the phone number. */
        public final String key;
        public String email;
        public String countryCode;
        public String phone;
        public String password;
        public String token;
        public String nickname;
        public String avatar = "";
        byte[] avatarBytes;
        String avatarType;
        /** -1 no membership, 0 free, 1 pro, 2 unlimited. */
        public int rank = 0;
        public int vipTotalMinutes;
        public int vipRemainingMinutes;
        public long vipResetTime;
        public int packageTotalMinutes;
        public int packageRemainingMinutes;
        public long packageResetTime;
        /** When the membership bought ends (0 none) and which one it is. */
        public long vipEndTime;
        public int vipSetmealId;
        /** Offline languages may be downloaded and used until this time (0 never bought). */
        public long offlineEndTime;
        /** Cards from paid orders and exchanged recharge cards, oldest first. */
        public final List<Card> cards = new ArrayList<>();
        /** Flag codes of the offline packs the app reported as downloaded. */
        public final java.util.Set<String> downloadedPacks = new java.util.LinkedHashSet<>();
        /** Transcriptions of the account's recordings, oldest first (CONSUME_RECORD). */
        public final List<ConsumeRecord> consumeRecords = new ArrayList<>();
        public String invitationCode;
        public String invitationRatio;
        public long invitationTime;
        /** The secret in this account's pack download links. */
        public final String downloadKey = java.util.UUID.randomUUID().toString().replace("-", "");

        Account(int uid, String key) {
            this.uid = uid;
            this.key = key;
        }
    }

    /** A feedback message sent with USER_FEEDBACK. */
    public static final class Feedback {
        public final int uid;
        public final String content;
        public final String contact;
        /** The chosen category, 1 to 5, or "-1" when none was chosen. */
        public final String type;
        public final long time;

        Feedback(int uid, String content, String contact, String type, long time) {
            this.uid = uid;
            this.content = content;
            this.contact = contact;
            this.type = type;
            this.time = time;
        }
    }

    private static final class EmailCode {
        final String code;
        /** "0" register, "1" password reset. */
        final String type;
        final long expiresAt;
        long verifiedUntil;

        EmailCode(String code, String type, long expiresAt) {
            this.code = code;
            this.type = type;
            this.expiresAt = expiresAt;
        }
    }

    /** A reply: HTTP status, content type, body and any further headers. */
    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private interface Handler {
        Reply handle(Request request);
    }

    /** Answers the request of the signed-in account that its uid and token name. */
    private interface AccountHandler {
        Reply handle(Request request, Account account);
    }

    private static final String TYPE_EMAIL_REGISTER = "0";
    private static final String TYPE_EMAIL_RESET = "1";
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /** The instructions page sits at the root plus a language ("en_US", "zh_CN", "" or "null"). */
    private static final Pattern ROOT_LANGUAGE = Pattern.compile("^/[A-Za-z_-]{0,16}$");
    /** An avatar sits at the root plus uid + "/" + its name. */
    private static final Pattern AVATAR = Pattern.compile("^/(\\d+)/([A-Za-z0-9.]+)$");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Settings settings = new Settings();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Account> accountsByUid = new HashMap<>();
    /** Each account's recordings, by uid. */
    private final Map<Integer, List<ServerFile>> files = new HashMap<>();
    private final Map<String, EmailCode> codes = new HashMap<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private int nextUid = 10001;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextOrder = 100001;
    private final Map<String, byte[]> packZips = new HashMap<>();
    /** PINs of settings.cardPins already exchanged. */
    private final java.util.Set<String> usedCardPins = new java.util.HashSet<>();
    private final String signSecret = new BigInteger(128, new SecureRandom()).toString(16);

    private HttpServer server;
    private ExecutorService executor;

    private LocalServer() {
        route("/settings", this::globalSettings);
        routeSignedIn("/pay/membership", this::membershipList);
        routeSignedIn("/pay/packages-v2", this::rechargePackagesV2);
        routeSignedIn("/pay/invitation-code", this::exchangeInvitationCode);
        routeSignedIn("/pay/ali", this::aliPay);
        routeSignedIn("/pay/ali-offline", this::aliPay);
        routeSignedIn("/pay/wx", this::wxPay);
        routeSignedIn("/pay/wx-offline", this::wxPay);
        routeSignedIn("/pay/google-subscribe", this::googlePay);
        routeSignedIn("/pay/google-online", this::googlePay);
        routeSignedIn("/pay/google-offline", this::googlePay);
        route("/offline/list", this::offlineLangList);
        route("/offline/file", this::offlineFile);
        routeSignedIn("/offline/downloaded", this::uploadDownloadData);
        routeSignedIn("/card/prepaid", this::prepaidCards);
        routeSignedIn("/card/vip", this::vipCard);
        routeSignedIn("/card/exchange", this::exchangeCard);
        routeSignedIn("/record/recharge", this::rechargeRecord);
        routeSignedIn("/record/vip", this::vipRecord);
        routeSignedIn("/record/consume", this::consumeRecord);
        route("/app/update", this::checkAppUpdate);
        route("/app/download", r -> page("Download", "The newest build of the app is handed out here.", r));
        route("/email/switch", this::emailSwitch);
        route("/email/code", this::emailCode);
        route("/email/verify", this::verifyEmailCode);
        route("/user/exists", this::userExists);
        route("/user/register-email", this::registerByEmail);
        route("/user/register", this::registerByPhone);
        route("/user/login", this::login);
        route("/user/reset-email", this::resetEmailPassword);
        route("/user/reset", this::resetPhonePassword);
        routeSignedIn("/user/membership", this::membership);
        routeSignedIn("/user/info", this::userInfo);
        routeSignedIn("/file/list", this::queryFileList);
        routeSignedIn("/file/search", this::searchFile);
        routeSignedIn("/file/title", this::editFileTitle);
        routeSignedIn("/file/delete-many", this::deleteFiles);
        routeSignedIn("/file/recover", this::recoverFiles);
        routeSignedIn("/file/purge", this::purgeFiles);
        routeSignedIn("/user/info/update", this::updateUserInfo);
        routeSignedIn("/user/cancel", this::cancelAccount);
        routeSignedIn("/feedback", this::userFeedback);
        route("/device/verify", this::verifyPen);
        routeSignedIn("/device/list", this::boundPens);
        routeSignedIn("/device/unbind", this::unbindPen);
        routeSignedIn("/device/firmware", this::checkFirmware);
        routeSignedIn("/asr/recognize", this::recognize);
        loadPens(System.getProperty("localserver.pens", ""));
        route("/page/agreement", r -> page("User agreement",
                "By using the app you agree to use it and its pen lawfully and to keep your account details to yourself.", r));
        route("/page/privacy", r -> page("Privacy policy",
                "Your recordings, their texts and your account details are kept only to provide the service to you.", r));
        route("/page/purchase-agreement", r -> page("Purchase agreement",
                "Memberships and minute packages are paid in advance and give the minutes shown when you buy them.", r));
        route("/page/import", r -> page("Import audio",
                "Choose an audio file on your phone to add it to your recordings.", r));
        route("/page/help", r -> page("Help",
                "Register with your email address; a code is sent to it, which you type in to go on.", r));
        route("/oss/sts", this::ossCredentials);
        route("/oss/callback", this::uploadCallback);
        routeSignedIn("/summary/submit", this::submitSummarize);
        routeSignedIn("/summary/query", this::querySummarize);
        routeSignedIn("/summary/detail", this::recordSummarize);
        routeSignedIn("/summary/edit", this::editSummarize);
        routeSignedIn("/summary/edit-overview", this::editConspectus);
        routeSignedIn("/file/share", this::shareRecord);
        route("/file/single", this::shareSingle);
        route("/player", r -> playerPage(r, false));
        route("/records", r -> playerPage(r, true));
    }

    private void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A route for signed-in accounts only: a request without a valid uid and token is asked to log in again. */
    private void routeSignedIn(String path, AccountHandler handler) {
        route(path, request -> {
            Account account = authenticated(request);
            return account == null ? fail(-1, "Please log in again.") : handler.handle(request, account);
        });
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static LocalServer start(int port) {
        LocalServer localServer = new LocalServer();
        try {
            localServer.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        localServer.executor = Executors.newCachedThreadPool();
        localServer.server.setExecutor(localServer.executor);
        localServer.server.createContext("/", localServer::exchange);
        localServer.server.start();
        return localServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        LocalServer localServer = start(port);
        System.out.println("[LocalServer] listening on " + localServer.baseUrl());
    }

    public synchronized Settings settings() {
        return settings;
    }

    /** The account with this email or phone, or null. */
    public synchronized Account account(String emailOrPhone) {
        return accounts.get(accountKey(emailOrPhone));
    }

    /** The feedback received so far, oldest first. */
    public synchronized List<Feedback> feedback() {
        return new ArrayList<>(feedback);
    }

    /**
     * Puts a recording on the server for the account with this uid (the upload callback's way, and
     * a test's), or returns the one with this id already there. Its times are now.
     */
    public synchronized ServerFile addFile(int uid, String fileId, String title) {
        List<ServerFile> list = files.computeIfAbsent(uid, k -> new ArrayList<>());
        for (ServerFile file : list) {
            if (file.fileId.equals(fileId)) {
                return file;
            }
        }
        ServerFile file = new ServerFile(uid, fileId);
        file.title = title;
        long now = System.currentTimeMillis();
        file.createTime = now;
        file.uploadTime = now;
        file.modifyTime = now;
        list.add(file);
        return file;
    }

    /** The account's recordings, those in its recycle bin too. */
    public synchronized List<ServerFile> files(int uid) {
        return new ArrayList<>(files.getOrDefault(uid, new ArrayList<>()));
    }

    /** The last code sent to this email, or null. */
    public synchronized String lastCode(String email) {
        EmailCode code = codes.get(accountKey(email));
        return code == null ? null : code.code;
    }

    // ---- transport

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply = answer(exchange);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply answer(HttpExchange exchange) {
        Request request;
        try {
            request = Request.read(exchange);
        } catch (RuntimeException | IOException e) {
            return new Reply(400, "application/json; charset=utf-8",
                    gson.toJson(envelope(0, "Bad request: " + e.getMessage(), null)));
        }
        try {
            synchronized (this) {
                return dispatch(request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new Reply(500, "application/json; charset=utf-8",
                    gson.toJson(envelope(0, "Server error: " + e, null)));
        }
    }

    private Reply dispatch(Request request) {
        Handler handler = routes.get(request.path);
        if (handler != null) {
            return handler.handle(request);
        }
        Matcher avatar = AVATAR.matcher(request.path);
        if (avatar.matches()) {
            return avatar(Integer.parseInt(avatar.group(1)), avatar.group(2));
        }
        if (ROOT_LANGUAGE.matcher(request.path).matches()) {
            return page("Instructions", "Switch the pen on, open the app and tap the pen to connect."
                    + " Press the pen's button to start and stop a recording; it appears in your list.", request);
        }
        Reply stored = objectStore(request);
        if (stored != null) {
            return stored;
        }
        return new Reply(404, "application/json; charset=utf-8",
                gson.toJson(envelope(-1, "No such endpoint: " + request.path, null)));
    }

    private static Map<String, Object> envelope(int result, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", result);
        body.put("status", result == 1 ? 1 : 0);
        body.put("message", message);
        body.put("data", data);
        return body;
    }

    private Reply ok(String message, Object data) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(envelope(1, message, data)));
    }

    /** A refusal the app reports through onFailure2(result, message). */
    private Reply fail(int result, String message) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(envelope(result, message, null)));
    }

    private Reply page(String title, String text, Request request) {
        String lang = escape(request.text("lang"));
        String html = "<!DOCTYPE html>\n<html lang=\"" + lang + "\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head>"
                + "<body><h1>" + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", html);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    // ---- state helpers

    private static String accountKey(String emailOrPhone) {
        return emailOrPhone == null ? "" : emailOrPhone.trim().toLowerCase(Locale.ROOT);
    }

    /** The account the request's uid and token name, or null. */
    private Account authenticated(Request request) {
        Account account = accountsByUid.get(request.integer("uid", -1));
        if (account == null || account.token == null || !account.token.equals(request.text("token"))) {
            return null;
        }
        return account;
    }

    private Account createAccount(String key) {
        Account account = new Account(nextUid++, key);
        account.token = newToken();
        account.vipTotalMinutes = settings.freeMinutes;
        account.vipRemainingMinutes = settings.freeMinutes;
        account.vipResetTime = System.currentTimeMillis() + 30 * DAY;
        accounts.put(key, account);
        accountsByUid.put(account.uid, account);
        return account;
    }

    private String newToken() {
        return new BigInteger(128, random).toString(16);
    }

    private String newCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < settings.codeLength; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    /** Uses up a verified, still valid code of this type for this email; false if there is none. */
    private boolean takeVerifiedCode(String key, String type) {
        EmailCode code = codes.get(key);
        if (code == null || !code.type.equals(type) || code.verifiedUntil < System.currentTimeMillis()) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private static Map<String, Object> loginModel(Account account) {
        return map("uid", account.uid, "token", account.token, "status", 1);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A value as the app put it into its sign text: a missing one reads "null", as Java prints it. */
    private static String signPart(Request request, String name) {
        String value = request.param(name);
        return value == null ? "null" : value;
    }

    // ---- handlers

    /** GLOBAL_SETTINGS_URL: read whole as GlobalSettingsBean. */
    private Reply globalSettings(Request request) {
        return ok("ok", map(
                "advs", map("splashAd", settings.splashAd),
                "descs", settings.descs,
                "reviews", map("appleReviews", settings.appleReviews, "googleReviews", settings.googleReviews)));
    }

    /** CHECK_APP_UPDATE (versionCode, appType): AppUpdateMode, versionStatus "0" none, "1" offered, "2" forced. */
    private Reply checkAppUpdate(Request request) {
        long version;
        try {
            version = Long.parseLong(request.text("versionCode").trim());
        } catch (NumberFormatException e) {
            return fail(0, "versionCode is missing");
        }
        String status = version < settings.minVersionCode ? "2" : version < settings.latestVersionCode ? "1" : "0";
        return ok("ok", map(
                "versionCode", String.valueOf(Math.max(version, settings.latestVersionCode)),
                "versionStatus", status,
                "message", status.equals("0") ? "" : settings.updateMessage,
                "downloadUrl", status.equals("0") ? "" : baseUrl() + "/app/download"));
    }

    /** EMAIL_VERIFY_ON_OFF: EmailStatusSwitch. */
    private Reply emailSwitch(Request request) {
        return ok("ok", map("onOff", settings.emailVerify));
    }

    /** EMAIL_CODE (email, type "0" register / "1" reset, lang): makes a code and "mails" it. */
    private Reply emailCode(Request request) {
        String email = request.text("email").trim();
        String key = accountKey(email);
        String type = request.text("type");
        if (!EMAIL.matcher(email).matches()) {
            return fail(0, "Please enter a valid email address.");
        }
        if (TYPE_EMAIL_REGISTER.equals(type)) {
            if (accounts.containsKey(key)) {
                return fail(0, "This email is already registered.");
            }
        } else if (TYPE_EMAIL_RESET.equals(type)) {
            if (!accounts.containsKey(key)) {
                return fail(0, "This email is not registered.");
            }
        } else {
            return fail(0, "Unknown code type.");
        }
        EmailCode code = new EmailCode(newCode(), type, System.currentTimeMillis() + settings.codeTtlMillis);
        codes.put(key, code);
        System.out.println("[LocalServer] email code for " + email
                + (TYPE_EMAIL_REGISTER.equals(type) ? " (register): " : " (password reset): ") + code.code);
        return ok("The code has been sent.", null);
    }

    /** VERIFY_EMAIL_CODE (email, code): EmailVerifyJosn, code 1 ok, 2 wrong, 3 expired. */
    private Reply verifyEmailCode(Request request) {
        EmailCode code = codes.get(accountKey(request.text("email")));
        long now = System.currentTimeMillis();
        int result;
        if (code == null || !code.code.equals(request.text("code").trim())) {
            result = 2;
        } else if (code.expiresAt < now) {
            result = 3;
        } else {
            code.verifiedUntil = now + settings.verifiedTtlMillis;
            result = 1;
        }
        return ok(result == 1 ? "ok" : result == 3 ? "The code has expired." : "The code is wrong.", map("code", result));
    }

    /** The account check (ApiConfig.CHECK_USER_REGISTER, param email): result 1 registered, 0 not. */
    private Reply userExists(Request request) {
        if (accounts.containsKey(accountKey(request.text("email")))) {
            return ok("This account is registered.", null);
        }
        return fail(0, "This account is not registered.");
    }

    /** REGISTER_BY_EMAIL (countryCode, email, password): LoginModel. */
    private Reply registerByEmail(Request request) {
        String email = request.text("email").trim();
        String key = accountKey(email);
        String password = request.text("password");
        if (!EMAIL.matcher(email).matches()) {
            return fail(0, "Please enter a valid email address.");
        }
        if (password.isEmpty()) {
            return fail(0, "Please enter a password.");
        }
        if (accounts.containsKey(key)) {
            return fail(0, "This email is already registered.");
        }
        if (settings.emailVerify && !takeVerifiedCode(key, TYPE_EMAIL_REGISTER)) {
            return fail(0, "Please verify your email address first.");
        }
        Account account = createAccount(key);
        account.email = email;
        account.password = password;
        account.nickname = email.substring(0, email.indexOf('@'));
        return ok("Registered.", loginModel(account));
    }

    /** REGISTER (countryCode, phone, password): LoginModel. The app has no phone code step. */
    private Reply registerByPhone(Request request) {
        String phone = request.text("phone").trim();
        String password = request.text("password");
        if (phone.isEmpty() || password.isEmpty()) {
            return fail(0, "Please enter a phone number and a password.");
        }
        String key = accountKey(phone);
        if (accounts.containsKey(key)) {
            return fail(0, "This phone number is already registered.");
        }
        Account account = createAccount(key);
        account.phone = phone;
        account.countryCode = request.param("countryCode");
        account.password = password;
        account.nickname = phone;
        return ok("Registered.", loginModel(account));
    }

    /** LOGIN (email, password; the email field may hold a phone number): LoginModel. */
    private Reply login(Request request) {
        Account account = accounts.get(accountKey(request.text("email")));
        if (account == null) {
            return fail(0, "This account is not registered.");
        }
        if (!account.password.equals(request.text("password"))) {
            return fail(0, "Wrong password.");
        }
        return ok("Logged in.", loginModel(account));
    }

    /**
     * UPDATE_EMAIL_PASSWORD (email, pwd, sign; lang on the URL). sign is the MD5 hex of
     * "langEmailPwd" + lang + email + pwd, and a reset code for the email must have been verified.
     */
    private Reply resetEmailPassword(Request request) {
        String email = request.text("email");
        String password = request.text("pwd");
        String sign = md5("langEmailPwd" + signPart(request, "lang") + signPart(request, "email") + signPart(request, "pwd"));
        if (!sign.equals(request.text("sign"))) {
            return fail(0, "Bad signature.");
        }
        String key = accountKey(email);
        Account account = accounts.get(key);
        if (account == null) {
            return fail(0, "This email is not registered.");
        }
        if (password.isEmpty()) {
            return fail(0, "Please enter a password.");
        }
        if (!takeVerifiedCode(key, TYPE_EMAIL_RESET)) {
            return fail(0, "Please verify your email address first.");
        }
        account.password = password;
        account.token = newToken();
        return ok("The password has been changed.", null);
    }

    /**
     * UPDATE_PASSWORD (countryCode, phone, pwd, sign; lang on the URL): LoginModel. sign is the MD5
     * hex of "langcountryCodephonepwd" + lang + countryCode + phone + pwd. The app has no phone code
     * step, so only the signature is checked.
     */
    private Reply resetPhonePassword(Request request) {
        String sign = md5("langcountryCodephonepwd" + signPart(request, "lang") + signPart(request, "countryCode")
                + signPart(request, "phone") + signPart(request, "pwd"));
        if (!sign.equals(request.text("sign"))) {
            return fail(0, "Bad signature.");
        }
        Account account = accounts.get(accountKey(request.text("phone")));
        if (account == null) {
            return fail(0, "This phone number is not registered.");
        }
        String password = request.text("pwd");
        if (password.isEmpty()) {
            return fail(0, "Please enter a password.");
        }
        account.password = password;
        account.token = newToken();
        return ok("The password has been changed.", loginModel(account));
    }

    /** Renews the monthly minutes of the membership once its reset time has passed. */
    private static void renew(Account account) {
        long now = System.currentTimeMillis();
        while (account.vipResetTime > 0 && account.vipResetTime <= now) {
            account.vipRemainingMinutes = account.vipTotalMinutes;
            account.vipResetTime += 30 * DAY;
        }
    }

    /** QUERY_USER_INFO (token, uid): UserMembershipInfo. packageTime only when minutes were bought. */
    private Reply membership(Request request, Account account) {
        expireMembership(account);
        renew(account);
        Map<String, Object> data = map("rank", account.rank);
        if (account.rank != -1) {
            data.put("vipTime", map("totalMinutes", account.vipTotalMinutes,
                    "remainingMinutes", account.vipRemainingMinutes, "resetTime", account.vipResetTime));
        }
        if (account.packageTotalMinutes > 0) {
            data.put("packageTime", map("totalMinutes", account.packageTotalMinutes,
                    "remainingMinutes", account.packageRemainingMinutes, "resetTime", account.packageResetTime));
        }
        return ok("ok", data);
    }

    /** USER_INFO (token, uid, serialNum): UserInfoDurationMode; timeLength is the minutes left. */
    private Reply userInfo(Request request, Account account) {
        expireMembership(account);
        renew(account);
        int minutes = (account.rank == -1 ? 0 : account.vipRemainingMinutes) + account.packageRemainingMinutes;
        return ok("ok", map(
                "info", map("avatar", account.avatar, "username", account.nickname, "timeLength", minutes),
                "space", 0));
    }

    /**
     * UPDATE_USER_INFO (token, uid, nickname; a multipart "file" part is the new avatar): saves
     * them. The avatar gets a name of its own, under which it is served.
     */
    private Reply updateUserInfo(Request request, Account account) {
        String nickname = request.text("nickname").trim();
        if (nickname.isEmpty()) {
            return fail(0, "Please enter a nickname.");
        }
        account.nickname = nickname;
        Request.Upload file = request.files.get("file");
        if (file != null && file.bytes.length > 0) {
            String extension = "";
            int dot = file.fileName == null ? -1 : file.fileName.lastIndexOf('.');
            if (dot >= 0 && file.fileName.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
                extension = file.fileName.substring(dot).toLowerCase(Locale.ROOT);
            }
            account.avatar = "avatar" + System.currentTimeMillis() + extension;
            account.avatarBytes = file.bytes;
            account.avatarType = file.contentType == null ? "application/octet-stream" : file.contentType;
        }
        return ok("Saved.", null);
    }

    /** The avatar an account saved under this name. */
    private Reply avatar(int uid, String name) {
        Account account = accountsByUid.get(uid);
        if (account == null || account.avatarBytes == null || !name.equals(account.avatar)) {
            return new Reply(404, "text/plain; charset=utf-8", "No such avatar.");
        }
        return new Reply(200, account.avatarType, account.avatarBytes);
    }

    /**
     * USER_CANCELLATION (token, uid): deletes the account, its pending email code and its
     * sessions; the email or phone may register again.
     */
    private Reply cancelAccount(Request request, Account account) {
        accounts.remove(account.key);
        accountsByUid.remove(account.uid);
        codes.remove(account.key);
        account.token = null;
        return ok("The account has been deleted.", null);
    }

    /** USER_FEEDBACK (token, uid, feedbackContent, contact, feedbackType): keeps the message. */
    private Reply userFeedback(Request request, Account account) {
        String content = request.text("feedbackContent").trim();
        if (content.isEmpty()) {
            return fail(0, "Please describe your feedback.");
        }
        String type = request.param("feedbackType");
        feedback.add(new Feedback(account.uid, content, request.text("contact").trim(),
                type == null ? "-1" : type, System.currentTimeMillis()));
        return ok("Thank you for your feedback.", null);
    }

    // ---- purchases: memberships, minute packages, offline language packs and their records

    /** What the server sells. setmealId is unique across memberships, minute packages and offline packages. */
    public static final class Product {
        public final int setmealId;
        /** "membership", "minutes" or "offline". */
        public final String kind;
        public final String name;
        public final String googleProductId;
        /** USD list price, the price after the standing discount, and the CNY and HKD prices. */
        public final double price;
        public final double discountPrice;
        public final double cnyPrice;
        public final double cnyDiscountPrice;
        public final double hkdPrice;
        /** Memberships: 1 unlimited, 2 pro; period 0 a year, 1 a month. */
        public final int type;
        public final int period;
        /** Memberships: minutes each month; minute packages: minutes given. */
        public final int minutes;
        /** Offline packages: days of offline use. */
        public final int days;
        /** Minute packages shown on the recharge page's online tab (the others belong to the membership page). */
        public final boolean recharge;

        Product(int setmealId, String kind, String name, String googleProductId, double price, double discountPrice,
                double cnyPrice, double cnyDiscountPrice, int type, int period, int minutes, int days, boolean recharge) {
            this.setmealId = setmealId;
            this.kind = kind;
            this.name = name;
            this.googleProductId = googleProductId;
            this.price = price;
            this.discountPrice = discountPrice;
            this.cnyPrice = cnyPrice;
            this.cnyDiscountPrice = cnyDiscountPrice;
            this.hkdPrice = Math.round(discountPrice * 7.8 * 100) / 100.0;
            this.type = type;
            this.period = period;
            this.minutes = minutes;
            this.days = days;
            this.recharge = recharge;
        }
    }

    /** An order. It stays unpaid until a test calls markOrderPaid; nothing the app sends pays it. */
    public static final class Order {
        public final String id;
        public final int uid;
        public final Product product;
        /** "alipay", "wechat" or "google". */
        public final String channel;
        public final String amount;
        public final String unit;
        public final long createTime = System.currentTimeMillis();
        public String googleToken;
        public boolean paid;
        public long paidTime;

        Order(String id, int uid, Product product, String channel, String amount, String unit) {
            this.id = id;
            this.uid = uid;
            this.product = product;
            this.channel = channel;
            this.amount = amount;
            this.unit = unit;
        }
    }

    /**
     * A prepaid card an account got from a paid order or a recharge card: minutes and the date
     * they run out.
     */
    public static final class Card {
        public final long createTime;
        public final long endTime;
        public final int timeLength;

        Card(long createTime, long endTime, int timeLength) {
            this.createTime = createTime;
            this.endTime = endTime;
            this.timeLength = timeLength;
        }
    }

    /** One transcription of a recording (CONSUME_RECORD): status 1 finished, 2 failed; voiceLength in seconds. */
    public static final class ConsumeRecord {
        public final long createTime;
        public final String fileId;
        public final int status;
        public final long voiceLength;

        public ConsumeRecord(long createTime, String fileId, int status, long voiceLength) {
            this.createTime = createTime;
            this.fileId = fileId;
            this.status = status;
            this.voiceLength = voiceLength;
        }
    }

    private static final List<Product> PRODUCTS = List.of(
            new Product(101, "membership", "Pro, one year", "pro_year", 79.99, 59.99, 568, 398, 2, 0, 1200, 0, false),
            new Product(102, "membership", "Unlimited, one year", "unlimited_year", 159.99, 119.99, 1098, 798, 1, 0, 10000, 0, false),
            new Product(103, "membership", "Pro, one month", "pro_month", 9.99, 7.99, 68, 58, 2, 1, 1200, 0, false),
            new Product(104, "membership", "Unlimited, one month", "unlimited_month", 19.99, 15.99, 138, 118, 1, 1, 10000, 0, false),
            new Product(201, "minutes", "300 minutes", "minutes_300", 4.99, 3.99, 35, 28, 0, 0, 300, 0, false),
            new Product(202, "minutes", "1000 minutes", "minutes_1000", 12.99, 9.99, 88, 68, 0, 0, 1000, 0, false),
            new Product(203, "minutes", "3000 minutes", "minutes_3000", 29.99, 24.99, 198, 168, 0, 0, 3000, 0, false),
            new Product(301, "minutes", "300 minutes", "recharge_300", 4.99, 4.99, 35, 35, 0, 0, 300, 0, true),
            new Product(302, "minutes", "1000 minutes", "recharge_1000", 12.99, 12.99, 88, 88, 0, 0, 1000, 0, true),
            new Product(401, "offline", "Offline translation, one year", "offline_year", 29.99, 29.99, 198, 198, 0, 0, 0, 365, false),
            new Product(402, "offline", "Offline translation, one month", "offline_month", 4.99, 4.99, 35, 35, 0, 0, 0, 30, false));

    private Product productById(String setmealId) {
        for (Product product : PRODUCTS) {
            if (String.valueOf(product.setmealId).equals(setmealId == null ? "" : setmealId.trim())) {
                return product;
            }
        }
        return null;
    }

    private Product productByGoogleId(String googleProductId) {
        for (Product product : PRODUCTS) {
            if (product.googleProductId.equals(googleProductId)) {
                return product;
            }
        }
        return null;
    }

    /** The latest order of this account, or null. For tests. */
    public synchronized Order lastOrder(String emailOrPhone) {
        Account account = account(emailOrPhone);
        Order last = null;
        for (Order order : orders.values()) {
            if (account != null && order.uid == account.uid) {
                last = order;
            }
        }
        return last;
    }

    /**
     * Marks an order paid, as the payment service's notice would, and gives the account what it
     * bought. Only tests call this; no request reaches it. False for an unknown or already paid order.
     */
    public synchronized boolean markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.paid) {
            return false;
        }
        Account account = accountsByUid.get(order.uid);
        if (account == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        order.paid = true;
        order.paidTime = now;
        Product product = order.product;
        if (product.kind.equals("membership")) {
            expireMembership(account);
            account.rank = product.type == 1 ? 2 : 1;
            account.vipSetmealId = product.setmealId;
            account.vipTotalMinutes = product.minutes;
            account.vipRemainingMinutes = product.minutes;
            account.vipResetTime = now + 30 * DAY;
            account.vipEndTime = Math.max(now, account.vipEndTime) + (product.period == 0 ? 365 : 30) * DAY;
            account.cards.add(new Card(now, account.vipEndTime, product.minutes * (product.period == 0 ? 12 : 1)));
        } else if (product.kind.equals("minutes")) {
            addPackageMinutes(account, product.minutes, now);
        } else {
            account.offlineEndTime = Math.max(now, account.offlineEndTime) + product.days * DAY;
        }
        return true;
    }

    /** Adds package minutes for a year, as a prepaid card. */
    private static void addPackageMinutes(Account account, int minutes, long now) {
        account.packageTotalMinutes += minutes;
        account.packageRemainingMinutes += minutes;
        account.packageResetTime = now + 365 * DAY;
        account.cards.add(new Card(now, account.packageResetTime, minutes));
    }

    /** A membership whose time is over falls back to the free rank with the free minutes. */
    private void expireMembership(Account account) {
        long now = System.currentTimeMillis();
        if (account.rank > 0 && account.vipEndTime > 0 && account.vipEndTime <= now) {
            account.rank = 0;
            account.vipSetmealId = 0;
            account.vipTotalMinutes = settings.freeMinutes;
            account.vipRemainingMinutes = settings.freeMinutes;
            account.vipResetTime = now + 30 * DAY;
        }
    }

    private static String day(long millis) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        return format.format(new java.util.Date(millis));
    }

    /** The invitation discount of an account (e.g. 0.8), or 1 without one. */
    private static double discount(Account account) {
        if (account == null || account.invitationCode == null) {
            return 1;
        }
        try {
            return Double.parseDouble(account.invitationRatio);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** PACKAGE_MEMBERSHIP_LIST (token, uid): PackageMembershipListMode. */
    private Reply membershipList(Request request, Account account) {
        expireMembership(account);
        List<Object> memberships = new ArrayList<>();
        List<Object> packages = new ArrayList<>();
        for (Product p : PRODUCTS) {
            if (p.kind.equals("membership")) {
                int months = p.period == 0 ? 12 : 1;
                memberships.add(map("setmealId", p.setmealId, "googleProductId", p.googleProductId,
                        "appleProductId", "", "type", p.type, "period", p.period, "duration", p.minutes,
                        "price", p.price, "discountPrice", p.discountPrice, "cnyPrice", p.cnyPrice,
                        "cnyDiscountPrice", p.cnyDiscountPrice, "unitPrice", round2(p.discountPrice / months),
                        "cnyUnitPrice", round2(p.cnyDiscountPrice / months), "symbol", "$",
                        "isDiscount", p.discountPrice < p.price ? 1 : 0,
                        "isSubscribe", account.vipSetmealId == p.setmealId ? 1 : 0, "tips", ""));
            } else if (p.kind.equals("minutes") && !p.recharge) {
                packages.add(map("setmealId", p.setmealId, "googleProductId", p.googleProductId,
                        "appleProductId", "", "duration", p.minutes, "price", p.price,
                        "discountPrice", p.discountPrice, "cnyPrice", p.cnyPrice, "cnyDiscountPrice", p.cnyDiscountPrice,
                        "unitPrice", round2(p.discountPrice / p.minutes), "cnyUnitPrice", round2(p.cnyDiscountPrice / p.minutes),
                        "symbol", "$", "isDiscount", p.discountPrice < p.price ? 1 : 0, "tips", ""));
            }
        }
        return ok("ok", map("duration", map("free", settings.freeMinutes, "pro", 1200, "unlimited", 10000),
                "membershipList", memberships, "packagesList", packages));
    }

    /** RECHARGE_PACKAGE_V2 (token, uid, appType, deviceSerial, serialNum): RechargePackageV2Mode. */
    private Reply rechargePackagesV2(Request request, Account account) {
        double ratio = discount(account);
        List<Object> online = new ArrayList<>();
        List<Object> offline = new ArrayList<>();
        for (Product p : PRODUCTS) {
            boolean isOffline = p.kind.equals("offline");
            if (!isOffline && !p.recharge) {
                continue;
            }
            Map<String, Object> item = map("id", p.setmealId, "name", p.name, "currencyDenomination", "USD",
                    "price", p.price, "setmealPrice", round2(p.discountPrice * ratio),
                    "timeLength", isOffline ? p.days : p.minutes, "unit", "USD", "symbol", "$",
                    "hkdPrice", round2(p.hkdPrice * ratio), "cnyPrice", round2(p.cnyDiscountPrice * ratio),
                    "subtitle", isOffline ? p.days + " days of offline translation" : p.minutes + " minutes of transcription",
                    "googleProductId", p.googleProductId);
            (isOffline ? offline : online).add(item);
        }
        return ok("ok", map("isDiscount", account.invitationCode == null ? 0 : 1,
                "InvitationCode", invitationCode(account), "online", online, "offline", offline));
    }

    private static Map<String, Object> invitationCode(Account account) {
        if (account.invitationCode == null) {
            return null;
        }
        return map("invitationCode", account.invitationCode, "discountRatio", account.invitationRatio,
                "createTime", day(account.invitationTime), "endTime", day(account.invitationTime + 30 * DAY));
    }

    /** EXCHANGE_INVITATION_CODE (token, uid, invitationCode): ExchangeInvitationCodeMode, status 1 taken, 0 refused. */
    private Reply exchangeInvitationCode(Request request, Account account) {
        String code = request.text("invitationCode").trim();
        String ratio = settings.invitationCodes.get(code);
        if (ratio == null || account.invitationCode != null) {
            return ok(ratio == null ? "This invitation code is not valid." : "An invitation code was already used.",
                    map("status", 0, "isDiscount", account.invitationCode == null ? 0 : 1));
        }
        account.invitationCode = code;
        account.invitationRatio = ratio;
        account.invitationTime = System.currentTimeMillis();
        return ok("ok", map("status", 1, "isDiscount", 1, "InvitationCode", invitationCode(account)));
    }

    /** Makes an unpaid order for setmealId at the server's own price in CNY; null for an unknown package. */
    private Order newOrder(Request request, String channel, Account account) {
        Product product = productById(request.text("setmealId"));
        if (product == null) {
            return null;
        }
        double cny = product.kind.equals("membership") ? product.cnyDiscountPrice : round2(product.cnyDiscountPrice * discount(account));
        Order order = new Order("SN" + (nextOrder++), account.uid, product, channel, String.valueOf(cny), "CNY");
        orders.put(order.id, order);
        return order;
    }

    /** ALI_ONLINE_PAY / ALI_OFFLINE_PAY (token, uid, amount, setmealId, unit): PayInfoMode with the Alipay order text. */
    private Reply aliPay(Request request, Account account) {
        Order order = newOrder(request, "alipay", account);
        if (order == null) {
            return fail(0, "This package is not on sale.");
        }
        String payinfo = "app_id=local&method=alipay.trade.app.pay&out_trade_no=" + order.id
                + "&total_amount=" + order.amount + "&subject=" + order.product.name.replace(' ', '+');
        return ok("ok", map("payinfo", payinfo, "message", "Order " + order.id + " is waiting for payment."));
    }

    /** WX_ONLINE_PAY / WX_OFFLINE_PAY (token, uid, amount, setmealId, unit): RechargeDto, prepay_id being the order. */
    private Reply wxPay(Request request, Account account) {
        Order order = newOrder(request, "wechat", account);
        if (order == null) {
            return fail(0, "This package is not on sale.");
        }
        String nonce = newToken().substring(0, 16);
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5("appid=" + settings.wxAppId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + settings.wxMchId + "&prepayid=" + order.id + "&timestamp=" + timeStamp + "&key=" + signSecret).toUpperCase(Locale.ROOT);
        return ok("ok", map("appid", settings.wxAppId, "mch_id", settings.wxMchId, "prepay_id", order.id,
                "nonce_str", nonce, "timeStamp", timeStamp, "sign", sign));
    }

    /**
     * The Google Play purchase reports (GOOGLE_SUBSCRIBE_IN_APP_PAY and the two recharge ones;
     * productId, googleToken, packageName). The server cannot ask Google Play, so a purchase counts
     * as paid only once its order was marked paid; until then the answer is a refusal. The same
     * token always names the same order.
     */
    private Reply googlePay(Request request, Account account) {
        String token = request.text("googleToken");
        Product product = productByGoogleId(request.text("productId"));
        if (product == null || token.isEmpty()) {
            return fail(0, "This purchase is not known.");
        }
        Order order = null;
        for (Order o : orders.values()) {
            if (token.equals(o.googleToken)) {
                order = o;
            }
        }
        if (order == null) {
            String amount = request.param("amount") == null ? String.valueOf(product.discountPrice) : request.text("amount");
            String unit = request.param("unit") == null ? "USD" : request.text("unit");
            order = new Order("SN" + (nextOrder++), account.uid, product, "google", amount, unit);
            order.googleToken = token;
            orders.put(order.id, order);
        }
        if (!order.paid) {
            return fail(0, "The payment for order " + order.id + " has not been received.");
        }
        return ok("ok", map("status", 1, "msg", "Order " + order.id + " is paid."));
    }

    /** Whether the account may use offline languages now. */
    private static boolean offlineActive(Account account) {
        return account != null && account.offlineEndTime > System.currentTimeMillis();
    }

    /** A language pack or the shared config as a zip built here, cached; entries land under offline/. */
    private byte[] packZip(String name) {
        byte[] cached = packZips.get(name);
        if (cached != null) {
            return cached;
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.util.Random content = new java.util.Random(name.hashCode());
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            Map<String, Integer> entries = new LinkedHashMap<>();
            if (name.equals("config")) {
                entries.put("offline/config/engine.dat", 16 * 1024);
            } else {
                entries.put("offline/asr/" + name + "/acoustic.dat", 48 * 1024);
                entries.put("offline/mt/resource/" + name + ".dict", 24 * 1024);
                entries.put("offline/tts/" + name + ".voice", 16 * 1024);
            }
            StringBuilder manifest = new StringBuilder("pack=" + name + "\n");
            for (Map.Entry<String, Integer> entry : entries.entrySet()) {
                byte[] data = new byte[entry.getValue()];
                content.nextBytes(data);
                zip.putNextEntry(new java.util.zip.ZipEntry(entry.getKey()));
                zip.write(data);
                zip.closeEntry();
                manifest.append(entry.getKey()).append('=').append(data.length).append('\n');
            }
            zip.putNextEntry(new java.util.zip.ZipEntry(name.equals("config") ? "offline/config/offline.cfg"
                    : "offline/" + name + ".pack"));
            zip.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        packZips.put(name, bytes.toByteArray());
        return bytes.toByteArray();
    }

    /** The unzipped size of a pack: the sum of its entries. */
    private long unzippedSize(String name) {
        long size = 0;
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(packZip(name)))) {
            byte[] buffer = new byte[8192];
            while (in.getNextEntry() != null) {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    size += len;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return size;
    }

    /** PurchaseDownloadMode for the account (null when logged out): download links only while offline use is bought. */
    private Map<String, Object> offlineList(Account account) {
        boolean active = offlineActive(account);
        String key = active ? account.downloadKey : null;
        List<Object> resources = new ArrayList<>();
        for (Map.Entry<Integer, String> pack : settings.offlinePacks.entrySet()) {
            String flag = pack.getValue();
            resources.add(map("code", pack.getKey(), "size", packZip(flag).length,
                    "afterDecompressionSize", unzippedSize(flag),
                    "url", active ? baseUrl() + "/offline/file?name=" + flag + "&key=" + key : "",
                    "isExchange", active ? 1 : 0, "isCanDownload", active ? 1 : 0));
        }
        return map("status", active ? 1 : 0, "endTime", account == null ? 0 : account.offlineEndTime,
                "accountBalance", 0.0,
                "configInfo", map("size", packZip("config").length, "afterDecompressionSize", unzippedSize("config"),
                        "url", active ? baseUrl() + "/offline/file?name=config&key=" + key : ""),
                "resourceInfo", resources);
    }

    /** OFFLINE_LANG_LIST (token, uid, may be empty; appType, deviceSerial): PurchaseDownloadMode. */
    private Reply offlineLangList(Request request) {
        return ok("ok", offlineList(authenticated(request)));
    }

    /** The download links of OFFLINE_LANG_LIST (name, key): the zip, only while the key's account has offline use. */
    private Reply offlineFile(Request request) {
        Account owner = null;
        for (Account account : accountsByUid.values()) {
            if (account.downloadKey.equals(request.text("key"))) {
                owner = account;
            }
        }
        String name = request.text("name");
        if (!offlineActive(owner)) {
            return new Reply(403, "text/plain; charset=utf-8", "Offline languages have not been bought.");
        }
        if (!name.equals("config") && !settings.offlinePacks.containsValue(name)) {
            return new Reply(404, "text/plain; charset=utf-8", "No such pack.");
        }
        return new Reply(200, "application/zip", packZip(name));
    }

    /** UPLOAD_DOWNLOAD_DATA (token, uid, langCode, deviceSerial, serialNum): PurchaseResultMode. */
    private Reply uploadDownloadData(Request request, Account account) {
        if (!offlineActive(account)) {
            return fail(0, "Offline languages have not been bought.");
        }
        String langCode = request.text("langCode").trim();
        if (langCode.isEmpty()) {
            return fail(0, "langCode is missing.");
        }
        account.downloadedPacks.add(langCode);
        return ok("ok", map("status", 1, "accountBalance", 0.0, "offlineFileInfo", offlineList(account)));
    }

    /** A card as CardListBean: status 1 valid, 2 running out within a week, 3 over. */
    private static Map<String, Object> card(long createTime, long endTime, int timeLength) {
        long now = System.currentTimeMillis();
        int status = endTime <= now ? 3 : endTime - now < 7 * DAY ? 2 : 1;
        return map("createTime", day(createTime), "endTime", day(endTime), "status", status, "timeLength", timeLength);
    }

    /** QUERY_PREPAID_CARD_URL (token, uid; cardType "0" for the free card): AllPrepaidCardMode, newest first. */
    private Reply prepaidCards(Request request, Account account) {
        expireMembership(account);
        renew(account);
        List<Object> cards = new ArrayList<>();
        if ("0".equals(request.param("cardType"))) {
            if (account.rank == 0) {
                cards.add(card(account.vipResetTime - 30 * DAY, account.vipResetTime, account.vipTotalMinutes));
            }
        } else {
            for (int i = account.cards.size() - 1; i >= 0; i--) {
                Card c = account.cards.get(i);
                cards.add(card(c.createTime, c.endTime, c.timeLength));
            }
        }
        return ok("ok", map("cardList", cards));
    }

    /**
     * TANS_EXCHANGE (token, uid, pinNum): CardExchangeMode. A PIN of settings.cardPins not taken
     * yet becomes a prepaid card of its minutes; a used or unknown PIN is refused with result 0.
     */
    private Reply exchangeCard(Request request, Account account) {
        String pin = request.text("pinNum").trim();
        Integer minutes = settings.cardPins.get(pin);
        if (minutes == null || usedCardPins.contains(pin)) {
            return fail(0, minutes == null ? "This card PIN is not valid." : "This card has already been used.");
        }
        usedCardPins.add(pin);
        addPackageMinutes(account, minutes, System.currentTimeMillis());
        return ok(minutes + " minutes were added to your account.", map("timeLength", minutes));
    }

    /** QUERY_VIP_CARD_URL (token, uid): VipCardMode of the membership now held (empty for the free rank). */
    private Reply vipCard(Request request, Account account) {
        expireMembership(account);
        renew(account);
        boolean member = account.rank > 0;
        return ok("ok", map("validDateTime", member ? day(account.vipEndTime) : "",
                "timeLength", member ? account.vipRemainingMinutes : 0,
                "timeLengthOfMonth", member ? account.vipTotalMinutes : 0));
    }

    /** One page of items: page 'first' is the first one; returns the items and the next page number or 0. */
    private <T> Object[] recordPage(List<T> items, int page, int first) {
        int size = Math.max(1, settings.recordPageSize);
        int from = Math.max(0, (page - first) * size);
        List<T> slice = from >= items.size() ? new ArrayList<>() : new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
        int next = from + size < items.size() ? page + 1 : 0;
        return new Object[]{slice, next};
    }

    /** Paid orders of the account of one kind, newest first. */
    private List<Order> paidOrders(Account account, boolean memberships) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.uid == account.uid && order.paid && order.product.kind.equals("membership") == memberships) {
                list.add(0, order);
            }
        }
        return list;
    }

    /** RECHARGE_RECORD (token, uid, pageNum from 1): RechargeRecordBean of paid minute and offline packages. */
    private Reply rechargeRecord(Request request, Account account) {
        Object[] page = recordPage(paidOrders(account, false), request.integer("pageNum", 1), 1);
        List<Object> list = new ArrayList<>();
        for (Object o : (List<?>) page[0]) {
            Order order = (Order) o;
            list.add(map("createTime", order.paidTime, "sn", order.id));
        }
        return ok("ok", map("nextPage", page[1], "rechargeList", list));
    }

    /** VIP_RECORD (GET; token, uid, pageNum from 0): VIPRecordBean of paid memberships. */
    private Reply vipRecord(Request request, Account account) {
        Object[] page = recordPage(paidOrders(account, true), request.integer("pageNum", 0), 0);
        List<Object> list = new ArrayList<>();
        for (Object o : (List<?>) page[0]) {
            Order order = (Order) o;
            list.add(map("amount", order.amount, "createTime", order.paidTime, "setmealName", order.product.name,
                    "sn", order.id, "unit", "CNY".equals(order.unit) ? 1 : 2));
        }
        return ok("ok", map("nextPage", page[1], "memberRechargrLsit", list));
    }

    /** CONSUME_RECORD (token, uid, pageNum from 1): ResumeRecordBean of the account's transcriptions, newest first. */
    private Reply consumeRecord(Request request, Account account) {
        List<ConsumeRecord> newest = new ArrayList<>(account.consumeRecords);
        java.util.Collections.reverse(newest);
        Object[] page = recordPage(newest, request.integer("pageNum", 1), 1);
        List<Object> list = new ArrayList<>();
        for (Object o : (List<?>) page[0]) {
            ConsumeRecord record = (ConsumeRecord) o;
            list.add(map("createTime", record.createTime, "fileId", record.fileId, "status", record.status,
                    "voiceLength", record.voiceLength));
        }
        return ok("ok", map("nextPage", page[1], "recordList", list));
    }

    // ---- recordings

    /** The account's recordings in (deleted true) or out of the recycle bin, newest first. */
    private List<ServerFile> listed(Account account, boolean deleted) {
        List<ServerFile> list = new ArrayList<>();
        for (ServerFile file : files.getOrDefault(account.uid, new ArrayList<>())) {
            if (file.deleted == deleted) {
                list.add(file);
            }
        }
        if (deleted) {
            list.sort((a, b) -> Long.compare(b.deleteTime, a.deleteTime));
        } else {
            list.sort((a, b) -> b.fileId.compareTo(a.fileId));
        }
        return list;
    }

    /** The account's recording with this id, or null. */
    private ServerFile file(Account account, String fileId) {
        for (ServerFile file : files.getOrDefault(account.uid, new ArrayList<>())) {
            if (file.fileId.equals(fileId)) {
                return file;
            }
        }
        return null;
    }

    /** The ids of a comma list such as "a,b," (blanks left out). */
    private static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        for (String id : text.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** A recording as OnlineRecordMessage.FilelistBean reads it. */
    private static Map<String, Object> fileBean(ServerFile file) {
        return map("uid", file.uid, "fileSize", file.fileSize, "isConvert", file.isConvert,
                "title", file.title, "fileId", file.fileId, "dirId", file.dirId,
                "createTime", file.createTime, "audioType", file.audioType, "modifyTime", file.modifyTime,
                "isTranscription", file.isTranscription, "uploadTime", file.uploadTime,
                "timeLength", file.timeLength, "voice", file.voice, "isConspectus", file.isConspectus,
                "isSummary", file.isSummary, "audioFrameDatas", file.audioFrameDatas);
    }

    /**
     * QUERY_FILE_LIST (token, uid, queryParam 0 the list / 1 the recycle bin, pageNum from 1):
     * OnlineRecordMessage, settings().filePageSize a page; nextPage is 0 on the last page.
     */
    private Reply queryFileList(Request request, Account account) {
        List<ServerFile> list = listed(account, request.integer("queryParam", 0) == 1);
        int pageSize = Math.max(1, settings.filePageSize);
        int pageNum = Math.max(1, request.integer("pageNum", 1));
        int from = Math.min(list.size(), (pageNum - 1) * pageSize);
        int to = Math.min(list.size(), from + pageSize);
        List<Map<String, Object>> page = new ArrayList<>();
        for (ServerFile file : list.subList(from, to)) {
            page.add(fileBean(file));
        }
        return ok("ok", map("nextPage", to < list.size() ? pageNum + 1 : 0, "counts", list.size(),
                "pageSize", pageSize, "message", "", "pageNum", pageNum, "filelist", page));
    }

    /** SEARCH_FILE (token, uid, searchWords): the recordings (not deleted) whose title holds the words. */
    private Reply searchFile(Request request, Account account) {
        String words = request.text("searchWords").trim().toLowerCase(Locale.ROOT);
        if (words.isEmpty()) {
            return fail(0, "Please enter words to search for.");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (ServerFile file : listed(account, false)) {
            if (file.title != null && file.title.toLowerCase(Locale.ROOT).contains(words)) {
                found.add(fileBean(file));
            }
        }
        return ok("ok", found);
    }

    /** EDIT_FILE_TITLE (token, uid, fileId, title). */
    private Reply editFileTitle(Request request, Account account) {
        String title = request.text("title").trim();
        if (title.isEmpty()) {
            return fail(0, "Please enter the recording's name.");
        }
        ServerFile file = file(account, request.text("fileId"));
        if (file == null || file.deleted) {
            return fail(0, "This recording does not exist.");
        }
        file.title = title;
        file.modifyTime = System.currentTimeMillis();
        return ok("The name has been changed.", null);
    }

    /**
     * DELETE_FILES (token, uid, fileIds "a,b,"): moves the account's recordings with these ids to
     * its recycle bin; ids of recordings never uploaded are passed over.
     */
    private Reply deleteFiles(Request request, Account account) {
        List<String> ids = ids(request.text("fileIds"));
        if (ids.isEmpty()) {
            return fail(0, "No recording was chosen.");
        }
        long now = System.currentTimeMillis();
        for (String id : ids) {
            ServerFile file = file(account, id);
            if (file != null && !file.deleted) {
                file.deleted = true;
                file.deleteTime = now;
            }
        }
        return ok("Deleted.", null);
    }

    /** RECOVERY_RECYCLE_BIN (token, uid, fileIds): takes these recordings out of the recycle bin. */
    private Reply recoverFiles(Request request, Account account) {
        List<String> ids = ids(request.text("fileIds"));
        if (ids.isEmpty()) {
            return fail(0, "No recording was chosen.");
        }
        for (String id : ids) {
            ServerFile file = file(account, id);
            if (file == null || !file.deleted) {
                return fail(0, "This recording is not in the recycle bin.");
            }
        }
        for (String id : ids) {
            ServerFile file = file(account, id);
            file.deleted = false;
            file.deleteTime = 0;
        }
        return ok("Restored.", null);
    }

    /**
     * PHYSICAL_DELETE_FILE (token, uid, and fileIds or isAll=1): deletes recordings of the recycle
     * bin for good, these or all of them.
     */
    private Reply purgeFiles(Request request, Account account) {
        List<ServerFile> list = files.getOrDefault(account.uid, new ArrayList<>());
        if (request.integer("isAll", 0) == 1) {
            list.removeIf(file -> file.deleted);
            return ok("The recycle bin has been emptied.", null);
        }
        List<String> ids = ids(request.text("fileIds"));
        if (ids.isEmpty()) {
            return fail(0, "No recording was chosen.");
        }
        for (String id : ids) {
            ServerFile file = file(account, id);
            if (file == null || !file.deleted) {
                return fail(0, "This recording is not in the recycle bin.");
            }
        }
        list.removeIf(file -> file.deleted && ids.contains(file.fileId));
        return ok("Deleted for good.", null);
    }

    // ---- the record pen: known pens, binding, firmware, live transcription

    /** A pen the server knows. Tests may read its fields. */
    public static final class Pen {
        public final String serialNum;
        /** "C06" or "S01". */
        public final String model;
        /** The pen's encrypted serial number, as the app shows it. */
        public final String key;
        /** The account it is bound to, 0 none. */
        public int boundUid;
        public long boundAt;
        public String bluetoothAddress = "";

        Pen(String serialNum, String model, String key) {
            this.serialNum = serialNum;
            this.model = model;
            this.key = key;
        }

        /** The name the app shows; it reads "note" in it as a C06. */
        public String modelName() {
            return "C06".equalsIgnoreCase(model) ? "Woooask Note" : "S01 Pro";
        }
    }

    /** The newest firmware of one pen model. */
    public static final class Firmware {
        public final String version;
        public final byte[] bytes;
        public final String description;
        /** 2 forces the update. */
        public final int isPromote;
        public final long createTime;

        Firmware(String version, byte[] bytes, String description, int isPromote) {
            this.version = version;
            this.bytes = bytes;
            this.description = description;
            this.isPromote = isPromote;
            this.createTime = System.currentTimeMillis();
        }
    }

    private final Map<String, Pen> pens = new LinkedHashMap<>();
    private final Map<String, Firmware> firmwares = new HashMap<>();
    private final Map<Integer, Long> asrMillis = new HashMap<>();

    /**
     * Makes a pen known to the server (only known pens can be bound). Pens can also be given at
     * start with the system property localserver.pens, "SERIAL:MODEL,SERIAL:MODEL".
     */
    public synchronized Pen registerPen(String serialNum, String model) {
        Pen pen = pens.get(serialNum);
        if (pen == null) {
            pen = new Pen(serialNum, model, md5("pen-key" + serialNum).substring(0, 16).toUpperCase(Locale.ROOT));
            pens.put(serialNum, pen);
        }
        return pen;
    }

    public synchronized Pen pen(String serialNum) {
        return pens.get(serialNum);
    }

    /**
     * Offers a firmware for a model. The file is served at baseUrl()/firmware/MODEL-VERSION.bin;
     * the pen stand-in checks its first line, "PENFW MODEL VERSION".
     */
    public synchronized Firmware setFirmware(String model, String version, byte[] bytes, String description, int isPromote) {
        Firmware firmware = new Firmware(version, bytes, description, isPromote);
        firmwares.put(model.toUpperCase(Locale.ROOT), firmware);
        final byte[] body = bytes;
        route("/firmware/" + model.toUpperCase(Locale.ROOT) + "-" + version + ".bin",
                r -> new Reply(200, "application/octet-stream", body));
        return firmware;
    }

    /** A firmware image as the pens accept it: the header line, then size - header bytes. */
    public static byte[] firmwareImage(String model, String version, int size) {
        byte[] header = ("PENFW " + model.toUpperCase(Locale.ROOT) + " " + version + "\n").getBytes(StandardCharsets.US_ASCII);
        byte[] image = new byte[Math.max(size, header.length)];
        System.arraycopy(header, 0, image, 0, header.length);
        java.util.Random random = new java.util.Random(version.hashCode());
        for (int i = header.length; i < image.length; i++) {
            image[i] = (byte) random.nextInt(256);
        }
        return image;
    }

    private void loadPens(String spec) {
        for (String item : spec.split(",")) {
            String[] parts = item.trim().split(":");
            if (parts.length == 2 && !parts[0].isEmpty()) {
                registerPen(parts[0].trim(), parts[1].trim().toUpperCase(Locale.ROOT));
            }
        }
        setFirmware("C06", "8.00", firmwareImage("C06", "8.00", 16 * 1024), "Better audio decoding, fewer lost frames.", 0);
        setFirmware("S01", "8.00", firmwareImage("S01", "8.00", 16 * 1024), "Better audio decoding, fewer lost frames.", 0);
    }

    private static String maskAccount(Account account) {
        String name = account.email != null ? account.email : account.phone != null ? account.phone : account.key;
        int at = name.indexOf('@');
        String head = at > 0 ? name.substring(0, at) : name;
        String tail = at > 0 ? name.substring(at) : "";
        return (head.length() <= 2 ? head.charAt(0) + "*" : head.substring(0, 2) + "***") + tail;
    }

    /**
     * MAC_ADDRESS_URL (uid, token, serialNum, bluetoothAddress): MacAddressMode. An unknown pen is
     * refused without data; a known one is bound to the account (status 1) unless another account
     * holds it (status 2).
     */
    private Reply verifyPen(Request request) {
        Pen pen = pens.get(request.text("serialNum").trim());
        if (pen == null) {
            return fail(0, "This pen is not known.");
        }
        Account account = authenticated(request);
        if (account == null) {
            return fail(-1, "Please log in again.");
        }
        Map<String, Object> data = map("key", pen.key, "serialNum", pen.serialNum, "serialNumModel", pen.modelName());
        if (pen.boundUid != 0 && pen.boundUid != account.uid) {
            Account owner = accountsByUid.get(pen.boundUid);
            data.put("status", 2);
            data.put("boundAccount", owner == null ? "" : maskAccount(owner));
            return ok("This pen is bound to another account.", data);
        }
        if (pen.boundUid != account.uid) {
            pen.boundUid = account.uid;
            pen.boundAt = System.currentTimeMillis();
        }
        pen.bluetoothAddress = request.text("bluetoothAddress");
        data.put("status", 1);
        return ok("ok", data);
    }

    /** ALL_BIND_DEVICE (uid, token): ArrayList<AllBindDevice{serialNum, serialNumModel}>. */
    private Reply boundPens(Request request, Account account) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Pen pen : pens.values()) {
            if (pen.boundUid == account.uid) {
                list.add(map("serialNum", pen.serialNum, "serialNumModel", pen.modelName()));
            }
        }
        return ok("ok", list);
    }

    /**
     * REMOVE_BINDING (uid, token; the app sends no serial): RemoveBindBean. Unbinds the pen the
     * account bound last.
     */
    private Reply unbindPen(Request request, Account account) {
        Pen last = null;
        for (Pen pen : pens.values()) {
            if (pen.boundUid == account.uid && (last == null || pen.boundAt >= last.boundAt)) {
                last = pen;
            }
        }
        if (last == null) {
            return ok("No pen is bound.", map("status", 0));
        }
        last.boundUid = 0;
        return ok("Unbound.", map("status", 1, "serialNum", last.serialNum));
    }

    /**
     * CHECK_FIRMWARE_UPDATE (versionCode, serialNum, serialType): FirmwareUpdateMode; status 1 with
     * info when the model has a newer firmware, 0 otherwise.
     */
    private Reply checkFirmware(Request request, Account account) {
        Pen pen = pens.get(request.text("serialNum").trim());
        if (pen == null) {
            return fail(0, "This pen is not known.");
        }
        Firmware firmware = firmwares.get(pen.model.toUpperCase(Locale.ROOT));
        float current;
        try {
            current = Float.parseFloat(request.text("versionCode").trim().replaceFirst("^[vV]", ""));
        } catch (NumberFormatException e) {
            current = 0;
        }
        Map<String, Object> data = map("encrySerialNumber", pen.key, "status", 0, "message", "The firmware is up to date.");
        if (firmware != null && Float.parseFloat(firmware.version) > current) {
            data.put("status", 1);
            data.put("message", "A new firmware is available.");
            data.put("info", map(
                    "currentVersion", firmware.version,
                    "newVersion", Float.parseFloat(firmware.version),
                    "description", firmware.description,
                    "firmwareUrl", baseUrl() + "/firmware/" + pen.model.toUpperCase(Locale.ROOT) + "-" + firmware.version + ".bin",
                    "size", (long) firmware.bytes.length,
                    "isPromote", firmware.isPromote,
                    "createTime", firmware.createTime,
                    "modifyTime", firmware.createTime));
        }
        return ok("ok", data);
    }

    /**
     * The live transcription stand-in (uid, token, lang, target, fileId, offset ms, offline, file
     * part "audio": 16 kHz mono 16-bit PCM). It finds the sounding stretches of the audio (RMS of
     * 100 ms windows above about -36 dBFS) and writes one sentence for them: when, how long and
     * how loud; the translation is the same sentence marked with the target language. Online use
     * costs the account one minute for each started minute of audio; with no minutes left it
     * answers result 2.
     */
    private Reply recognize(Request request, Account account) {
        Request.Upload audio = request.files.get("audio");
        if (audio == null) {
            return fail(0, "No audio.");
        }
        boolean offline = "1".equals(request.text("offline"));
        renew(account);
        int minutesLeft = (account.rank == -1 ? 0 : account.vipRemainingMinutes) + account.packageRemainingMinutes;
        if (!offline && minutesLeft <= 0) {
            return fail(2, "No transcription minutes left.");
        }
        short[] pcm = new short[audio.bytes.length / 2];
        java.nio.ByteBuffer.wrap(audio.bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        long chunkMillis = pcm.length * 1000L / 16000;
        if (!offline) {
            long before = asrMillis.getOrDefault(account.uid, 0L);
            long after = before + chunkMillis;
            asrMillis.put(account.uid, after);
            long minutes = (after + 59999) / 60000 - (before + 59999) / 60000;
            for (long i = 0; i < minutes; i++) {
                if (account.rank != -1 && account.vipRemainingMinutes > 0) {
                    account.vipRemainingMinutes--;
                } else if (account.packageRemainingMinutes > 0) {
                    account.packageRemainingMinutes--;
                }
            }
        }
        int window = 1600;
        int voiced = 0;
        int first = -1;
        double peakRms = 0;
        for (int start = 0; start + window <= pcm.length; start += window) {
            double sum = 0;
            for (int i = start; i < start + window; i++) {
                sum += (double) pcm[i] * pcm[i];
            }
            double rms = Math.sqrt(sum / window);
            if (rms > 520) {
                voiced++;
                if (first < 0) {
                    first = start;
                }
                peakRms = Math.max(peakRms, rms);
            }
        }
        String text = "";
        String translation = "";
        if (voiced > 0) {
            long at = request.integer("offset", 0) + first * 1000L / 16000;
            int db = (int) Math.round(20 * Math.log10(peakRms / 32768.0));
            text = String.format(Locale.ROOT, "Voice at %02d:%02d, %.1f s, %d dB.", at / 60000, (at / 1000) % 60, voiced / 10.0, db);
            String target = request.text("target");
            translation = target.isEmpty() ? "" : "[" + target + "] " + text;
        }
        return ok("ok", map("text", text, "translation", translation, "fileId", request.text("fileId")));
    }

    // ---- object store, AI summaries and sharing (the player)

    /** An object of the object store: its bytes, type and MD5 (its ETag). */
    private static final class StoredObject {
        final byte[] bytes;
        final String contentType;
        final String etag;

        StoredObject(byte[] bytes, String contentType, String etag) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.etag = etag;
        }
    }

    /** Temporary object store credentials handed out by OSS_AUTH_SERVER_URL. */
    private static final class StsCredential {
        final String accessKeyId;
        final String secret;
        final long expiresAt;

        StsCredential(String accessKeyId, String secret, long expiresAt) {
            this.accessKeyId = accessKeyId;
            this.secret = secret;
            this.expiresAt = expiresAt;
        }
    }

    /** An object store path, /bucket/key, as the OSS SDK builds it for an IP endpoint. */
    private static final Pattern OBJECT = Pattern.compile("^/([a-z0-9][a-z0-9-]{2,62})/(.+)$");
    private static final Pattern CALLBACK_VAR = Pattern.compile("\\$\\{([^}]*)}");

    /** Objects by "bucket/key". */
    private final Map<String, StoredObject> objects = new HashMap<>();
    /** Credentials by their security token. */
    private final Map<String, StsCredential> stsCredentials = new HashMap<>();
    /** Recordings by the id of their summary task. */
    private final Map<String, ServerFile> summaryTasks = new HashMap<>();
    /** Runs the speech stand-in, one task at a time, outside the server's lock. */
    private final ExecutorService summaryExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "summary-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    /** The object stored under "bucket/key", or null. */
    public synchronized byte[] object(String bucketAndKey) {
        StoredObject object = objects.get(bucketAndKey);
        return object == null ? null : object.bytes.clone();
    }

    /**
     * OSS_AUTH_SERVER_URL (GET): new temporary credentials, valid settings().stsTtlMillis, in the
     * form the SDK's OSSAuthCredentialsProvider reads (not the envelope).
     */
    private Reply ossCredentials(Request request) {
        long expiresAt = System.currentTimeMillis() + settings.stsTtlMillis;
        StsCredential credential = new StsCredential("STS." + newToken(), newToken(), expiresAt);
        String securityToken = newToken() + newToken();
        stsCredentials.put(securityToken, credential);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(map("StatusCode", 200,
                "AccessKeyId", credential.accessKeyId, "AccessKeySecret", credential.secret,
                "SecurityToken", securityToken, "Expiration", iso.format(new Date(expiresAt)))));
    }

    /**
     * The object store at the server's root: PUT /bucket/key stores an object, signed with
     * credentials from OSS_AUTH_SERVER_URL, and makes the upload callback its x-oss-callback header
     * asks for, whose answer becomes the reply; GET serves a stored object. Null for any other
     * request.
     */
    private Reply objectStore(Request request) {
        Matcher m = OBJECT.matcher(request.path);
        if (!m.matches()) {
            return null;
        }
        String bucket = m.group(1);
        String key = URLDecoder.decode(m.group(2).replace("+", "%2B"), StandardCharsets.UTF_8);
        String name = bucket + "/" + key;
        if (request.method.equals("GET")) {
            StoredObject object = objects.get(name);
            if (object == null) {
                return null;
            }
            Reply reply = new Reply(200, object.contentType, object.bytes);
            reply.headers.put("ETag", "\"" + object.etag + "\"");
            return reply;
        }
        if (!request.method.equals("PUT")) {
            return null;
        }
        String denied = checkOssSignature(request, bucket, key);
        if (denied != null) {
            return ossError(403, "AccessDenied", denied);
        }
        String type = request.header("content-type");
        StoredObject object = new StoredObject(request.body, type.isEmpty() ? "application/octet-stream" : type,
                md5Hex(request.body));
        objects.put(name, object);
        String callback = request.header("x-oss-callback");
        Reply reply = callback.isEmpty() ? new Reply(200, "application/xml", new byte[0])
                : ossCallback(request, bucket, key, object, callback);
        reply.headers.put("ETag", "\"" + object.etag + "\"");
        reply.headers.put("x-oss-request-id", newToken());
        return reply;
    }

    /**
     * Why this upload is refused, or null: it must carry a security token from
     * OSS_AUTH_SERVER_URL that is still valid, and the OSS (V1) signature made with its secret.
     */
    private String checkOssSignature(Request request, String bucket, String key) {
        StsCredential credential = stsCredentials.get(request.header("x-oss-security-token"));
        if (credential == null) {
            return "Unknown security token.";
        }
        if (credential.expiresAt < System.currentTimeMillis()) {
            return "The security token has expired.";
        }
        String prefix = "OSS " + credential.accessKeyId + ":";
        String authorization = request.header("authorization");
        if (!authorization.startsWith(prefix)) {
            return "The request is not signed with this token's key.";
        }
        Map<String, String> signed = new TreeMap<>();
        signed.put("content-md5", request.header("content-md5"));
        signed.put("content-type", request.header("content-type"));
        signed.put("date", request.header("date"));
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            if (header.getKey().startsWith("x-oss-")) {
                signed.put(header.getKey(), header.getValue().trim());
            }
        }
        StringBuilder canonical = new StringBuilder(request.method).append('\n');
        for (Map.Entry<String, String> header : signed.entrySet()) {
            if (header.getKey().startsWith("x-oss-")) {
                canonical.append(header.getKey()).append(':');
            }
            canonical.append(header.getValue()).append('\n');
        }
        canonical.append('/').append(bucket).append('/').append(key);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(credential.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(
                    mac.doFinal(canonical.toString().getBytes(StandardCharsets.UTF_8)));
            return signature.equals(authorization.substring(prefix.length())) ? null : "The signature does not match.";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes the upload callback: fills the ${...} variables of the callback body (JSON values for a
     * JSON body) and hands it to this server's handler for the callback URL, whose answer is
     * returned. A callback to another server or a failing one answers 502 CallbackFailed.
     */
    private Reply ossCallback(Request request, String bucket, String key, StoredObject object, String encoded) {
        Map<String, String> callback = new LinkedHashMap<>();
        Map<String, String> vars = new LinkedHashMap<>();
        try {
            Request.parseJson(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8), callback);
            String encodedVars = request.header("x-oss-callback-var");
            if (!encodedVars.isEmpty()) {
                Request.parseJson(new String(Base64.getDecoder().decode(encodedVars), StandardCharsets.UTF_8), vars);
            }
        } catch (RuntimeException e) {
            return ossError(400, "InvalidArgument", "The callback cannot be read.");
        }
        boolean json = callback.getOrDefault("callbackBodyType", "").startsWith("application/json");
        Matcher variable = CALLBACK_VAR.matcher(callback.getOrDefault("callbackBody", ""));
        StringBuilder body = new StringBuilder();
        while (variable.find()) {
            String name = variable.group(1);
            Object value;
            if (name.equals("bucket")) {
                value = bucket;
            } else if (name.equals("object")) {
                value = key;
            } else if (name.equals("etag")) {
                value = object.etag;
            } else if (name.equals("size")) {
                value = object.bytes.length;
            } else if (name.equals("mimeType")) {
                value = object.contentType;
            } else {
                value = vars.getOrDefault(name, "");
            }
            String text = json ? gson.toJson(value) : URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
            variable.appendReplacement(body, Matcher.quoteReplacement(text));
        }
        variable.appendTail(body);
        URI url;
        try {
            url = URI.create(callback.getOrDefault("callbackUrl", ""));
        } catch (IllegalArgumentException e) {
            return ossError(400, "InvalidArgument", "The callback URL is not valid.");
        }
        Handler handler = routes.get(url.getRawPath());
        boolean here = url.getHost() != null && (url.getHost().equals("127.0.0.1") || url.getHost().equals("localhost"))
                && url.getPort() == server.getAddress().getPort();
        if (!here || handler == null) {
            return ossError(502, "CallbackFailed", "Only this server's callbacks are made.");
        }
        Map<String, String> params = new LinkedHashMap<>();
        Request.parseUrlEncoded(url.getRawQuery(), params);
        if (json) {
            Request.parseJson(body.toString(), params);
        } else {
            Request.parseUrlEncoded(body.toString(), params);
        }
        Reply answer = handler.handle(Request.internal("POST", url.getRawPath(), params));
        if (answer.status != 200) {
            return ossError(502, "CallbackFailed", "The callback answered " + answer.status + ".");
        }
        return new Reply(200, answer.contentType, answer.body);
    }

    private Reply ossError(int status, String code, String message) {
        String requestId = newToken();
        Reply reply = new Reply(status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>"
                + escape(code) + "</Code><Message>" + escape(message) + "</Message><RequestId>" + requestId
                + "</RequestId><HostId>127.0.0.1</HostId></Error>");
        reply.headers.put("x-oss-request-id", requestId);
        return reply;
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * UPLOAD_CALLBACK, made by the object store after an upload with the body the app asked for
     * (object, size, uid, token, title, place, timelength, id, type, audioFrameDatas, isconvert):
     * UploadOssResult, data.status 1 when the recording is taken (with its uploadTime), 0 when the
     * account or the object is not right, 2 when the account's cloud space
     * (settings().cloudSpaceBytes) would overflow; then the object is dropped.
     */
    private Reply uploadCallback(Request request) {
        Account account = authenticated(request);
        if (account == null) {
            return ok("Please log in again.", map("status", 0));
        }
        String fileId = request.text("id");
        String key = request.text("object");
        String name = null;
        for (String stored : objects.keySet()) {
            if (stored.endsWith("/" + key) && stored.indexOf('/') == stored.length() - key.length() - 1) {
                name = stored;
            }
        }
        if (fileId.isEmpty() || key.isEmpty() || name == null) {
            return ok("The upload was not found.", map("status", 0));
        }
        long size = objects.get(name).bytes.length;
        long used = 0;
        for (ServerFile file : files.getOrDefault(account.uid, new ArrayList<>())) {
            if (!file.fileId.equals(fileId)) {
                used += file.fileSize;
            }
        }
        if (used + size > settings.cloudSpaceBytes) {
            objects.remove(name);
            return ok("Not enough cloud space.", map("status", 2));
        }
        ServerFile file = addFile(account.uid, fileId, request.text("title"));
        long now = System.currentTimeMillis();
        if (!request.text("title").isEmpty()) {
            file.title = request.text("title");
        }
        file.place = request.text("place");
        file.fileSize = size;
        file.timeLength = request.integer("timelength", 0);
        file.audioType = request.integer("type", file.audioType);
        file.isConvert = request.integer("isconvert", 0);
        String frames = request.text("audioFrameDatas");
        if (!frames.isEmpty()) {
            try {
                file.audioFrameDatas = gson.fromJson(frames, new com.google.gson.reflect.TypeToken<List<Integer>>() {
                }.getType());
            } catch (RuntimeException e) {
                file.audioFrameDatas = new ArrayList<>();
            }
        }
        file.objectKey = name;
        file.voice = baseUrl() + "/" + name;
        file.uploadTime = now;
        file.modifyTime = now;
        return ok("ok", map("status", 1, "uploadTime", now));
    }

    /**
     * SUBMIT_SUMMARIZE (token, uid, fileId, templateId, isSpeaker, languages, languagesCode,
     * aiModel): starts a summary of an uploaded recording by the speech stand-in and answers
     * SubmitSummarizeResultBean. It takes the recording's minutes (rounded up) from the membership,
     * then from bought minutes; without enough of them it refuses with result 2. The minutes come
     * back if the task fails.
     */
    private Reply submitSummarize(Request request, Account account) {
        ServerFile file = file(account, request.text("fileId"));
        if (file == null || file.deleted || file.objectKey == null || !objects.containsKey(file.objectKey)) {
            return fail(0, "Upload the recording first.");
        }
        if (file.taskId != null && file.taskStatus == 0) {
            return ok("ok", map("fileId", file.fileId, "taskId", file.taskId, "uid", account.uid));
        }
        byte[] audio = objects.get(file.objectKey).bytes;
        long millis;
        try {
            millis = SpeechStandIn.durationMillis(audio);
        } catch (IOException e) {
            return fail(0, "The recording cannot be read.");
        }
        int minutes = (int) Math.max(1, (millis + 59999) / 60000);
        renew(account);
        int membership = account.rank == -1 ? 0 : account.vipRemainingMinutes;
        if (membership + account.packageRemainingMinutes < minutes) {
            return fail(2, "Not enough transcription minutes. Please top up.");
        }
        int fromMembership = Math.min(membership, minutes);
        int fromPackage = minutes - fromMembership;
        account.vipRemainingMinutes -= fromMembership;
        account.packageRemainingMinutes -= fromPackage;

        SpeechStandIn.Job job = new SpeechStandIn.Job();
        job.title = file.title == null ? "" : file.title;
        job.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(file.createTime));
        job.place = file.place == null ? "" : file.place;
        job.templateId = request.integer("templateId", 1);
        job.tellSpeakers = request.integer("isSpeaker", 0) == 1;
        job.languages = request.text("languages");
        job.languagesCode = request.text("languagesCode");
        String taskId = newToken();
        file.taskId = taskId;
        file.taskStatus = 0;
        file.languages = job.languages;
        summaryTasks.put(taskId, file);
        summaryExecutor.execute(() -> finishSummary(account, file, taskId, audio, job, fromMembership, fromPackage, millis));
        return ok("ok", map("fileId", file.fileId, "taskId", taskId, "uid", account.uid));
    }

    /** Runs the stand-in for a task and records its results (or its failure) on the recording. */
    private void finishSummary(Account account, ServerFile file, String taskId, byte[] audio, SpeechStandIn.Job job,
                               int fromMembership, int fromPackage, long millis) {
        SpeechStandIn.Result result = null;
        try {
            result = SpeechStandIn.analyse(audio, job);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        synchronized (this) {
            if (!taskId.equals(file.taskId)) {
                return;
            }
            long now = System.currentTimeMillis();
            if (result == null) {
                file.taskStatus = 2;
                account.vipRemainingMinutes += fromMembership;
                account.packageRemainingMinutes += fromPackage;
                account.consumeRecords.add(new ConsumeRecord(now, file.fileId, 2, millis / 1000));
                return;
            }
            file.segmentsContent = result.segmentsContent;
            file.conspectus = result.conspectus;
            file.summary = result.summary;
            file.isTranscription = 1;
            file.isConspectus = 1;
            file.isSummary = 1;
            file.modifyTime = now;
            file.taskStatus = 1;
            account.consumeRecords.add(new ConsumeRecord(now, file.fileId, 1, millis / 1000));
        }
    }

    /**
     * QUERY_SUMMARIZE (token, uid, fileId, taskId): QuerySummarizeBean, status 0 while the task
     * runs, 1 with the results when done, 2 when it failed or a newer task replaced it.
     */
    private Reply querySummarize(Request request, Account account) {
        String taskId = request.text("taskId");
        ServerFile file = summaryTasks.get(taskId);
        if (file == null || file.uid != account.uid || !file.fileId.equals(request.text("fileId"))) {
            return fail(0, "No such summary task.");
        }
        if (!taskId.equals(file.taskId)) {
            return ok("ok", map("status", 2));
        }
        if (file.taskStatus == 1) {
            return ok("ok", map("status", 1, "data", map("summary", file.summary,
                    "conspectus", file.conspectus, "segmentsContent", file.segmentsContent)));
        }
        return ok("ok", map("status", file.taskStatus));
    }

    /**
     * QUERY_RECORD_SUMMARIZE (token, uid, fileId): RecordSummarizeDetail of the uploaded recording,
     * or no data when it is not in the cloud.
     */
    private Reply recordSummarize(Request request, Account account) {
        ServerFile file = file(account, request.text("fileId"));
        if (file == null || file.deleted) {
            return ok("This recording is not in the cloud.", null);
        }
        Map<String, Object> detail = map("audioFrameDatas", file.audioFrameDatas, "audioType", file.audioType,
                "conspectus", file.conspectus, "content", TextForms.transcript(file.segmentsContent),
                "createTime", (int) (file.createTime / 1000), "dirId", file.dirId, "fileId", file.fileId,
                "fileSize", (int) file.fileSize, "isConspectus", file.isConspectus, "isSummary", file.isSummary,
                "isTranscription", file.isTranscription, "isUploadOss", 1, "languages", file.languages,
                "modifyTime", (int) (file.modifyTime / 1000), "place", file.place,
                "segmentsContent", file.segmentsContent, "summary", file.summary, "taskId", file.taskId,
                "taskStatus", file.taskStatus, "timeLength", (int) file.timeLength, "title", file.title,
                "uid", file.uid, "voice", file.voice);
        return ok("ok", detail);
    }

    /** EDIT_SUMMARIZE (token, uid, fileId, summary): keeps the edited summary (HTML). */
    private Reply editSummarize(Request request, Account account) {
        ServerFile file = file(account, request.text("fileId"));
        if (file == null || file.deleted) {
            return fail(0, "This recording is not in the cloud.");
        }
        file.summary = request.text("summary");
        file.isSummary = 1;
        file.modifyTime = System.currentTimeMillis();
        return ok("Saved.", null);
    }

    /** EDIT_CONSPECTUS (token, uid, fileId, conspectus): keeps the edited overview (HTML). */
    private Reply editConspectus(Request request, Account account) {
        ServerFile file = file(account, request.text("fileId"));
        if (file == null || file.deleted) {
            return fail(0, "This recording is not in the cloud.");
        }
        file.conspectus = request.text("conspectus");
        file.isConspectus = 1;
        file.modifyTime = System.currentTimeMillis();
        return ok("Saved.", null);
    }

    /**
     * SHARE_RECORD (token, uid, fileId): ShareBean. Overview, transcript and summary each as plain
     * text (for the clipboard), Markdown, HTML, txt and the text of a Word document; the audio as
     * the address it is served at.
     */
    private Reply shareRecord(Request request, Account account) {
        ServerFile file = file(account, request.text("fileId"));
        if (file == null || file.deleted) {
            return fail(0, "This recording is not in the cloud yet.");
        }
        String overview = TextForms.plain(file.conspectus);
        String transcript = TextForms.transcript(file.segmentsContent);
        String summary = TextForms.plain(file.summary);
        return ok("ok", map(
                "conspectus", overview, "conspectus_markdown", TextForms.markdown(file.conspectus),
                "conspectus_html", file.conspectus, "conspectus_txt", overview, "conspectus_docx", overview,
                "content", transcript, "content_markdown", TextForms.transcriptMarkdown(file.segmentsContent),
                "content_html", TextForms.transcriptHtml(file.segmentsContent), "content_txt", transcript,
                "content_docx", transcript,
                "summary", summary, "summary_markdown", TextForms.markdown(file.summary),
                "summary_html", file.summary, "summary_txt", summary, "summary_docx", summary,
                "audioLink", file.voice, "title", file.title, "fileId", file.fileId));
    }

    /** The single-file share (fileId only; AllRecordFragmentPresenter.shareWord): its id and title. */
    private Reply shareSingle(Request request) {
        ServerFile file = anyFile(request.text("fileId"));
        if (file == null || file.deleted) {
            return fail(0, "This recording is not in the cloud yet.");
        }
        return ok("ok", map("fileId", file.fileId, "title", file.title));
    }

    /** The uploaded recording with this id, whoever's it is, or null. */
    private ServerFile anyFile(String fileId) {
        for (List<ServerFile> list : files.values()) {
            for (ServerFile file : list) {
                if (file.fileId.equals(fileId)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * The player pages of the older players (SolretoRecordPlayActivity: /player, with the
     * recharge button; SolretoRecordPlayActivity2: /records, with play, pause and seek): the
     * recording's overview and summary when it is in the cloud, and buttons that call the app's
     * "Android" interface.
     */
    private Reply playerPage(Request request, boolean second) {
        ServerFile file = anyFile(request.text("fileId"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Recording</title></head><body>");
        html.append("<h1>").append(escape(request.text("title"))).append("</h1>");
        if (file == null || file.deleted) {
            html.append("<p>This recording is not in the cloud yet. Upload it to have it transcribed.</p>");
        } else {
            html.append("<h2>Overview</h2>").append(file.conspectus == null ? "<p>Not transcribed yet.</p>" : file.conspectus);
            if (file.summary != null) {
                html.append("<h2>Summary</h2>").append(file.summary);
            }
        }
        if (second) {
            html.append("<p><button onclick=\"Android.playOrPause(1)\">Play</button> "
                    + "<button onclick=\"Android.playOrPause(0)\">Pause</button> "
                    + "<button onclick=\"Android.seek(0)\">To the start</button></p>");
        }
        html.append("<p><button onclick=\"Android.uploadAudio()\">Upload and transcribe</button> "
                + "<button onclick=\"Android.shareInfo()\">Share</button>");
        if (!second) {
            html.append(" <button onclick=\"Android.goToTopUp()\">Top up</button>");
        }
        html.append(" <button onclick=\"Android.backPage()\">Back</button></p>");
        html.append("<p id=\"fromApp\"></p><script>function receiveDatasFromClient(text) {"
                + " document.getElementById('fromApp').textContent = text; }</script></body></html>\n");
        return new Reply(200, "text/html; charset=utf-8", html.toString());
    }
}
