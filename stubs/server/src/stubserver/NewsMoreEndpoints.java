/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The news beyond the channel feeds: article pages (the HTML body the content urls name), picture
 * sets, pushed items (push info, details, a video's data), the items' share pages, keyword search
 * and keyword channels, related news, the audio of an article, topics, and the channel order and
 * keyword channels a signed-in user sends (kept in the tables channel_orders and feed_channels;
 * login hands them back).
 */
final class NewsMoreEndpoints {
    /** Search results a page (searchNewsMore.htm, searchFeedChannelNews.htm). */
    static final int SEARCH_PAGE_SIZE = 10;

    private NewsMoreEndpoints() {
    }

    static void install(Routes routes, final Store store) {
        // article bodies: http://api.example/cloudnews/content/<id>.htm
        routes.addPrefix("/cloudnews/content/", request -> {
            JSONObject item = newsById(store, idOf(request.path()));
            if (item == null) {
                return Response.notFound();
            }
            return new Response(200, "text/html;charset=UTF-8", articleHtml(item).getBytes("UTF-8"));
        });
        // a picture set: its url (http://pictures.example/gallery/<id>.htm), or PictureAdapter's
        // "http://media.example/portal" + clientUrl
        Handler gallery = request -> {
            JSONObject item = newsById(store, idOf(request.path()));
            if (item == null) {
                return Response.json(new JSONObject().put("code", "404").put("content", "{\"itemlist\":[]}"));
            }
            JSONArray list = new JSONArray().put(NewsEndpoints.pictureItem(item));
            return Response.json(new JSONObject().put("code", "200")
                    .put("content", new JSONObject().put("itemlist", list).toString()));
        };
        routes.addPrefix("/gallery/", gallery);
        routes.addPrefix("/portal/gallery/", gallery);
        routes.addPrefix("/cloudnews/gallery/", gallery);

        // a pushed item (the push's i): {u: its path under ".../cloudnews" for the screen of its
        // type, d, t, i}, read by PushInfoParser
        routes.addPrefix("/cloudnews/push/", request -> {
            JSONObject item = newsById(store, idOf(request.path()));
            if (item == null) {
                return Response.notFound();
            }
            String id = item.optString("id");
            String type = item.optString("typeId");
            String path = "2".equals(type) ? "/gallery/" : "10".equals(type) ? "/video/" : "/content/";
            return Response.json(new JSONObject().put("u", path + id + ".htm").put("d", item.optString("title"))
                    .put("t", type).put("i", id));
        });
        // the details of a pushed or scanned article (NewsInfoParser): the item itself
        routes.add("/cloudapi/mbfront/front/getPushInfo.htm", request -> {
            JSONObject item = newsById(store, request.param("contentId"));
            return item == null ? Response.notFound() : Response.json(NewsEndpoints.publicItem(item));
        });
        // a pushed video, as VideoContentActivity reads it
        routes.addPrefix("/cloudnews/video/", request -> {
            JSONObject item = newsById(store, idOf(request.path()));
            if (item == null) {
                return Response.notFound();
            }
            return Response.json(new JSONObject().put("id", item.optString("id")).put("name", item.optString("title"))
                    .put("description", item.optString("abstract"))
                    .put("coverPath", item.optString("coverPath", item.optString("titleImg")))
                    .put("mp4Path", item.optString("mp4Path")).put("commAmount", item.optString("commAmount"))
                    .put("commentFlag", item.optString("commentFlag")).put("fileUuid", item.optString("fileUuid"))
                    .put("showTime", item.optString("time")).put("origin", item.optString("origin"))
                    .put("shareUrl", item.optString("shareUrl")).put("weixinUrl", item.optString("weixinUrl")));
        });
        // an item's own web page: its share url, also what link rows (typeId 14) open
        routes.addPrefix("/cloudnews/share/", request -> {
            JSONObject item = newsById(store, idOf(request.path()));
            if (item == null) {
                return Response.notFound();
            }
            return new Response(200, "text/html;charset=UTF-8", sharePage(item).getBytes("UTF-8"));
        });

        routes.add("/cloudapi/solrsearch/searchNewsMore.htm",
                request -> Response.json(search(store, request.param("keyword"), request.intParam("pageNum", 1))));
        routes.add("/cloudapi/solrsearch/searchFeedChannelNews.htm",
                request -> Response.json(search(store, request.param("cns"), request.intParam("pageNum", 1))));
        routes.add("/cloudapi/mbfront/recommend/relative.htm",
                request -> Response.json(related(store, request.param("contentId"), request.intParam("count", 4))));
        routes.add("/cloudapi/mbfront/front/getAudioUrlInTime.htm",
                request -> Response.json(audio(store, request.param("contentId"))));
        routes.add("/cloudapi/cloudread/cmstopic_paging_id.htm", request -> Response.json(topic(store, request)));
        routes.add("/cloudapi/mbfront/createOrder.xhtm",
                request -> Response.json(keep(store, request, "channel_orders", "cs")));
        routes.add("/cloudapi/mbfront/updateFeedChannels.xhtm",
                request -> Response.json(keep(store, request, "feed_channels", "cns")));
    }

    /** "…/10001.htm" -> "10001". */
    static String idOf(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    static JSONObject newsById(Store store, String id) {
        synchronized (store) {
            for (JSONObject item : store.table("news")) {
                if (id.equals(item.optString("id"))) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The article body the page template wraps: title, source and time, summary, picture, text. */
    static String articleHtml(JSONObject item) {
        StringBuilder html = new StringBuilder();
        html.append("<h1 class='article-title'>").append(escape(item.optString("title"))).append("</h1>");
        html.append("<p class='article-info'><span>").append(escape(item.optString("origin")))
                .append("</span><span>").append(escape(item.optString("time"))).append("</span></p>");
        if (item.optString("abstract").length() > 0) {
            html.append("<p class='article-summary'>").append(escape(item.optString("abstract"))).append("</p>");
        }
        if (item.optString("titleImg").length() > 0) {
            html.append("<img data-original='").append(escape(item.optString("titleImg"))).append("'/>");
        }
        String content = item.optString("content");
        if (content.isEmpty()) {
            content = item.optString("abstract");
        }
        for (String paragraph : content.split("\n")) {
            if (!paragraph.trim().isEmpty()) {
                html.append("<p>").append(escape(paragraph.trim())).append("</p>");
            }
        }
        return html.toString();
    }

    /** A whole page for a browser: the article body, then a picture set's pictures or the video. */
    static String sharePage(JSONObject item) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'><title>")
                .append(escape(item.optString("title"))).append("</title></head><body>").append(articleHtml(item));
        JSONArray pictures = item.optJSONArray("imgArr");
        for (int i = 0; pictures != null && i < pictures.length(); i++) {
            JSONObject picture = pictures.optJSONObject(i);
            html.append("<p><img src='").append(escape(picture.optString("origin"))).append("'/><br/>")
                    .append(escape(picture.optString("description"))).append("</p>");
        }
        if (item.optString("mp4Path").length() > 0) {
            html.append("<video controls src='").append(escape(item.optString("mp4Path"))).append("'></video>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    /** Items (no banners) whose title or summary holds any of the words, newest first, paged. */
    static JSONObject search(Store store, String keywords, int page) throws JSONException {
        List<String> words = new ArrayList<String>();
        for (String word : keywords.trim().split("[\\s,]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject item : store.table("news")) {
                String text = item.optString("title") + " " + item.optString("abstract");
                for (String word : words) {
                    if (text.contains(word)) {
                        found.add(item);
                        break;
                    }
                }
            }
        }
        java.util.Collections.sort(found, Store.NEWEST_FIRST);
        JSONArray list = new JSONArray();
        int from = Math.min(found.size(), (Math.max(1, page) - 1) * SEARCH_PAGE_SIZE);
        for (JSONObject item : found.subList(from, Math.min(found.size(), from + SEARCH_PAGE_SIZE))) {
            list.put(NewsEndpoints.publicItem(item));
        }
        return new JSONObject().put("siteId", "1").put("pageNum", String.valueOf(page))
                .put("trsflag", "0").put("channelId", "").put("list", list);
    }

    /** Up to count other items of the article's channel, newest first; content is JSON text. */
    static JSONObject related(Store store, String contentId, int count) throws JSONException {
        JSONObject item = newsById(store, contentId);
        JSONArray list = new JSONArray();
        if (item != null) {
            for (JSONObject other : store.news(item.optString("channelId"), false)) {
                if (list.length() >= count) {
                    break;
                }
                if (!contentId.equals(other.optString("id"))) {
                    list.put(NewsEndpoints.publicItem(other));
                }
            }
        }
        return new JSONObject().put("code", item == null ? "404" : "200").put("message", "")
                .put("content", list.toString());
    }

    /** The spoken version of an article; success "false" for an unknown id or a non-article. */
    static JSONObject audio(Store store, String contentId) throws JSONException {
        JSONObject item = newsById(store, contentId);
        if (item == null || !"6".equals(item.optString("typeId"))) {
            return new JSONObject().put("success", "false");
        }
        String text = item.optString("title") + item.optString("abstract") + item.optString("content");
        JSONObject audio = new JSONObject().put("id", contentId)
                .put("duration", Math.max(5, text.length() / 4))
                .put("source", item.optString("origin"))
                .put("radioUrl", "http://media.example/audio/" + contentId + ".mp3")
                .put("name", item.optString("title"))
                .put("singer", item.optString("origin"))
                .put("url", item.optString("url"));
        return new JSONObject().put("success", "true").put("audio", audio);
    }

    /**
     * A topic's articles (table topic_news: {topicId, newsId}), newest first: from the top when
     * refreshing or without contentId, else after the item contentId (the last one shown).
     */
    static JSONObject topic(Store store, Request request) throws JSONException {
        String topicId = request.param("topicId");
        int size = request.intParam("pageSize", 20);
        List<JSONObject> items = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject row : store.table("topic_news")) {
                if (topicId.equals(row.optString("topicId"))) {
                    JSONObject item = newsById(store, row.optString("newsId"));
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
        java.util.Collections.sort(items, Store.NEWEST_FIRST);
        String after = request.param("contentId");
        int start = 0;
        if (!"1".equals(request.param("refresh")) && !after.isEmpty() && !"0".equals(after)) {
            start = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (after.equals(items.get(i).optString("id"))) {
                    start = i + 1;
                }
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject item : items.subList(start, Math.min(items.size(), start + size))) {
            list.put(NewsEndpoints.publicItem(item));
        }
        JSONObject topic = newsById(store, topicId);
        return new JSONObject().put("title", topic == null ? "" : topic.optString("title")).put("list", list);
    }

    /**
     * Keeps what a signed-in user sends (the value of param) as their one row of the table;
     * code "0" when kept, "302" without a known token.
     */
    static JSONObject keep(Store store, Request request, String table, String param) throws JSONException {
        JSONObject user = store.userByToken(request.param("tk"));
        if (user == null) {
            return new JSONObject().put("code", "302").put("message", "请先登录");
        }
        String userId = user.optString("userId");
        synchronized (store) {
            List<JSONObject> rows = store.table(table);
            Iterator<JSONObject> it = rows.iterator();
            while (it.hasNext()) {
                if (userId.equals(it.next().optString("userId"))) {
                    it.remove();
                }
            }
            JSONObject row = new JSONObject().put("userId", userId).put(param, request.param(param));
            for (String extra : new String[] {"type", "appFrom"}) {
                if (request.params().containsKey(extra)) {
                    row.put(extra, request.param(extra));
                }
            }
            rows.add(row);
        }
        return new JSONObject().put("code", "0").put("message", "同步成功")
                .put("currenttime", String.valueOf(System.currentTimeMillis()));
    }
}
