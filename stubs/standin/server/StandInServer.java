// Stand-in for the app's server (its base URL is a setting): a small HTTP server on 127.0.0.1
// that keeps accounts, tokens, verify codes, profiles and uploaded data, and serves files from a folder.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The app's server, rebuilt as far as the app's requests show it. Every answer is JSON with a
 * result code (0 success) and a message, plus the fields the app's result classes read. Codes the
 * app checks: 1006 wrong account or password (also an unknown phone number at login, where the
 * app takes 2020 for server maintenance), 2020 account not registered (password reset), 1015
 * wrong or missing verify code, 1019 token not valid; 1002 a required field is empty, 1005 the
 * phone number is registered already.
 * <p>
 * Verify codes are printed to the log (as the text message would bring them), and so are the
 * picture codes. Files (watch faces, fonts, firmware, EPO) are served from the files folder; see
 * {@link #start(int, File, PrintStream)}.
 * <p>
 * An uploaded raw block of the watch's records is read into a day's records ({@link WatchRecords});
 * one that is JSON of a day's records ({"dailyGain":[...],"activity":[...],"heartRates":[...]},
 * the form the app downloads) is taken as they are; other blocks are only kept.
 */
public class StandInServer {

    /**
     * The path of the base URL the app is given. The app appends "/name.do" to it with Android's
     * Uri.Builder, which doubles the slash after a base URL without a path, a request line the
     * JDK's server refuses.
     */
    static final String BASE_PATH = "app";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private final HttpServer http;
    private final File filesDir;
    private final PrintStream log;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accountsByMobile = new HashMap<>();
    private final Map<String, Account> accountsByOpenId = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, String> pictureCodes = new HashMap<>();
    private final Map<String, Integer> watchfaceDownloads = new HashMap<>();
    private final List<JsonObject> harassCalls = new ArrayList<>();
    private final List<JsonObject> postedLogs = new ArrayList<>();
    /** The splash ad the app's config file carries (a picture under the files folder), or null. */
    private String adPicture;
    private String adLink;
    private int configVersion = 1;
    /** The watches whose logs are collected (the gray list) and its version. */
    private final List<String> logWatches = new ArrayList<>();
    private int logWatchesVersion = 1;
    /** WeChat sport QR tickets given out, by the watch's mac. */
    private final Map<String, String> weChatTickets = new HashMap<>();
    private final WeChatOpenApi weChat = new WeChatOpenApi(random);
    /**
     * Shared by the servers started in one run, so no two accounts get the same id (the app keeps
     * what it loaded per user id).
     */
    private static int nextUserId = 10001;

    /** One user of the server and all it stores for them. */
    static final class Account {
        String userId;
        String mobile;
        String pwdMd5;
        String openId;
        String loginType;
        String thirdNickName;
        String regDate;
        String nickname;
        String birthday;
        String headPicUrl;
        int sex = -1;
        int stature = -1;
        int weight = -1;
        int target = -1;
        boolean newUser = true;
        final List<byte[]> originals = new ArrayList<>();
        /** Day (yyyy-MM-dd) to that day's daily gain. */
        final TreeMap<String, JsonObject> dailyGains = new TreeMap<>();
        /** Activity uuid (or start time) to the activity, in start order. */
        final TreeMap<String, JsonObject> activities = new TreeMap<>();
        final TreeMap<String, JsonObject> heartRates = new TreeMap<>();
        final Map<String, byte[]> sportData = new HashMap<>();
        /** Notifications the server sent, oldest first, and how many the user has not read. */
        final List<JsonObject> messages = new ArrayList<>();
        int unreadMessages;
        /** The QQ authorization handed over for QQ health, and the step counts reported to it. */
        String qqAccessToken;
        String qqOpenId;
        long qqExpireSecond;
        final List<Integer> qqHealthReports = new ArrayList<>();
        /** The watch (mac) bound to WeChat sport by scanning its QR code, and the steps sent. */
        String weChatMac;
        final List<Integer> weChatSteps = new ArrayList<>();
    }

    private StandInServer(HttpServer http, File filesDir, PrintStream log) {
        this.http = http;
        this.filesDir = filesDir;
        this.log = log;
    }

    /**
     * Starts on 127.0.0.1 at the given port (0 takes a free one). filesDir holds what is
     * downloaded: watchfaces/NO.bin with NO.png (and NO.txt: name, author, class on three
     * lines), firmware/TYPE.bin with firmware/TYPE.txt (its version), fonts/TYPE.bin,
     * epo/*.EPO, and anything else under its own path at /files/....
     */
    public static StandInServer start(int port, File filesDir, PrintStream log) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final StandInServer server = new StandInServer(http, filesDir, log);
        http.createContext("/", exchange -> server.handle(exchange));
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        log.println("[server] listening at " + server.getBaseUrl() + ", files from " + filesDir.getAbsolutePath());
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File files = new File(args.length > 1 ? args[1] : "stubs/standin/server/files");
        start(port, files, System.out);
    }

    /** The base URL to configure the app with. */
    public String getBaseUrl() {
        return rootUrl() + "/" + BASE_PATH;
    }

    private String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The folder the downloadable files are served from (see {@link #start}). */
    public File getFilesDir() {
        return filesDir;
    }

    /** The last verify code sent to the phone number, as its text message would show it. */
    public synchronized String lastVerifyCode(String mobile) {
        return verifyCodes.get(mobile);
    }

    /** The picture code last drawn for the device. */
    public synchronized String pictureCode(String deviceInfo) {
        return pictureCodes.get(deviceInfo);
    }

    /**
     * Outside hosts this server answers for (QQ health, WeChat sport and WeChat sign-in go
     * through them, the app's config file and the gray list come from sys); the setting the
     * x.http() stand-in reads to send their requests here.
     */
    public static final String OUTSIDE_HOSTS = "wx.vendor.example,partnerwechat.vendor.example,api.weixin.qq.com,"
            + "partnerbandsys.vendor.example,feedback.example,sys.vendor.example";

    public String outsideHostsRedirect() {
        return OUTSIDE_HOSTS + "=" + getBaseUrl();
    }

    /**
     * The WeChat user (known by nickname; sex 1 male, 2 female) agrees in WeChat to sign in to the
     * app with that app id; returns the authorization code WeChat hands the app.
     */
    public synchronized String weChatAuthorize(String appId, String nickname, int sex, String headImgUrl) {
        return weChat.authorize(appId, nickname, sex, headImgUrl);
    }

    /**
     * Sets the splash ad that the app's config file carries: its picture (a path under the files
     * folder) and the page it opens; a null picture takes the ad off.
     */
    public synchronized void setAd(String picture, String link) {
        adPicture = picture;
        adLink = link;
        configVersion++;
    }

    /** Sets the watches whose logs the app collects (the gray list); the list's version goes up. */
    public synchronized void collectLogsFrom(String... watchIds) {
        logWatches.clear();
        Collections.addAll(logWatches, watchIds);
        logWatchesVersion++;
    }

    /**
     * Sends the account a notification with the link of its page, as the server's operators do;
     * it counts as unread.
     */
    public synchronized void sendMessage(String mobile, String type, String content, String pageUrl) {
        Account a = accountsByMobile.get(mobile);
        if (a == null) {
            throw new IllegalArgumentException("no account " + mobile);
        }
        String now = new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date());
        JsonObject m = new JsonObject();
        m.addProperty("msgType", type);
        m.addProperty("content", content);
        m.addProperty("msgTime", now);
        m.addProperty("msgCreateTime", now);
        m.addProperty("picUrl", "");
        m.addProperty("pageUrl", pageUrl);
        a.messages.add(m);
        a.unreadMessages++;
    }

    public synchronized int unreadMessages(String mobile) {
        Account a = accountsByMobile.get(mobile);
        return a == null ? 0 : a.unreadMessages;
    }

    /** The QQ open id the account handed over for QQ health, or null. */
    public synchronized String qqHealthOpenId(String mobile) {
        Account a = accountsByMobile.get(mobile);
        return a == null ? null : a.qqOpenId;
    }

    /** The step counts reported to QQ health for the account, oldest first. */
    public synchronized List<Integer> qqHealthReports(String mobile) {
        Account a = accountsByMobile.get(mobile);
        return a == null ? new ArrayList<Integer>() : new ArrayList<>(a.qqHealthReports);
    }

    /** The WeChat sport QR ticket given out for the watch, or null. */
    public synchronized String weChatTicket(String mac) {
        return weChatTickets.get(mac);
    }

    /** The user scanned the watch's QR code in WeChat: the watch is bound to the account there. */
    public synchronized void scanWeChatTicket(String ticket, String mobile) {
        for (Map.Entry<String, String> e : weChatTickets.entrySet()) {
            if (e.getValue().equals(ticket)) {
                accountsByMobile.get(mobile).weChatMac = e.getKey();
                return;
            }
        }
        throw new IllegalArgumentException("no such ticket " + ticket);
    }

    /** The user removed the watch in WeChat. */
    public synchronized void unbindWeChat(String mobile) {
        accountsByMobile.get(mobile).weChatMac = null;
    }

    /** The step counts WeChat sport was sent for the account, oldest first. */
    public synchronized List<Integer> weChatSteps(String mobile) {
        Account a = accountsByMobile.get(mobile);
        return a == null ? new ArrayList<Integer>() : new ArrayList<>(a.weChatSteps);
    }

    /** The account's profile as the server keeps it (the fields a login answers with). */
    public synchronized JsonObject profile(String mobile) {
        Account a = accountsByMobile.get(mobile);
        return a == null ? null : userData(a, tokenOf(a));
    }

    /** The raw data blocks the account has uploaded, oldest first. */
    public synchronized List<byte[]> originals(String mobile) {
        Account a = accountsByMobile.get(mobile);
        return a == null ? new ArrayList<byte[]>() : new ArrayList<>(a.originals);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request req = new Request(exchange);
            log.println("[server] " + req.method + " /" + req.path);
            if (req.path.startsWith("files/")) {
                serveFile(exchange, req.path.substring("files/".length()));
                return;
            }
            if (req.path.equals("loginAction!getRandomCode.do")) {
                servePictureCode(exchange, req);
                return;
            }
            if (req.path.equals("Index/errcode/list")) {
                String list;
                synchronized (this) {
                    list = String.join(",", logWatches);
                }
                send(exchange, 200, "text/plain;charset=utf-8", list.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (req.path.equals("synchrodate!getUserRunGJData.do")) {
                serveSportData(exchange, req);
                return;
            }
            JsonObject answer;
            synchronized (this) {
                answer = route(req, baseUrlOf(exchange));
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", ("no such endpoint: /" + req.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace(log);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String baseUrlOf(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null ? "http://" + host : rootUrl();
    }

    private JsonObject route(Request req, String base) {
        switch (req.path) {
            // accounts
            case "loginAction!getVerifyCode2.do": return verifyCode(req);
            case "loginAction!userRegister.do": return register(req);
            case "loginAction!userLogin.do": return login(req);
            case "loginAction!logout.do": return logout(req);
            case "loginAction!resetPwd.do": return resetPassword(req);
            case "loginAction!thirdLogin.do": return thirdLogin(req);
            case "loginAction!accountBindOpenId.do": return bindOpenId(req);
            case "loginAction!accountBindMobile.do": return bindMobile(req, true);
            case "loginAction!changePhoneNumber.do": return bindMobile(req, false);
            case "loginAction!getRegDateByToken.do": return registerDate(req);
            case "userAction!tokenIsValid.do": return tokenIsValid(req);
            case "userAction!myHomePage.do": return homePage(req);
            case "userAction!accountInfo.do": return updateProfile(req, base);
            case "userAction!activateWristband.do": return activate(req);
            // messages
            case "friendAction!isHaveFriendRequest.do": return messageCount(req);
            case "friendAction!clearFriendRequest.do": return clearMessages(req);
            case "messageAction!getMessage.do": return messages(req);
            // data
            case "synchrolabel!*uploadSourceData.do": return uploadSourceData(req);
            case "synchrolabel!*downloadSourceData.do": return downloadSourceData(req);
            case "synchrolabel!*uploadLabelDetails.do": return uploadLabelDetails(req);
            case "synchrolabel!*reachStandardPoint.do": return standardRate(req);
            case "count!getLabelsByMode.do": return labelsByMode(req);
            case "count!getUserCareerDate.do": return career(req);
            case "count!motionStatistics.do": return motionStatistics(req);
            case "count!sleepScoreDetail.do": return sleepScores(req);
            case "count!getSportsTargets.do": return targets(req);
            // device
            case "watchfaceAction!getWatchfaceList.do": return watchfaceList(req, base);
            case "watchfaceAction!getWatchfaceInfo.do": return watchfaceInfo(req, base);
            case "watchfaceAction!downLoadWatchfaceSuccess.do": return watchfaceDownloaded(req);
            case "firmware!getGJ.do": return firmwareConfig(req, base);
            case "firmware!queryVersion.do": return queryVersion(req);
            case "epoAction!checkUpdate.do": return epoUpdate(base);
            case "epoAction!leapSecond.do": return leapSecond();
            // firewall
            case "rateAndCall!*uploadCallHarass.do": return uploadHarass(req);
            case "rateAndCall!*getCallHarassRecord.do": return harassRecord(req, base);
            // weather
            case "weather!getWeather24.do": return weather(req);
            case "weather!*weatherCityCollection.do": return cities(req);
            // the feedback host (feedback.example, OUTSIDE_HOSTS): logs and problem reports
            case "interface/postlog.do": return postLog(req);
            // the relays to QQ health and WeChat sport (OUTSIDE_HOSTS)
            // WeChat's open web API (api.weixin.qq.com)
            case "sns/oauth2/access_token": return weChat.accessToken(req);
            case "sns/userinfo": return weChat.userInfo(req);
            case "index.php/home/weixin/qq_step01": return qqHealthBind(req);
            case "index.php/home/weixin/qq_step02": return qqHealthReport(req);
            case "partner/index/stepone.html": return weChatQr(req);
            // the banners of the sport tab (partnerbandsys, OUTSIDE_HOSTS)
            case "Index/banner": return banners(base);
            // the app's config file and the gray list (sys, OUTSIDE_HOSTS)
            case "Index/httpdownloadversion": return appConfig(base);
            case "Index/errcode": return logWatches(base);
            case "index.php/home/weixin/step03":
            case "index.php/home/weixin/test03": return weChatStep(req);
            default: return null;
        }
    }

    /**
     * One banner per picture under files/banners/ (by name); NAME.txt beside it holds the link the
     * banner opens.
     */
    private JsonObject banners(String base) {
        File[] files = new File(filesDir, "banners").listFiles();
        List<String> names = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            if (!file.getName().endsWith(".txt")) {
                names.add(file.getName());
            }
        }
        Collections.sort(names);
        JsonArray list = new JsonArray();
        for (String name : names) {
            JsonObject banner = new JsonObject();
            banner.addProperty("imgurl", base + "/files/banners/" + name);
            File link = new File(filesDir, "banners/" + name.replaceFirst("\\.[^.]*$", "") + ".txt");
            banner.addProperty("url", new String(read(link), StandardCharsets.UTF_8).trim());
            list.add(banner);
        }
        JsonObject o = ok();
        o.add("data", list);
        return o;
    }

    /**
     * The app's config file: its version and, when one is set, the splash ad (isShowNeogd); the
     * settings it leaves out keep the app's defaults.
     */
    private JsonObject appConfig(String base) {
        JsonObject o = new JsonObject();
        o.addProperty("version", String.valueOf(configVersion));
        if (adPicture != null) {
            JsonObject ad = new JsonObject();
            ad.addProperty("imgurl", base + "/files/" + adPicture);
            ad.addProperty("gourl", adLink);
            o.add("isShowNeogd", ad);
        }
        return o;
    }

    /** The gray list's version and where the list itself (ids joined by commas) is fetched. */
    private JsonObject logWatches(String base) {
        JsonObject o = ok();
        o.addProperty("version", logWatchesVersion);
        o.addProperty("list", base + "/Index/errcode/list");
        return o;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject verifyCode(Request req) {
        String key = req.param("appKey");
        String mobile = AppCrypto.decrypt(req.param("mobile"), key);
        String picture = AppCrypto.decrypt(req.param("randomCode"), key);
        if (isEmpty(mobile)) {
            return error(1002, "The phone number is empty");
        }
        String expected = pictureCodes.get(req.param("deviceInfo", ""));
        if (expected == null || !expected.equalsIgnoreCase(picture == null ? "" : picture.trim())) {
            return error(1015, "The picture code is wrong");
        }
        pictureCodes.remove(req.param("deviceInfo", ""));
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        verifyCodes.put(mobile, code);
        log.println("[server] text message to " + mobile + ": your verify code is " + code);
        return ok();
    }

    private boolean takeVerifyCode(String mobile, String code) {
        String expected = verifyCodes.get(mobile);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        verifyCodes.remove(mobile);
        return true;
    }

    private JsonObject register(Request req) {
        String mobile = req.param("account", "");
        if (isEmpty(mobile)) {
            return error(1002, "The phone number is empty");
        }
        if (!takeVerifyCode(mobile, req.param("checkCode"))) {
            return error(1015, "The verify code is wrong");
        }
        if (accountsByMobile.containsKey(mobile)) {
            return error(1005, "The phone number is registered already");
        }
        Account a = newAccount();
        a.mobile = mobile;
        a.pwdMd5 = req.param("pwd");
        accountsByMobile.put(mobile, a);
        log.println("[server] registered " + mobile + " as user " + a.userId);
        return userData(a);
    }

    private JsonObject login(Request req) {
        String key = req.param("appKey");
        String mobile = AppCrypto.decrypt(req.param("account"), key);
        String pwdMd5 = AppCrypto.decrypt(req.param("pwd"), key);
        if (isEmpty(mobile)) {
            return error(1002, "The phone number is empty");
        }
        Account a = accountsByMobile.get(mobile);
        if (a == null) {
            return error(1006, "This phone number is not registered");
        }
        if (a.pwdMd5 == null || !a.pwdMd5.equalsIgnoreCase(pwdMd5)) {
            return error(1006, "Wrong account or password");
        }
        a.newUser = false;
        return userData(a);
    }

    private JsonObject logout(Request req) {
        Account a = accountsByToken.remove(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        return ok();
    }

    private JsonObject resetPassword(Request req) {
        String mobile = req.param("account", "");
        if (isEmpty(mobile)) {
            return error(1002, "The phone number is empty");
        }
        if (!takeVerifyCode(mobile, req.param("checkCode"))) {
            return error(1015, "The verify code is wrong");
        }
        Account a = accountsByMobile.get(mobile);
        if (a == null) {
            return error(2020, "This phone number is not registered");
        }
        a.pwdMd5 = req.param("pwd");
        return userData(a);
    }

    private JsonObject thirdLogin(Request req) {
        String openId = req.param("openId", "");
        if (isEmpty(openId)) {
            return error(1002, "The open id is empty");
        }
        Account a = accountsByOpenId.get(openId);
        if (a == null) {
            a = newAccount();
            a.openId = openId;
            a.nickname = req.param("thirdNickName");
            accountsByOpenId.put(openId, a);
        } else {
            a.newUser = false;
        }
        a.loginType = req.param("loginType");
        a.thirdNickName = req.param("thirdNickName");
        return userData(a);
    }

    private JsonObject bindOpenId(Request req) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        String openId = req.param("openId", "");
        if (isEmpty(openId)) {
            return error(1002, "The open id is empty");
        }
        a.openId = openId;
        a.loginType = req.param("loginType");
        a.thirdNickName = req.param("thirdNickName");
        accountsByOpenId.put(openId, a);
        return userData(a, tokenOf(a));
    }

    private JsonObject bindMobile(Request req, boolean withPassword) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        String mobile = req.param("mobile", "");
        if (isEmpty(mobile)) {
            return error(1002, "The phone number is empty");
        }
        if (!takeVerifyCode(mobile, req.param("checkCode"))) {
            return error(1015, "The verify code is wrong");
        }
        Account other = accountsByMobile.get(mobile);
        if (other != null && other != a) {
            return error(1005, "The phone number is registered already");
        }
        if (a.mobile != null) {
            accountsByMobile.remove(a.mobile);
        }
        a.mobile = mobile;
        accountsByMobile.put(mobile, a);
        if (withPassword && !isEmpty(req.param("pwd"))) {
            a.pwdMd5 = req.param("pwd");
        }
        return userData(a, tokenOf(a));
    }

    private JsonObject registerDate(Request req) {
        return withAccount(req, props("registerDate", accountsByToken.get(req.param("accessToken", "")) == null
                ? null : accountsByToken.get(req.param("accessToken", "")).regDate));
    }

    private JsonObject tokenIsValid(Request req) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        JsonObject o = ok();
        o.addProperty("tokenIsValid", a != null ? "Y" : "N");
        o.addProperty("yfFlag", "0");
        return o;
    }

    private JsonObject homePage(Request req) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        JsonObject o = ok();
        o.addProperty("account", a.mobile);
        o.addProperty("nickname", a.nickname);
        o.addProperty("headPicUrl", a.headPicUrl);
        int totalSteps = 0;
        int activeDays = 0;
        int standardDays = 0;
        double totalCalorie = 0;
        int bestDayStep = 0;
        String bestDay = "";
        for (Map.Entry<String, JsonObject> e : a.dailyGains.entrySet()) {
            int steps = intOf(e.getValue(), "stepCount");
            totalSteps += steps;
            totalCalorie += intOf(e.getValue(), "calorie");
            if (steps > 0) {
                activeDays++;
            }
            int goal = intOf(e.getValue(), "goal");
            if (goal > 0 && steps >= goal) {
                standardDays++;
            }
            if (steps > bestDayStep) {
                bestDayStep = steps;
                bestDay = e.getKey();
            }
        }
        o.addProperty("aciveDays", activeDays);
        o.addProperty("standardDays", standardDays);
        o.addProperty("totalCalorie", totalCalorie);
        o.addProperty("averageStep", activeDays > 0 ? totalSteps / activeDays : 0);
        o.addProperty("averageCalorie", activeDays > 0 ? totalCalorie / activeDays : 0);
        o.addProperty("standardRate", activeDays > 0 ? standardDays * 100 / activeDays : 0);
        o.addProperty("bestDay", bestDay);
        o.addProperty("bestDayStep", bestDayStep);
        return o;
    }

    private JsonObject updateProfile(Request req, String base) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        a.nickname = textOr(req.param("nickname"), a.nickname);
        a.sex = intOr(req.param("sex"), a.sex);
        a.stature = intOr(req.param("stature"), a.stature);
        a.weight = intOr(req.param("weight"), a.weight);
        a.birthday = textOr(req.param("birthday"), a.birthday);
        a.target = intOr(req.param("calorieValue"), a.target);
        byte[] head = req.file("headPic");
        if (head != null) {
            File dir = new File(filesDir, "head");
            dir.mkdirs();
            String name = a.userId + "-" + System.currentTimeMillis() + ".jpg";
            try {
                Files.write(new File(dir, name).toPath(), head);
            } catch (IOException e) {
                return error(1001, "Can't store the picture");
            }
            a.headPicUrl = base + "/files/head/" + name;
        }
        return props("headPicUrl", a.headPicUrl == null ? "" : a.headPicUrl);
    }

    private JsonObject activate(Request req) {
        JsonObject o = withAccount(req, new JsonObject());
        if (o.get("result").getAsInt() == 0) {
            o.addProperty("activateTime", System.currentTimeMillis());
            o.addProperty("flag", "1");
        }
        return o;
    }

    private String tokenOf(Account a) {
        for (Map.Entry<String, Account> e : accountsByToken.entrySet()) {
            if (e.getValue() == a) {
                return e.getKey();
            }
        }
        return null;
    }

    private Account newAccount() {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.regDate = new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date());
        return a;
    }

    private JsonObject userData(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        accountsByToken.values().remove(a);
        accountsByToken.put(token, a);
        return userData(a, token);
    }

    private JsonObject userData(Account a, String token) {
        JsonObject o = ok();
        o.addProperty("userId", a.userId);
        o.addProperty("accessToken", token);
        o.addProperty("mobile", a.mobile);
        o.addProperty("openId", a.openId);
        o.addProperty("regDate", a.regDate);
        o.addProperty("nickname", a.nickname);
        o.addProperty("birthday", a.birthday);
        o.addProperty("headPicUrl", a.headPicUrl);
        o.addProperty("stature", a.stature);
        o.addProperty("sex", a.sex);
        o.addProperty("weight", a.weight);
        o.addProperty("setTargetValue", a.target);
        o.addProperty("bindBong", 0);
        o.addProperty("newUser", a.newUser);
        o.addProperty("bindWX", "2".equals(a.loginType));
        o.addProperty("bindQQ", "3".equals(a.loginType));
        o.addProperty("wxNickName", "2".equals(a.loginType) ? a.thirdNickName : null);
        o.addProperty("qqNickName", "3".equals(a.loginType) ? a.thirdNickName : null);
        o.addProperty("yfFlag", "0");
        return o;
    }

    // ---------------------------------------------------------------- messages

    private JsonObject messageCount(Request req) {
        JsonObject o = withAccount(req, new JsonObject());
        if (o.get("result").getAsInt() == 0) {
            o.addProperty("count", accountsByToken.get(req.param("accessToken")).unreadMessages);
        }
        return o;
    }

    private JsonObject messages(Request req) {
        JsonObject o = withAccount(req, new JsonObject());
        if (o.get("result").getAsInt() == 0) {
            JsonArray list = new JsonArray();
            for (JsonObject m : accountsByToken.get(req.param("accessToken")).messages) {
                list.add(m);
            }
            o.add("msgList", list);
        }
        return o;
    }

    private JsonObject clearMessages(Request req) {
        JsonObject o = withAccount(req, new JsonObject());
        if (o.get("result").getAsInt() == 0) {
            accountsByToken.get(req.param("accessToken")).unreadMessages = 0;
        }
        return o;
    }

    // ---------------------------------------------------------------- QQ health and WeChat sport

    /** The app hands over the user's QQ authorization (uids is the app's token); empty unbinds. */
    private JsonObject qqHealthBind(Request req) {
        Account a = accountsByToken.get(req.param("uids", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        a.qqAccessToken = req.param("accessToken", "");
        a.qqOpenId = isEmpty(req.param("openid")) ? null : req.param("openid");
        a.qqExpireSecond = req.longParam("expirationDate", 0);
        log.println("[server] " + a.userId + (a.qqOpenId == null ? " unbound QQ health" : " bound QQ health for " + a.qqOpenId));
        JsonObject o = ok();
        o.addProperty("status", 1);
        return o;
    }

    /** Reports the account's steps of today to QQ health, with the authorization handed over. */
    private JsonObject qqHealthReport(Request req) {
        Account a = accountsByToken.get(req.param("uids", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        if (isEmpty(a.qqAccessToken) || a.qqOpenId == null || a.qqExpireSecond < System.currentTimeMillis() / 1000L) {
            return error(1002, "QQ health is not bound");
        }
        JsonObject today = a.dailyGains.get(dayOf(System.currentTimeMillis() / 1000L));
        int steps = today == null ? 0 : intOf(today, "stepCount");
        a.qqHealthReports.add(steps);
        log.println("[server] reported " + steps + " steps of " + a.userId + " to QQ health for " + a.qqOpenId);
        return ok();
    }

    /** The QR code WeChat scans to bind the watch; isnew 0 when the watch is bound already. */
    private JsonObject weChatQr(Request req) {
        String mac = req.param("mac", "");
        if (isEmpty(mac)) {
            return error(1002, "The device is empty");
        }
        boolean bound = false;
        for (Account a : accountsByMobile.values()) {
            bound |= mac.equals(a.weChatMac);
        }
        String ticket = weChatTickets.get(mac);
        if (ticket == null) {
            ticket = "http://we.qq.com/d/" + UUID.randomUUID().toString().replace("-", "");
            weChatTickets.put(mac, ticket);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("macid", mac);
        bean.addProperty("qrticket", ticket);
        JsonArray data = new JsonArray();
        data.add(bean);
        JsonObject o = ok();
        o.addProperty("status", 1);
        o.addProperty("isnew", bound ? 0 : 1);
        o.add("data", data);
        return o;
    }

    /** The day's steps for WeChat sport (uids is the user id); status 1 while a watch is bound there. */
    private JsonObject weChatStep(Request req) {
        Account a = null;
        for (Account each : accountsByMobile.values()) {
            if (each.userId.equals(req.param("uids"))) {
                a = each;
            }
        }
        JsonObject o = ok();
        if (a == null || a.weChatMac == null) {
            o.addProperty("status", 0);
            return o;
        }
        a.weChatSteps.add(req.intParam("step", 0));
        o.addProperty("status", 1);
        return o;
    }

    // ---------------------------------------------------------------- daily and sport data

    /**
     * oriData holds the blocks as the app packs them: their count, then each length (both
     * little-endian ints), then the blocks.
     */
    private JsonObject uploadSourceData(Request req) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        byte[] data = req.file("oriData");
        if (data == null) {
            String text = req.param("oriData");
            data = text == null ? new byte[0] : text.getBytes(StandardCharsets.ISO_8859_1);
        }
        List<byte[]> blocks = unpackBlocks(data);
        if (blocks == null) {
            return error(1002, "The raw data can't be read");
        }
        JsonObject answer = new JsonObject();
        JsonArray gains = new JsonArray();
        JsonArray activities = new JsonArray();
        JsonArray heartRates = new JsonArray();
        for (byte[] block : blocks) {
            a.originals.add(block);
            JsonObject day = asDayRecords(block);
            if (day == null) {
                day = WatchRecords.decode(block, a.target > 0 ? a.target : 10000);
            }
            if (day == null) {
                continue;
            }
            for (JsonElement e : arrayOf(day, "dailyGain")) {
                JsonObject gain = e.getAsJsonObject();
                a.dailyGains.put(dayOf(longOf(gain, "happenDate")), gain);
                gains.add(gain);
            }
            for (JsonElement e : arrayOf(day, "activity")) {
                JsonObject activity = e.getAsJsonObject();
                a.activities.put(activityKey(activity), activity);
                activities.add(activity);
            }
            for (JsonElement e : arrayOf(day, "heartRates")) {
                JsonObject rate = e.getAsJsonObject();
                a.heartRates.put(String.valueOf(longOf(rate, "happenDate")), rate);
                heartRates.add(rate);
            }
        }
        answer.add("dailyGain", gains);
        answer.add("activity", activities);
        answer.add("heartRates", heartRates);
        log.println("[server] " + a.userId + " uploaded " + blocks.size() + " raw blocks");
        JsonObject o = ok();
        o.add("dataList", answer);
        return o;
    }

    /** happenDate is the first day's first second; dayCount days from it are sent. */
    private JsonObject downloadSourceData(Request req) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        long first = req.longParam("happenDate", 0);
        int days = Math.max(1, req.intParam("dayCount", 1));
        long end = first + days * 86400L;
        JsonArray gains = new JsonArray();
        for (JsonObject gain : a.dailyGains.values()) {
            long t = longOf(gain, "happenDate");
            if (t >= first && t < end) {
                gains.add(gain);
            }
        }
        JsonArray activities = new JsonArray();
        for (JsonObject activity : a.activities.values()) {
            long t = longOf(activity, "startTimestamp");
            if (t >= first && t < end) {
                activities.add(activity);
            }
        }
        JsonArray heartRates = new JsonArray();
        for (JsonObject rate : a.heartRates.values()) {
            long t = longOf(rate, "happenDate");
            if (t >= first && t < end) {
                heartRates.add(rate);
            }
        }
        JsonObject data = new JsonObject();
        data.add("dailyGain", gains);
        data.add("activity", activities);
        data.add("heartRates", heartRates);
        JsonObject o = ok();
        o.add("dataList", data);
        return o;
    }

    /**
     * sportData holds, per activity, a 2-byte count, then 21-byte headers (16-byte uuid, mode,
     * 4-byte length), then the blocks; each block is kept for the activity's detail download.
     */
    private JsonObject uploadLabelDetails(Request req) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        byte[] sport = req.file("sportData");
        if (sport != null && sport.length >= 2) {
            ByteBuffer buf = ByteBuffer.wrap(sport).order(ByteOrder.LITTLE_ENDIAN);
            int count = buf.getShort() & 0xFFFF;
            if (sport.length < 2 + count * 21) {
                return error(1002, "The sport data can't be read");
            }
            String[] uuids = new String[count];
            int[] lengths = new int[count];
            for (int i = 0; i < count; i++) {
                byte[] uuid = new byte[16];
                buf.get(uuid);
                buf.get();
                lengths[i] = buf.getInt();
                uuids[i] = hex(uuid);
            }
            for (int i = 0; i < count; i++) {
                if (lengths[i] < 0 || buf.remaining() < lengths[i]) {
                    return error(1002, "The sport data can't be read");
                }
                byte[] block = new byte[lengths[i]];
                buf.get(block);
                a.sportData.put(uuids[i], block);
            }
        }
        return ok();
    }

    private JsonObject standardRate(Request req) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        int days = Math.max(0, req.intParam("dayCount", 0));
        long last = req.longParam("happenDate", System.currentTimeMillis() / 1000L);
        JsonArray rates = new JsonArray();
        for (int i = days - 1; i >= 0; i--) {
            JsonObject gain = a.dailyGains.get(dayOf(last - i * 86400L));
            int rate = 0;
            if (gain != null) {
                int goal = intOf(gain, "goal") > 0 ? intOf(gain, "goal") : (a.target > 0 ? a.target : 10000);
                rate = intOf(gain, "stepCount") * 100 / goal;
            }
            rates.add(rate);
        }
        JsonObject o = ok();
        o.add("dataList", rates);
        return o;
    }

    /** The activities of one mode whose start lies in [startTime, endTime), newest first. */
    private JsonObject labelsByMode(Request req) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        int mode = req.intParam("mode", -1);
        long start = req.longParam("startTime", 0);
        long end = req.longParam("endTime", Long.MAX_VALUE);
        List<JsonObject> labels = new ArrayList<>();
        for (JsonObject activity : a.activities.values()) {
            long t = longOf(activity, "startTimestamp");
            if (intOf(activity, "mode") == mode && t >= start && t < end) {
                JsonObject label = new JsonObject();
                label.addProperty("labelUuid", textOf(activity, "uuid"));
                label.addProperty("startTime", t);
                label.addProperty("endTime", longOf(activity, "endTimestamp"));
                label.addProperty("happendate", t);
                label.addProperty("distance", (int) doubleOf(activity, "distance"));
                label.addProperty("calorie", intOf(activity, "calorie"));
                label.addProperty("step", intOf(activity, "stepCount"));
                label.addProperty("speedAverage", intOf(activity, "pace"));
                if (activity.has("extension")) {
                    label.add("extension", activity.get("extension"));
                }
                labels.add(0, label);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject label : labels) {
            list.add(label);
        }
        JsonObject o = ok();
        o.add("dataList", list);
        return o;
    }

    /**
     * One entry per sport mode (running 4, riding 9, swimming 10, strength training 12; not the
     * day's sleep or walks): count, distance, time (the sport time where the activity has one) and
     * calories of all its activities, and strength training's sets in all and a session.
     */
    private JsonObject career(Request req) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        Map<Integer, JsonObject> byMode = new TreeMap<>();
        for (JsonObject activity : a.activities.values()) {
            int mode = intOf(activity, "mode");
            if (mode != 4 && mode != 9 && mode != 10 && mode != 12) {
                continue;
            }
            JsonObject s = byMode.get(mode);
            if (s == null) {
                s = new JsonObject();
                s.addProperty("mode", mode);
                s.addProperty("count", 0);
                s.addProperty("distance", 0L);
                s.addProperty("time", 0L);
                s.addProperty("calorie", 0);
                byMode.put(mode, s);
            }
            s.addProperty("count", s.get("count").getAsInt() + 1);
            s.addProperty("distance", s.get("distance").getAsLong() + (long) doubleOf(activity, "distance"));
            long seconds = longOf(activity, "sportDurationInSecond");
            if (seconds <= 0) {
                seconds = Math.max(0, longOf(activity, "endTimestamp") - longOf(activity, "startTimestamp"));
            }
            s.addProperty("time", s.get("time").getAsLong() + seconds);
            s.addProperty("calorie", s.get("calorie").getAsInt() + intOf(activity, "calorie"));
            if (mode == 12 && activity.has("extension")) {
                int group = (s.has("group") ? s.get("group").getAsInt() : 0)
                        + intOf(activity.getAsJsonObject("extension"), "groupCount");
                s.addProperty("group", group);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject s : byMode.values()) {
            long distance = s.get("distance").getAsLong();
            long time = s.get("time").getAsLong();
            // average pace in seconds per kilometre
            s.addProperty("speedAverage", distance > 0 ? (int) (time * 1000 / distance) : 0);
            if (s.has("group")) {
                // the sets a session
                s.addProperty("groupAverage", s.get("group").getAsInt() / s.get("count").getAsInt());
            }
            list.add(s);
        }
        JsonObject o = ok();
        o.add("dataList", list);
        return o;
    }

    /** Daily totals from startdate for indexCount days (months at date level 4). */
    private JsonObject motionStatistics(Request req) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        int level = req.intParam("dateLevel", 2);
        Calendar c = calendarOf(req.param("startdate"));
        // indexCount 0, as the statistics pages send it, asks for the whole week, month or year
        int count = req.intParam("indexCount", 0) > 0 ? req.intParam("indexCount", 0)
                : level == 4 ? 12 : level == 3 ? c.getActualMaximum(Calendar.DAY_OF_MONTH) : 7;
        JsonArray items = new JsonArray();
        int totalStep = 0;
        int totalCalorie = 0;
        int totalDistance = 0;
        int totalGoal = 0;
        int records = 0;
        int standardDays = 0;
        for (int i = 0; i < count; i++) {
            String first = new SimpleDateFormat(DATE_PATTERN, Locale.US).format(c.getTime());
            Calendar next = (Calendar) c.clone();
            next.add(level == 4 ? Calendar.MONTH : Calendar.DATE, 1);
            String end = new SimpleDateFormat(DATE_PATTERN, Locale.US).format(next.getTime());
            int step = 0;
            int calorie = 0;
            int distance = 0;
            int goal = 0;
            for (Map.Entry<String, JsonObject> e : a.dailyGains.subMap(first, end).entrySet()) {
                step += intOf(e.getValue(), "stepCount");
                calorie += intOf(e.getValue(), "calorie");
                distance += intOf(e.getValue(), "distance");
                int dayGoal = intOf(e.getValue(), "goal");
                goal += dayGoal;
                records++;
                if (dayGoal > 0 && intOf(e.getValue(), "stepCount") >= dayGoal) {
                    standardDays++;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("happenDate", first);
            item.addProperty("stepCount", step);
            item.addProperty("calorie", calorie);
            item.addProperty("distance", distance);
            item.addProperty("targetValue", goal);
            items.add(item);
            totalStep += step;
            totalCalorie += calorie;
            totalDistance += distance;
            totalGoal += goal;
            c = next;
        }
        JsonObject o = ok();
        o.addProperty("dateLevel", level);
        o.addProperty("startDate", req.param("startdate", ""));
        // the last day of the period
        Calendar lastDay = (Calendar) c.clone();
        lastDay.add(Calendar.DATE, -1);
        o.addProperty("endDate", new SimpleDateFormat(DATE_PATTERN, Locale.US).format(lastDay.getTime()));
        o.addProperty("totalStep", totalStep);
        o.addProperty("totalCalorie", totalCalorie);
        o.addProperty("totalDistance", totalDistance);
        o.addProperty("totalGoal", totalGoal);
        o.addProperty("recordCount", records);
        o.addProperty("standardDays", standardDays);
        o.addProperty("avgStep", records > 0 ? totalStep / records : 0);
        o.addProperty("avgCalorie", records > 0 ? totalCalorie / records : 0);
        o.addProperty("avgDistance", records > 0 ? totalDistance / records : 0);
        o.add("dataList", items);
        return o;
    }

    /** The watch's sleep records can't be decoded here, so no day has a score. */
    private JsonObject sleepScores(Request req) {
        JsonObject o = withAccount(req, new JsonObject());
        if (o.get("result").getAsInt() == 0) {
            o.add("dataList", new JsonArray());
        }
        return o;
    }

    /** The step goal the user set, from the registration day to today. */
    private JsonObject targets(Request req) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        JsonArray list = new JsonArray();
        if (a.target > 0) {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            JsonObject t = new JsonObject();
            t.addProperty("startDate", a.regDate.substring(0, 10));
            t.addProperty("endDate", new SimpleDateFormat(DATE_PATTERN, Locale.US).format(tomorrow.getTime()));
            t.addProperty("targetValue", a.target);
            t.addProperty("targetType", 0);
            list.add(t);
        }
        JsonObject o = ok();
        o.add("dataList", list);
        return o;
    }

    private static List<byte[]> unpackBlocks(byte[] data) {
        if (data.length < 4) {
            return data.length == 0 ? new ArrayList<byte[]>() : null;
        }
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int count = buf.getInt();
        if (count < 0 || data.length < 4 + count * 4L) {
            return null;
        }
        int[] lengths = new int[count];
        for (int i = 0; i < count; i++) {
            lengths[i] = buf.getInt();
        }
        List<byte[]> blocks = new ArrayList<>();
        for (int length : lengths) {
            if (length < 0 || buf.remaining() < length) {
                return null;
            }
            byte[] block = new byte[length];
            buf.get(block);
            blocks.add(block);
        }
        return blocks;
    }

    private static JsonObject asDayRecords(byte[] block) {
        try {
            JsonElement e = JsonParser.parseString(new String(block, StandardCharsets.UTF_8));
            if (e.isJsonObject() && (e.getAsJsonObject().has("dailyGain") || e.getAsJsonObject().has("activity")
                    || e.getAsJsonObject().has("heartRates"))) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // not JSON: a block in the watch's own format
        }
        return null;
    }

    private static String activityKey(JsonObject activity) {
        return String.format(Locale.US, "%012d-%s", longOf(activity, "startTimestamp"), textOf(activity, "uuid"));
    }

    private void serveSportData(HttpExchange exchange, Request req) throws IOException {
        byte[] data;
        synchronized (this) {
            Account a = accountsByToken.get(req.param("accessToken", ""));
            data = a == null ? null : a.sportData.get(req.param("labelId", "").toLowerCase(Locale.US));
        }
        if (data == null) {
            send(exchange, 404, "text/plain", "no such sport data".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", data);
        }
    }

    // ---------------------------------------------------------------- device files

    private JsonObject watchfaceList(Request req, String base) {
        int pageNum = Math.max(1, req.intParam("pageNum", 1));
        int pageSize = Math.max(1, req.intParam("pageSize", 30));
        String watchClass = req.param("watchClass");
        List<JsonObject> all = new ArrayList<>();
        for (String no : watchfaceNumbers()) {
            JsonObject face = watchface(no, base);
            if (watchClass == null || watchClass.equals(textOf(face, "watchClass"))) {
                all.add(face);
            }
        }
        if (req.intParam("orderFlag", 1) == 2) {
            all.sort((x, y) -> Integer.compare(intOf(y, "downloadCount"), intOf(x, "downloadCount")));
        }
        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(all.size(), pageNum * pageSize); i++) {
            page.add(all.get(i));
        }
        JsonObject o = ok();
        o.add("dataList", page);
        return o;
    }

    private JsonObject watchfaceInfo(Request req, String base) {
        String no = req.param("watchNo", "");
        if (!new File(filesDir, "watchfaces/" + no + ".bin").isFile()) {
            return error(1002, "No such watch face");
        }
        JsonObject o = watchface(no, base);
        o.addProperty("result", 0);
        o.addProperty("message", "");
        return o;
    }

    private JsonObject watchfaceDownloaded(Request req) {
        for (String id : req.param("ids", "").split(",")) {
            if (!id.trim().isEmpty()) {
                watchfaceDownloads.merge(id.trim(), 1, Integer::sum);
            }
        }
        return ok();
    }

    private List<String> watchfaceNumbers() {
        List<String> numbers = new ArrayList<>();
        File[] files = new File(filesDir, "watchfaces").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".bin")) {
                    numbers.add(f.getName().substring(0, f.getName().length() - 4));
                }
            }
        }
        numbers.sort(null);
        return numbers;
    }

    private JsonObject watchface(String no, String base) {
        List<String> info = lines(new File(filesDir, "watchfaces/" + no + ".txt"));
        JsonObject o = new JsonObject();
        int id;
        try {
            id = Integer.parseInt(no.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            id = no.hashCode() & 0xFFFF;
        }
        o.addProperty("id", id);
        o.addProperty("watchNo", no);
        o.addProperty("watchName", info.size() > 0 ? info.get(0) : no);
        o.addProperty("author", info.size() > 1 ? info.get(1) : "");
        o.addProperty("watchClass", info.size() > 2 ? info.get(2) : "00");
        o.addProperty("downloadCount", watchfaceDownloads.getOrDefault(String.valueOf(id), 0));
        o.addProperty("watchfaceBinURL", base + "/files/watchfaces/" + no + ".bin");
        o.addProperty("watchfaceImageURL", base + "/files/watchfaces/" + no + ".png");
        o.addProperty("watchfaceUploadFileURL", base + "/files/watchfaces/" + no + ".bin");
        return o;
    }

    /** firmware/TYPE.bin with its version in firmware/TYPE.txt; the font is fonts/TYPE.bin. */
    private JsonObject firmwareConfig(Request req, String base) {
        String type = req.param("firmwareType", "").toLowerCase(Locale.US);
        JsonObject o = ok();
        File firmware = new File(filesDir, "firmware/" + type + ".bin");
        if (firmware.isFile()) {
            List<String> info = lines(new File(filesDir, "firmware/" + type + ".txt"));
            o.addProperty("firmwareVersion", info.isEmpty() ? "" : info.get(0));
            o.addProperty("content", info.size() > 1 ? info.get(1) : "");
            o.addProperty("forceUpgrade", false);
            o.addProperty("filesize", (int) firmware.length());
            o.addProperty("fileUrl", base + "/files/firmware/" + type + ".bin");
            o.addProperty("md5code", AppCrypto.md5(read(firmware)));
        }
        File font = new File(filesDir, "fonts/" + type + ".bin");
        if (font.isFile()) {
            o.addProperty("fontUrl", base + "/files/fonts/" + type + ".bin");
            o.addProperty("fontMd5", AppCrypto.md5(read(font)));
        }
        return o;
    }

    private JsonObject queryVersion(Request req) {
        String type = req.param("firmwareType", "").toLowerCase(Locale.US);
        List<String> info = lines(new File(filesDir, "firmware/" + type + ".txt"));
        List<String> app = lines(new File(filesDir, "app-version.txt"));
        JsonObject o = ok();
        o.addProperty("firmwareVersion", info.isEmpty() ? "" : info.get(0));
        o.addProperty("curFirmwareVersion", "-1");
        o.addProperty("appVersion", app.isEmpty() ? "" : app.get(0));
        return o;
    }

    private JsonObject epoUpdate(String base) {
        JsonArray urls = new JsonArray();
        JsonArray md5s = new JsonArray();
        File[] files = new File(filesDir, "epo").listFiles();
        if (files != null) {
            List<File> sorted = new ArrayList<>(java.util.Arrays.asList(files));
            sorted.sort(null);
            for (File f : sorted) {
                if (f.isFile()) {
                    urls.add(base + "/files/epo/" + f.getName());
                    md5s.add(AppCrypto.md5(read(f)));
                }
            }
        }
        JsonObject o = ok();
        o.add("epoFileUrls", urls);
        o.add("epoFileMd5s", md5s);
        return o;
    }

    /**
     * A log or problem report posted to the feedback host: its text fields, and the size of the
     * zipped log file under "file" as "fileSize".
     */
    private JsonObject postLog(Request req) {
        JsonObject log = new JsonObject();
        for (String name : new String[]{"mobile_no", "mobile_name", "mobile_version", "weloop_version",
                "hardware_version", "firmware_version", "deviceid", "modelString", "contacts", "log_type", "description"}) {
            log.addProperty(name, req.param(name));
        }
        byte[] file = req.file("file");
        log.addProperty("fileSize", file == null ? -1 : file.length);
        postedLogs.add(log);
        this.log.println("[server] log posted: " + req.param("log_type"));
        return ok();
    }

    /** The logs posted to the feedback host, oldest first. */
    public synchronized List<JsonObject> postedLogs() {
        return new ArrayList<>(postedLogs);
    }

    /** GPS time runs ahead of UTC by the leap seconds since 1980: 18 since 2017. */
    private static JsonObject leapSecond() {
        JsonObject o = ok();
        o.addProperty("leapSecond", 18);
        return o;
    }

    // ---------------------------------------------------------------- firewall

    private JsonObject uploadHarass(Request req) {
        Account a = accountsByToken.get(req.param("accessToken", ""));
        if (a == null) {
            return error(1019, "Please sign in again");
        }
        try {
            JsonElement e = JsonParser.parseString(req.param("callHarass", ""));
            if (e.isJsonArray()) {
                for (JsonElement item : e.getAsJsonArray()) {
                    harassCalls.add(item.getAsJsonObject());
                }
            } else if (e.isJsonObject()) {
                harassCalls.add(e.getAsJsonObject());
            }
        } catch (RuntimeException e) {
            return error(1002, "The calls can't be read");
        }
        return ok();
    }

    /**
     * The harass-number package: a zip of every number users marked, rebuilt at each upload
     * (its version is the number of marks).
     */
    private JsonObject harassRecord(Request req, String base) {
        JsonObject o = withAccount(req, new JsonObject());
        if (o.get("result").getAsInt() != 0) {
            return o;
        }
        int version = harassCalls.size();
        String fileName = "harass-" + version + ".zip";
        File zip = new File(filesDir, "harass/" + fileName);
        if (!zip.isFile()) {
            zip.getParentFile().mkdirs();
            JsonObject content = new JsonObject();
            JsonArray data = new JsonArray();
            for (JsonObject call : harassCalls) {
                data.add(call);
            }
            content.add("data", data);
            try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
                out.putNextEntry(new ZipEntry("harass.txt"));
                out.write(GSON.toJson(content).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            } catch (IOException e) {
                return error(1001, "Can't build the package");
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("url", base + "/files/harass/" + fileName);
        list.addProperty("fileName", fileName);
        list.addProperty("version", version);
        o.add("dataList", list);
        return o;
    }

    // ---------------------------------------------------------------- weather

    /**
     * The weather service can't be rebuilt here: weather/CITY.json in the files folder is the
     * forecast when it is there; otherwise each of the next 24 hours is answered as mild and
     * clear.
     */
    private JsonObject weather(Request req) {
        String city = req.param("cityName", "");
        File file = new File(filesDir, "weather/" + city + ".json");
        if (file.isFile()) {
            JsonObject o = JsonParser.parseString(new String(read(file), StandardCharsets.UTF_8)).getAsJsonObject();
            o.addProperty("result", 0);
            return o;
        }
        JsonObject o = ok();
        long hour = System.currentTimeMillis() / 1000L / 3600L * 3600L;
        JsonArray list = new JsonArray();
        for (int i = 0; i < 24; i++) {
            JsonObject h = new JsonObject();
            h.addProperty("time", hour + i * 3600L);
            h.addProperty("weatherId", "1");
            h.addProperty("temperature", 20);
            h.addProperty("airQuality", 1);
            h.addProperty("aqi", 50);
            h.addProperty("wind", "");
            list.add(h);
        }
        o.addProperty("timestamp", hour);
        o.addProperty("cityName", city);
        o.addProperty("sunrise", "06:00");
        o.addProperty("sunset", "18:00");
        o.add("dataList", list);
        return o;
    }

    /** The city list is weather/cities.json in the files folder, with its version. */
    private JsonObject cities(Request req) {
        File file = new File(filesDir, "weather/cities.json");
        JsonObject o = ok();
        String version = file.isFile() ? String.valueOf(file.lastModified()) : "0";
        o.addProperty("version", version);
        if (file.isFile() && !version.equals(req.param("version"))) {
            o.addProperty("cityMap", new String(read(file), StandardCharsets.UTF_8));
        }
        return o;
    }

    // ---------------------------------------------------------------- files and pictures

    private void serveFile(HttpExchange exchange, String relative) throws IOException {
        File file = new File(filesDir, relative).getCanonicalFile();
        if (!file.getPath().startsWith(filesDir.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", ("no such file: " + relative).getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
        send(exchange, 200, "application/octet-stream", read(file));
    }

    /** A picture of four digits for the device; the digits go to the log. */
    private void servePictureCode(HttpExchange exchange, Request req) throws IOException {
        String device = req.param("deviceInfo", "");
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        synchronized (this) {
            pictureCodes.put(device, code);
        }
        log.println("[server] picture code for device " + device + ": " + code);
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(code, 20, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().add("Content-Disposition",
                "attachment; filename=\"" + UUID.randomUUID().toString().replace("-", "") + ".png\"");
        send(exchange, 200, "image/png", png.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject withAccount(Request req, JsonObject o) {
        if (accountsByToken.get(req.param("accessToken", "")) == null) {
            return error(1019, "Please sign in again");
        }
        o.addProperty("result", 0);
        o.addProperty("message", "");
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("message", "");
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject props(String name, String value) {
        JsonObject o = ok();
        o.addProperty(name, value);
        return o;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static List<String> lines(File file) {
        List<String> lines = new ArrayList<>();
        if (file.isFile()) {
            for (String line : new String(read(file), StandardCharsets.UTF_8).split("\r?\n")) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private static JsonArray arrayOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static long longOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private static int intOf(JsonObject o, String name) {
        return (int) longOf(o, name);
    }

    private static double doubleOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private static String textOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String dayOf(long seconds) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date(seconds * 1000L));
    }

    private static Calendar calendarOf(String date) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date));
        } catch (Exception ignored) {
            // today
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    private static String textOr(String value, String old) {
        return isEmpty(value) ? old : value;
    }

    private static int intOr(String value, int old) {
        try {
            int v = Integer.parseInt(value.trim());
            return v >= 0 ? v : old;
        } catch (RuntimeException e) {
            return old;
        }
    }
}
