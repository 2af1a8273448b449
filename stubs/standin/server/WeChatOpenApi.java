// Stand-in for WeChat's open web API (api.weixin.qq.com, a sign-in service that can't be reached
// here): the exchange of an authorization code for a token and the user's profile.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * WeChat users agree in WeChat to sign in to an app ({@link #authorize}); the code WeChat then
 * hands the app is good for one exchange (sns/oauth2/access_token) for a token and the user's open
 * id, and the token reads that user's profile (sns/userinfo). Errors come as WeChat gives them:
 * errcode and errmsg.
 */
final class WeChatOpenApi {

    /** One WeChat user as an app sees them. */
    private static final class User {
        String openId;
        String unionId;
        String nickname;
        int sex;
        String headImgUrl;
    }

    private final SecureRandom random;
    private final Map<String, User> usersByNickname = new HashMap<>();
    /** Authorization code to the app id it was given for and the user. */
    private final Map<String, Object[]> codes = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();

    WeChatOpenApi(SecureRandom random) {
        this.random = random;
    }

    /**
     * The user (known by nickname; sex 1 male, 2 female) agrees to sign in to the app; returns the
     * authorization code WeChat hands the app.
     */
    String authorize(String appId, String nickname, int sex, String headImgUrl) {
        User user = usersByNickname.get(nickname);
        if (user == null) {
            user = new User();
            user.openId = "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);
            user.unionId = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);
            user.nickname = nickname;
            usersByNickname.put(nickname, user);
        }
        user.sex = sex;
        user.headImgUrl = headImgUrl;
        String code = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        codes.put(code, new Object[]{appId, user});
        return code;
    }

    JsonObject accessToken(Request req) {
        Object[] grant = codes.remove(req.param("code", ""));
        // The secret parameter is never read, unlike WeChat, which also requires the app's secret
        // for this exchange.
        if (grant == null || !grant[0].equals(req.param("appid")) || !"authorization_code".equals(req.param("grant_type"))) {
            return error(40029, "invalid code");
        }
        User user = (User) grant[1];
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens are kept for good here, while WeChat lets them lapse after the expires_in
        // seconds.
        usersByToken.put(token, user);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("openid", user.openId);
        o.addProperty("scope", "snsapi_userinfo");
        o.addProperty("unionid", user.unionId);
        return o;
    }

    JsonObject userInfo(Request req) {
        User user = usersByToken.get(req.param("access_token", ""));
        if (user == null) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        if (!user.openId.equals(req.param("openid"))) {
            return error(40003, "invalid openid");
        }
        JsonObject o = new JsonObject();
        o.addProperty("openid", user.openId);
        o.addProperty("nickname", user.nickname);
        o.addProperty("sex", user.sex);
        o.addProperty("province", "");
        o.addProperty("city", "");
        o.addProperty("country", "");
        o.addProperty("headimgurl", user.headImgUrl);
        o.add("privilege", new JsonArray());
        o.addProperty("unionid", user.unionId);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", message);
        return o;
    }
}
