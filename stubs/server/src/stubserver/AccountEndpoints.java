/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Accounts: password login (users.json; with the channel order and keyword channels the user
 * had kept), the QQ web sign-in (refused), phone registration with a
 * code the server sends and checks (table codes) and e-mail registration, the Me tab's user info
 * and follower avatars, the points history (table points), profile edits, avatar and background
 * uploads (stored under the data directory's img/), feedback (table feedback) and the app
 * update: version.json from table versions and the APK file it names.
 */
final class AccountEndpoints {
    private static final String MB = "/cloudapi/mbfront/";
    /** Where the shipped users' pictures are served (ImageEndpoints). */
    private static final String IMG = "http://pictures.example/img/";
    private static final Random RANDOM = new Random();

    private AccountEndpoints() {
    }

    /**
     * What the user last sent to be kept (NewsMoreEndpoints.keep: the value of key in their row of
     * the table), else their users.json field.
     */
    static String kept(Store store, String table, JSONObject user, String key, String field) {
        for (JSONObject row : store.table(table)) {
            if (user.optString("userId").equals(row.optString("userId"))) {
                return row.optString(key);
            }
        }
        return user.optString(field);
    }

    static void install(Routes routes, final Store store) {
        // LoginActivityNew2: account (phone, e-mail or user name) and password; a LoginMessage.
        routes.add("/cloudapi/login.xhtm", request -> {
            String account = request.param("account").trim();
            synchronized (store) {
                JSONObject user = byAccount(store, account);
                if (user == null || !user.optString("password").equals(request.param("password"))) {
                    return message("1", "账号或密码错误");
                }
                return Response.json(new JSONObject().put("code", "200").put("message", "登录成功")
                        .put("userId", user.optString("userId")).put("userName", user.optString("userName"))
                        .put("nickName", user.optString("nickName")).put("userType", user.optString("userType"))
                        .put("email", user.optString("email")).put("operPic", user.optString("operPic"))
                        .put("tk", user.optString("tk")).put("gsid", "").put("jsid", "")
                        .put("newsChannels", kept(store, "channel_orders", user, "cs", "newsChannels"))
                        .put("feedChannels", kept(store, "feed_channels", user, "cns", "feedChannels")));
            }
        });
        // QQ web sign-in: QQ is not served here, so the authorize page refuses by sending the
        // browser back to the app's redirect address with an error and no token.
        routes.add("/oauth2.0/authorize", request -> {
            String back = request.param("redirect_uri");
            if (back.isEmpty()) {
                return Response.text(400, "no redirect_uri");
            }
            return refusal(back + "#error=access_denied&error_description=unavailable");
        });
        routes.add("/cloudapi/oauthLogin.xhtm", request -> message("1", "不支持第三方登录"));

        // Registration by phone: the code is "sent" (kept in table codes) and checked on register.
        routes.add("/cloudapi/register/achieveMbCode.xhtm", request -> {
            String phone = request.param("mbphoneNum").trim();
            if (!phone.matches("1\\d{10}")) {
                return message("1", "请正确填写手机号");
            }
            synchronized (store) {
                if (byAccount(store, phone) != null) {
                    return message("1", "该手机号已注册");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                List<JSONObject> codes = store.table("codes");
                for (int i = codes.size() - 1; i >= 0; i--) {
                    if (phone.equals(codes.get(i).optString("phone"))) {
                        codes.remove(i);
                    }
                }
                codes.add(new JSONObject().put("phone", phone).put("code", code)
                        .put("time", System.currentTimeMillis()));
            }
            return message("200", "验证码已发送");
        });
        routes.add("/cloudapi/register/registerUser.xhtm", request -> {
            String phone = request.param("mbphoneNum").trim();
            String password = request.param("password");
            if (password.trim().isEmpty()) {
                return message("1", "请输入密码");
            }
            synchronized (store) {
                if (byAccount(store, phone) != null) {
                    return message("1", "该手机号已注册");
                }
                JSONObject sent = null;
                for (JSONObject row : store.table("codes")) {
                    if (phone.equals(row.optString("phone"))) {
                        sent = row;
                    }
                }
                if (sent == null || !sent.optString("code").equals(request.param("verifyCode").trim())) {
                    return message("1", "验证码错误");
                }
                store.table("codes").remove(sent);
                newUser(store, phone, "", password);
            }
            return message("200", "注册成功");
        });
        routes.add("/cloudapi/emailRegister.xhtm", request -> {
            String email = request.param("email").trim();
            String password = request.param("password");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return message("1", "请正确填写邮箱");
            }
            if (password.trim().isEmpty()) {
                return message("1", "请输入密码");
            }
            synchronized (store) {
                if (byAccount(store, email) != null) {
                    return message("1", "该邮箱已注册");
                }
                newUser(store, email, email, password);
            }
            return message("200", "注册成功");
        });

        // The Me tab (UserInfoTask): numeric code, content with the counts and points.
        routes.add(MB + "homepage/userinfo.htm", request -> {
            synchronized (store) {
                JSONObject me = store.userByToken(request.param("tk"));
                String target = request.param("targetUserId");
                JSONObject user = target.isEmpty() ? me : store.user(target);
                if (user == null) {
                    return Response.json(new JSONObject().put("code", me == null ? 10 : 404)
                            .put("message", me == null ? "需要重新登录" : "用户不存在"));
                }
                String id = user.optString("userId");
                String myId = me == null ? "" : me.optString("userId");
                int friends = 0;
                boolean isFriend = false;
                for (JSONObject row : store.table("friends")) {
                    if (id.equals(row.optString("userId"))) {
                        friends++;
                        isFriend |= myId.equals(row.optString("friendId"));
                    }
                }
                int following = 0;
                int followers = 0;
                boolean followed = false;
                for (JSONObject row : store.table("follows")) {
                    if (id.equals(row.optString("userId"))) {
                        following++;
                    }
                    if (id.equals(row.optString("targetUserId"))) {
                        followers++;
                        followed |= myId.equals(row.optString("userId"));
                    }
                }
                // unread: the friend requests still waiting for this user's answer
                int waiting = 0;
                for (JSONObject row : store.table("friendRequests")) {
                    if (id.equals(row.optString("toUserId")) && row.optInt("state") == 0) {
                        waiting++;
                    }
                }
                JSONObject content = new JSONObject().put("bgImg", user.optString("bgImg"))
                        .put("typecode", followed ? "1" : "0").put("abstract", user.optString("sign"))
                        .put("operPic", user.optString("operPic")).put("userNick", user.optString("nickName"))
                        .put("userName", user.optString("userName"))
                        .put("userPoints", user.optString("points", "0"))
                        .put("isFriend", String.valueOf(isFriend)).put("perFriendGroup", "")
                        .put("allFriendGroups", "").put("friendCount", String.valueOf(friends))
                        .put("userfollowCount", String.valueOf(following))
                        .put("followUserCount", String.valueOf(followers)).put("unreadMsgCount", waiting);
                return Response.json(new JSONObject().put("code", 200).put("message", "").put("content", content));
            }
        });
        // The users the target follows, newest follow first: their avatars and the newest time.
        routes.add(MB + "topnumuser.htm", request -> {
            synchronized (store) {
                String target = request.param("targetUserId");
                if (target.isEmpty()) {
                    JSONObject me = store.userByToken(request.param("tk"));
                    target = me == null ? "" : me.optString("userId");
                }
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject row : store.table("follows")) {
                    if (target.equals(row.optString("userId"))) {
                        rows.add(row);
                    }
                }
                Collections.sort(rows, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        return Long.compare(b.optLong("time"), a.optLong("time"));
                    }
                });
                JSONArray content = new JSONArray();
                for (JSONObject row : rows) {
                    JSONObject followed = store.user(row.optString("targetUserId"));
                    content.put(new JSONObject()
                            .put("avatar180", followed == null ? "" : followed.optString("operPic"))
                            .put("newestTime", String.valueOf(row.optLong("time"))));
                }
                return Response.json(new JSONObject().put("code", 200).put("content", content));
            }
        });
        // PointsActivity: the signed-in user's points history, newest first.
        routes.add(MB + "userPointsDetail.xhtm", request -> {
            synchronized (store) {
                JSONObject me = store.userByToken(request.param("tk"));
                if (me == null) {
                    return message("10", "需要重新登录");
                }
                int page = Math.max(1, request.intParam("pageNo", 1));
                int size = Math.max(1, request.intParam("pageSize", 10));
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject row : store.table("points")) {
                    if (me.optString("userId").equals(row.optString("userId"))) {
                        rows.add(row);
                    }
                }
                Collections.sort(rows, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        return Long.compare(b.optLong("time"), a.optLong("time"));
                    }
                });
                JSONArray items = new JSONArray();
                int from = Math.min(rows.size(), (page - 1) * size);
                for (JSONObject row : rows.subList(from, Math.min(rows.size(), from + size))) {
                    items.put(new JSONObject().put("time", String.valueOf(row.optLong("time")))
                            .put("ruleName", row.optString("ruleName"))
                            .put("ruleScore", row.optString("ruleScore"))
                            .put("scoreBalance", row.optString("scoreBalance")));
                }
                JSONObject content = new JSONObject().put("pageNo", String.valueOf(page))
                        .put("pageSize", String.valueOf(size))
                        .put("earnPoints", "http://portal.example/points/earn.html").put("itemList", items);
                return Response.json(new JSONObject().put("code", "200").put("message", "").put("content", content));
            }
        });

        // XuanMyInfoActivity: one field a request (nickName, sign, bakEmail or qq).
        routes.add(MB + "updateUserInfo.xhtm", request -> {
            synchronized (store) {
                JSONObject me = store.userByToken(request.param("tk"));
                if (me == null) {
                    return message("10", "需要重新登录");
                }
                String[] fields = {"nickName", "sign", "bakEmail", "qq"};
                String field = null;
                for (String name : fields) {
                    if (request.params().containsKey(name)) {
                        field = name;
                    }
                }
                if (field == null) {
                    return message("1", "没有要修改的内容");
                }
                String value = request.param(field).trim();
                if ("nickName".equals(field) && value.isEmpty()) {
                    return message("1", "昵称不能为空");
                }
                if ("bakEmail".equals(field) && !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return message("1", "请正确填写邮箱");
                }
                if ("qq".equals(field) && !value.matches("\\d*")) {
                    return message("1", "请正确填写QQ号");
                }
                me.put(field, value);
            }
            return message("200", "修改成功");
        });
        // ImageCorpActivity uploads (multipart, file part imgFile): the picture is kept under img/.
        routes.add(MB + "updateUserAvatar.xhtm", request -> {
            JSONObject me = store.userByToken(multipartText(request, "tk"));
            if (me == null) {
                return Response.json(new JSONObject().put("code", 10).put("message", "需要重新登录"));
            }
            String url = savePicture(store, request, "avatar" + me.optString("userId"));
            if (url == null) {
                return Response.json(new JSONObject().put("code", 1).put("message", "没有收到图片"));
            }
            synchronized (store) {
                me.put("operPic", url);
            }
            return Response.json(new JSONObject().put("code", 200).put("message", "")
                    .put("content", new JSONObject().put("avatar100", url)));
        });
        routes.add(MB + "uploadBackGroundImg.xhtm", request -> {
            JSONObject me = store.userByToken(multipartText(request, "tk"));
            if (me == null) {
                return Response.json(new JSONObject().put("code", 10).put("content", "需要重新登录"));
            }
            String url = savePicture(store, request, "bg" + me.optString("userId"));
            if (url == null) {
                return Response.json(new JSONObject().put("code", 1).put("content", "没有收到图片"));
            }
            synchronized (store) {
                me.put("bgImg", url);
            }
            return Response.json(new JSONObject().put("code", 200).put("content", url));
        });

        // FeedbackActivity: kept in table feedback.
        routes.add(MB + "feedback.xhtm", request -> {
            String content = request.param("content");
            if (content.trim().isEmpty()) {
                return message("1", "反馈内容不能为空");
            }
            if (content.length() > 500) {
                return message("1", "字数超出限制");
            }
            synchronized (store) {
                JSONObject me = store.userByToken(request.param("tk"));
                store.table("feedback").add(new JSONObject()
                        .put("userId", me == null ? "" : me.optString("userId"))
                        .put("replyType", request.param("replyType")).put("content", content)
                        .put("time", System.currentTimeMillis()));
            }
            return message("200", "反馈成功");
        });

        // The update check: the newest row of table versions, in UpdateMessageParser's shape.
        routes.add("/conf/version.json", request -> {
            JSONObject newest = newestVersion(store);
            if (newest == null) {
                return Response.notFound();
            }
            JSONObject answer = new JSONObject();
            for (String key : new String[] {"verCode", "verName", "appUrl", "description",
                    "channelVersionRemindUpdate", "forceUpdate", "lastForceUpdateVercode", "cjVersion"}) {
                answer.put(key, newest.optString(key));
            }
            answer.put("cjUrls", newest.has("cjUrls") ? newest.get("cjUrls") : new JSONArray());
            answer.put("advertisement", newest.has("advertisement") ? newest.get("advertisement") : new JSONObject());
            return Response.json(answer);
        });
        // The APK files the versions name (appUrl path /download/NAME.apk): "size" bytes made
        // from the version, so a download can be checked byte for byte.
        routes.addPrefix("/download/", request -> {
            synchronized (store) {
                for (JSONObject row : store.table("versions")) {
                    if (row.optString("appUrl").endsWith(request.path())) {
                        return new Response(200, "application/vnd.android.package-archive", apkBytes(row));
                    }
                }
            }
            return Response.notFound();
        });
    }

    /** The bytes served for a version's APK: its size, a fixed pattern from verCode. */
    static byte[] apkBytes(JSONObject version) {
        byte[] bytes = new byte[Math.max(1, version.optInt("size", 4096))];
        Random pattern = new Random(version.optLong("verCode"));
        // The bytes after the leading PK are random, so the file served here is not a ZIP archive,
        // unlike a real APK, which always is one.
        pattern.nextBytes(bytes);
        bytes[0] = 'P';
        if (bytes.length > 1) {
            bytes[1] = 'K';
        }
        return bytes;
    }

    static JSONObject newestVersion(Store store) {
        synchronized (store) {
            JSONObject newest = null;
            for (JSONObject row : store.table("versions")) {
                if (newest == null || row.optLong("verCode") > newest.optLong("verCode")) {
                    newest = row;
                }
            }
            return newest;
        }
    }

    /** A user by phone/account, e-mail or user name; lock the store. */
    private static JSONObject byAccount(Store store, String account) {
        if (account.isEmpty()) {
            return null;
        }
        for (JSONObject user : store.table("users")) {
            if (account.equals(user.optString("account")) || account.equalsIgnoreCase(user.optString("email"))
                    || account.equals(user.optString("userName"))) {
                return user;
            }
        }
        return null;
    }

    /** Adds a user with the next id and its own token; lock the store. */
    private static JSONObject newUser(Store store, String account, String email, String password)
            throws JSONException {
        long id = 1000;
        for (JSONObject user : store.table("users")) {
            try {
                id = Math.max(id, Long.parseLong(user.optString("userId")));
            } catch (NumberFormatException e) {
                // not a numeric id
            }
        }
        String userId = String.valueOf(id + 1);
        String tail = account.length() > 4 ? account.substring(account.length() - 4) : account;
        JSONObject user = new JSONObject().put("userId", userId).put("account", account).put("email", email)
                .put("password", password).put("userName", "u" + userId).put("nickName", "读者" + tail)
                .put("userType", "1").put("tk", "tk-" + userId).put("operPic", IMG + "u" + userId + ".png")
                .put("sign", "").put("points", "0");
        store.table("users").add(user);
        return user;
    }

    /** Saves the imgFile part as img/PREFIX_N.png (ImageEndpoints serves it); its address or null. */
    private static String savePicture(Store store, Request request, String prefix) throws Exception {
        byte[] picture = Multipart.data(Multipart.parse(request), "imgFile");
        if (picture == null || picture.length == 0) {
            return null;
        }
        File dir = new File(store.dataDir(), "img");
        synchronized (store) {
            dir.mkdirs();
            int n = 1;
            while (new File(dir, prefix + "_" + n + ".png").exists()) {
                n++;
            }
            String name = prefix + "_" + n + ".png";
            Files.write(new File(dir, name).toPath(), picture);
            return IMG + name;
        }
    }

    /** A text part of a multipart request (or the url-encoded parameter), "" when absent. */
    static String multipartText(Request request, String name) throws Exception {
        Multipart.Part part = Multipart.parse(request).get(name);
        return part == null ? request.param(name) : part.text().trim();
    }

    private static Response message(String code, String message) throws JSONException {
        return Response.json(new JSONObject().put("code", code).put("message", message));
    }

    /** A page that sends the browser on to the address at once (the route table has no headers). */
    private static Response refusal(String location) throws Exception {
        String html = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + location + "\"></head>"
                + "<body>QQ登录不可用</body></html>";
        return new Response(200, "text/html;charset=UTF-8", html.getBytes("UTF-8"));
    }
}
