/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A signed-in user's favourites (table favorites: id, userId, cId, contentType, time, and for
 * items that are not news their own title, url, origin). The list for contentType 231 holds the
 * news items (CollectNewsFragment), the list for 290 everything else (CollectFollowFragment).
 */
final class FavoriteEndpoints {
    static final int PAGE_SIZE = 10;
    /** contentType of the news favourites list. */
    static final String NEWS_LIST = "231";

    private FavoriteEndpoints() {
    }

    static void install(Routes routes, final Store store) {
        routes.add("/cloudapi/mbfront/favorite/createFavorite.xhtm", request -> Response.json(create(store, request)));
        routes.add("/cloudapi/mbfront/favorite/getFavorContent.xhtm", request -> Response.json(list(store, request)));
        routes.add("/cloudapi/mbfront/favorite/delFavorContent.xhtm", request -> Response.json(delete(store, request)));
    }

    private static JSONObject reply(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message)
                .put("currenttime", String.valueOf(System.currentTimeMillis()));
    }

    /** createFavorite.xhtm: cs = the content id; a second add keeps the one favourite. */
    static JSONObject create(Store store, Request request) throws JSONException {
        synchronized (store) {
            JSONObject user = CommentEndpoints.user(store, request);
            if (user == null) {
                return reply(302, "请先登录");
            }
            String id = request.param("cs");
            JSONObject item = CommentEndpoints.newsItem(store, id);
            if (item == null) {
                return reply(404, "收藏的内容不存在");
            }
            for (JSONObject row : store.table("favorites")) {
                if (row.optString("userId").equals(user.optString("userId"))
                        && row.optString("cId").equals(item.optString("id"))) {
                    return reply(200, "已收藏");
                }
            }
            List<JSONObject> rows = store.table("favorites");
            String contentType = request.param("contentType");
            rows.add(new JSONObject().put("id", CommentEndpoints.nextId(rows, "id", 70001))
                    .put("userId", user.optString("userId")).put("cId", item.optString("id"))
                    .put("contentType", contentType.isEmpty() ? "-1" : contentType)
                    .put("time", String.valueOf(System.currentTimeMillis())));
            return reply(200, "收藏成功");
        }
    }

    /** getFavorContent.xhtm: {code, message, page, content:[...]}, newest first, pageNo from 1. */
    static JSONObject list(Store store, Request request) throws JSONException {
        synchronized (store) {
            JSONObject user = CommentEndpoints.user(store, request);
            if (user == null) {
                return reply(302, "请先登录").put("content", new JSONArray());
            }
            boolean news = NEWS_LIST.equals(request.param("contentType"));
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject row : store.table("favorites")) {
                if (row.optString("userId").equals(user.optString("userId"))
                        && (CommentEndpoints.newsItem(store, row.optString("cId")) != null) == news) {
                    mine.add(row);
                }
            }
            Collections.sort(mine, Store.NEWEST_FIRST);
            int size = Math.max(1, request.intParam("pageSize", PAGE_SIZE));
            int pageNo = Math.max(1, request.intParam("pageNo", 1));
            int from = Math.min(mine.size(), (pageNo - 1) * size);
            JSONArray content = new JSONArray();
            for (JSONObject row : mine.subList(from, Math.min(mine.size(), from + size))) {
                content.put(news ? newsFavourite(store, row) : otherFavourite(row));
            }
            return reply(200, "").put("page", String.valueOf(pageNo)).put("content", content);
        }
    }

    /** The shape XuanCollectPageParser reads: the news item's fields, id = favourite, cId = item. */
    private static JSONObject newsFavourite(Store store, JSONObject row) throws JSONException {
        JSONObject item = CommentEndpoints.newsItem(store, row.optString("cId"));
        JSONObject out = NewsEndpoints.publicItem(item);
        out.put("id", row.optString("id")).put("cId", item.optString("id"))
                .put("contentType", row.optString("contentType"))
                .put("release_date", CommentEndpoints.chinaTime(Store.timeOf(row)));
        return out;
    }

    /** The shape CollectFollowParser reads. */
    private static JSONObject otherFavourite(JSONObject row) throws JSONException {
        return new JSONObject().put("contentType", row.optString("contentType"))
                .put("origin", row.optString("origin")).put("title", row.optString("title"))
                .put("release_date", CommentEndpoints.chinaTime(Store.timeOf(row)))
                .put("cId", row.optString("cId")).put("url", row.optString("url"));
    }

    /** delFavorContent.xhtm: ids = content ids (cId), comma separated; code 1 when removed. */
    static JSONObject delete(Store store, Request request) throws JSONException {
        synchronized (store) {
            JSONObject user = CommentEndpoints.user(store, request);
            if (user == null) {
                return reply(302, "请先登录");
            }
            List<String> ids = Arrays.asList(request.param("ids").split(","));
            int removed = 0;
            Iterator<JSONObject> rows = store.table("favorites").iterator();
            while (rows.hasNext()) {
                JSONObject row = rows.next();
                if (row.optString("userId").equals(user.optString("userId")) && ids.contains(row.optString("cId"))) {
                    rows.remove();
                    removed++;
                }
            }
            return removed > 0 ? reply(1, "删除成功") : reply(0, "收藏不存在");
        }
    }
}
