/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sharing from the more-options sheet: to the user's own page or an app friend (table shares:
 * id, userId, toUserId, contentId, appType, url, title, time) and to the cloud disk (table
 * vdisk_saves: userId, contentId, title, time).
 */
final class ShareEndpoints {
    private ShareEndpoints() {
    }

    static void install(Routes routes, final Store store) {
        routes.add("/cloudapi/mbfront/shareFriend.xhtm",
                request -> Response.json(shareFriend(store, request, form(request))));
        routes.add("/vdiskapi/vdisk/control/saveVdisk.do", request -> Response.json(saveVdisk(store, request)));
    }

    /** The request's parameters, with the text parts of a multipart body (ShareXuanTask) added. */
    static Map<String, String> form(Request request) {
        Map<String, String> params = new LinkedHashMap<String, String>(request.params());
        for (Map.Entry<String, Multipart.Part> e : Multipart.parse(request).entrySet()) {
            if (e.getValue().fileName == null) {
                params.put(e.getKey(), e.getValue().text());
            }
        }
        return params;
    }

    private static String param(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** shareFriend.xhtm: code "200" once kept; toUserId empty shares to the user's own page. */
    static JSONObject shareFriend(Store store, Request request, Map<String, String> params) throws JSONException {
        synchronized (store) {
            JSONObject user = store.userByToken(param(params, "tk"));
            if (user == null) {
                return new JSONObject().put("code", "302").put("message", "请先登录");
            }
            String toUserId = param(params, "toUserId");
            if (!toUserId.isEmpty() && store.user(toUserId) == null) {
                return new JSONObject().put("code", "404").put("message", "好友不存在");
            }
            String contentId = param(params, "contentId");
            String appType = param(params, "appType");
            JSONObject item = CommentEndpoints.newsItem(store, contentId);
            if (contentId.isEmpty() || ("230".equals(appType) && item == null)) {
                return new JSONObject().put("code", "404").put("message", "分享的内容不存在");
            }
            String title = param(params, "title");
            if (title.isEmpty() && item != null) {
                title = item.optString("title");
            }
            store.table("shares").add(new JSONObject()
                    .put("id", CommentEndpoints.nextId(store.table("shares"), "id", 80001))
                    .put("userId", user.optString("userId")).put("toUserId", toUserId)
                    .put("contentId", contentId).put("appType", appType).put("url", param(params, "url"))
                    .put("title", title).put("time", String.valueOf(System.currentTimeMillis())));
            return new JSONObject().put("code", "200").put("message", "分享成功");
        }
    }

    /** saveVdisk.do: success true once the article is on the user's disk (a second save is refused). */
    static JSONObject saveVdisk(Store store, Request request) throws JSONException {
        synchronized (store) {
            JSONObject user = CommentEndpoints.user(store, request);
            if (user == null) {
                return new JSONObject().put("success", false).put("message", "请先登录");
            }
            JSONObject item = CommentEndpoints.newsItem(store, request.param("id"));
            if (item == null) {
                return new JSONObject().put("success", false).put("message", "文章不存在");
            }
            for (JSONObject saved : store.table("vdisk_saves")) {
                if (saved.optString("userId").equals(user.optString("userId"))
                        && saved.optString("contentId").equals(item.optString("id"))) {
                    return new JSONObject().put("success", false).put("message", "网盘中已有这篇文章");
                }
            }
            store.table("vdisk_saves").add(new JSONObject().put("userId", user.optString("userId"))
                    .put("contentId", item.optString("id")).put("title", item.optString("title"))
                    .put("time", String.valueOf(System.currentTimeMillis())));
            return new JSONObject().put("success", true).put("message", "保存成功");
        }
    }
}
