/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Comments and likes: an item's hot and latest comments (table comments, keyed by the item's
 * newsId, for articles its fileUuid, and the comment type), posting a comment or a reply, the up
 * on a comment (table comment_ups) and the like on an article (table likes; the count lives in the
 * news row's "ups").
 */
final class CommentEndpoints {
    /** Comments per page of newsCommAll.htm when the request names no pageSize. */
    static final int PAGE_SIZE = 10;
    /** At most this many hot comments, each with at least one up. */
    static final int HOT_SIZE = 5;
    /** Longest comment accepted (NewsCommentActivity's MAX_NUM). */
    static final int MAX_LENGTH = 1000;

    private CommentEndpoints() {
    }

    static void install(Routes routes, final Store store) {
        routes.add("/cloudapi/mbfront/commentsHot.htm", request -> Response.json(hot(store, request)));
        routes.add("/cloudapi/mbfront/newsCommAll.htm", request -> Response.json(latest(store, request)));
        routes.add("/cloudapi/mbfront/adComment.xhtm", request -> Response.json(post(store, request)));
        routes.add("/cloudapi/mbfront/commentUp.xhtm", request -> Response.json(up(store, request)));
        routes.add("/cloudapi/mbfront/comment/like.htm",
                request -> Response.json(new JSONArray().put(like(store, request))));
    }

    /** The signed-in user of a request (its tk), or null. */
    static JSONObject user(Store store, Request request) {
        return store.userByToken(request.param("tk"));
    }

    /** China time, as the app's data shows it. */
    static String chinaTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(millis));
    }

    /** The next numeric id of a table's rows under key. */
    static String nextId(List<JSONObject> rows, String key, long first) {
        long max = first - 1;
        for (JSONObject row : rows) {
            try {
                max = Math.max(max, Long.parseLong(row.optString(key)));
            } catch (NumberFormatException e) {
                // not a numeric id
            }
        }
        return String.valueOf(max + 1);
    }

    /** The news row with this id or fileUuid, or null. */
    static JSONObject newsItem(Store store, String id) {
        if (id.isEmpty()) {
            return null;
        }
        for (JSONObject item : store.table("news")) {
            if (id.equals(item.optString("id")) || id.equals(item.optString("fileUuid"))) {
                return item;
            }
        }
        return null;
    }

    /** An item's comments of one type, newest first. */
    private static List<JSONObject> commentsOf(Store store, String newsId, String type) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject row : store.table("comments")) {
            if (newsId.equals(row.optString("newsId"))
                    && (type.isEmpty() || type.equals(row.optString("type", type)))) {
                list.add(row);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byTime = Long.compare(Store.timeOf(b), Store.timeOf(a));
                return byTime != 0 ? byTime : b.optString("commentId").compareTo(a.optString("commentId"));
            }
        });
        return list;
    }

    private static JSONObject comment(Store store, String commentId) {
        for (JSONObject row : store.table("comments")) {
            if (commentId.equals(row.optString("commentId"))) {
                return row;
            }
        }
        return null;
    }

    /** commentsHot.htm: the most upped comments (ties: newest first). */
    static JSONObject hot(Store store, Request request) throws JSONException {
        synchronized (store) {
            List<JSONObject> all = commentsOf(store, request.param("newsId"), request.param("type"));
            List<JSONObject> hot = new ArrayList<JSONObject>();
            for (JSONObject row : all) {
                if (row.optInt("upAmount") > 0) {
                    hot.add(row);
                }
            }
            Collections.sort(hot, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Integer.compare(b.optInt("upAmount"), a.optInt("upAmount"));
                }
            });
            hot = hot.subList(0, Math.min(HOT_SIZE, hot.size()));
            return page(store, all.size(), 1, 1, hot);
        }
    }

    /** newsCommAll.htm: page pid (from 1) of the latest comments. */
    static JSONObject latest(Store store, Request request) throws JSONException {
        synchronized (store) {
            List<JSONObject> all = commentsOf(store, request.param("newsId"), request.param("type"));
            int size = Math.max(1, request.intParam("pageSize", PAGE_SIZE));
            int pageNo = Math.max(1, request.intParam("pid", 1));
            int from = Math.min(all.size(), (pageNo - 1) * size);
            int pages = (all.size() + size - 1) / size;
            return page(store, all.size(), pageNo, pages, all.subList(from, Math.min(all.size(), from + size)));
        }
    }

    private static JSONObject page(Store store, int total, int pageNo, int pages, List<JSONObject> rows)
            throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject item = publicComment(row);
            // the quoted chain, oldest first: the parent's own chain, then the parent
            JSONArray parents = new JSONArray();
            List<JSONObject> chain = new ArrayList<JSONObject>();
            JSONObject parent = comment(store, row.optString("parentId"));
            while (parent != null && chain.size() < 50) {
                chain.add(0, parent);
                parent = comment(store, parent.optString("parentId"));
            }
            for (JSONObject quoted : chain) {
                parents.put(publicComment(quoted));
            }
            item.put("parent", parents.length() == 0 ? "" : parents);
            list.put(item);
        }
        return new JSONObject().put("totalRows", total).put("currentPage", String.valueOf(pageNo))
                .put("totalPage", pages).put("contentAll", list.length() == 0 ? "" : list.toString());
    }

    private static JSONObject publicComment(JSONObject row) throws JSONException {
        return new JSONObject().put("commentId", row.optString("commentId"))
                .put("nickName", row.optString("nickName"))
                .put("commentTime", String.valueOf(Store.timeOf(row)))
                .put("sourceName", row.optString("sourceName"))
                .put("videoUrl", row.optString("videoUrl"))
                .put("newsId", row.optString("newsId"))
                .put("userImgUrl", row.optString("userImgUrl"))
                .put("ipInfo", row.optString("ipInfo"))
                .put("upAmount", row.optInt("upAmount"))
                .put("content", row.optString("content"))
                .put("userId", row.optString("userId"))
                .put("userName", row.optString("userName"));
    }

    /** adComment.xhtm: a signed-in user's comment, or reply when parentId names a comment. */
    static JSONObject post(Store store, Request request) throws JSONException {
        synchronized (store) {
            JSONObject user = user(store, request);
            if (user == null) {
                return new JSONObject().put("code", "302").put("message", "请先登录");
            }
            String newsId = request.param("newsId");
            String content = request.param("content").trim();
            String parentId = request.param("parentId");
            if (newsId.isEmpty()) {
                return new JSONObject().put("code", "404").put("message", "评论的内容不存在");
            }
            if (content.isEmpty()) {
                return new JSONObject().put("code", "400").put("message", "评论内容不能为空");
            }
            if (content.length() > MAX_LENGTH) {
                return new JSONObject().put("code", "400").put("message", "评论不能超过" + MAX_LENGTH + "字");
            }
            if (!parentId.isEmpty() && comment(store, parentId) == null) {
                return new JSONObject().put("code", "404").put("message", "回复的评论不存在");
            }
            List<JSONObject> comments = store.table("comments");
            JSONObject row = new JSONObject().put("commentId", nextId(comments, "commentId", 50001))
                    .put("newsId", newsId).put("type", request.param("type"))
                    .put("userId", user.optString("userId")).put("userName", user.optString("userName"))
                    .put("nickName", user.optString("nickName")).put("userImgUrl", user.optString("operPic"))
                    .put("ipInfo", "").put("content", content)
                    .put("time", String.valueOf(System.currentTimeMillis())).put("upAmount", 0)
                    .put("parentId", parentId);
            comments.add(row);
            JSONObject item = newsItem(store, newsId);
            if (item != null) {
                item.put("commAmount", String.valueOf(item.optInt("commAmount") + 1));
            }
            JSONObject who = new JSONObject().put("nickname", user.optString("nickName"))
                    .put("userid", user.optString("userId")).put("username", user.optString("userName"));
            return new JSONObject().put("code", "200").put("message", "评论成功").put("content", who.toString());
        }
    }

    /** commentUp.xhtm: one up per signed-in user and comment; content is the new count. */
    static JSONObject up(Store store, Request request) throws JSONException {
        synchronized (store) {
            JSONObject row = comment(store, request.param("commentId"));
            if (row == null || !row.optString("newsId").equals(request.param("newsId"))) {
                return new JSONObject().put("code", "404").put("message", "评论不存在").put("content", 0);
            }
            JSONObject user = user(store, request);
            if (user != null) {
                for (JSONObject up : store.table("comment_ups")) {
                    if (up.optString("commentId").equals(row.optString("commentId"))
                            && up.optString("userId").equals(user.optString("userId"))) {
                        return new JSONObject().put("code", "201").put("message", "您已经赞过了")
                                .put("content", row.optInt("upAmount"));
                    }
                }
                store.table("comment_ups").add(new JSONObject().put("commentId", row.optString("commentId"))
                        .put("userId", user.optString("userId")));
            }
            row.put("upAmount", row.optInt("upAmount") + 1);
            return new JSONObject().put("code", "200").put("message", "").put("content", row.optInt("upAmount"));
        }
    }

    /** like.htm: {code, like, value}; 404 for an unknown article, 201 for a second like by a user. */
    static JSONObject like(Store store, Request request) throws JSONException {
        synchronized (store) {
            String contentId = request.param("contentId");
            JSONObject item = newsItem(store, contentId);
            if (item == null) {
                return new JSONObject().put("code", "404").put("like", "false").put("value", "0");
            }
            int count = item.optInt("ups");
            JSONObject user = user(store, request);
            if (user != null) {
                for (JSONObject like : store.table("likes")) {
                    if (like.optString("contentId").equals(item.optString("id"))
                            && like.optString("userId").equals(user.optString("userId"))) {
                        return new JSONObject().put("code", "201").put("like", "true")
                                .put("value", String.valueOf(count));
                    }
                }
            }
            store.table("likes").add(new JSONObject().put("contentId", item.optString("id"))
                    .put("userId", user == null ? "" : user.optString("userId"))
                    .put("time", String.valueOf(System.currentTimeMillis())));
            item.put("ups", String.valueOf(count + 1));
            return new JSONObject().put("code", "200").put("like", "true").put("value", String.valueOf(count + 1));
        }
    }
}
