/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

/**
 * The channel feeds (each section's static and dynamic URL, in the shape its fragment's parser
 * reads), the offline check for each channel's newest item, and the new-content timestamps.
 */
final class NewsEndpoints {
    /** Items per page when a section names no pageSize (FirstNewsFragment loads 20 a page). */
    static final int PAGE_SIZE = 20;

    private NewsEndpoints() {
    }

    static void install(Routes routes, final Store store) {
        for (JSONObject section : store.sections()) {
            Handler feed = feed(store, section.optString("id"));
            routes.add(URI.create(section.optString("staticUrl")).getPath(), feed);
            routes.add(URI.create(section.optString("dynamicUrl")).getPath(), feed);
        }
        routes.add("/cloudapi/offline/v_newsid.htm",
                request -> Response.json(newestIds(store, request.param("channelIds"))));
        routes.add("/cloudapi/mbfront/newestts.xhtm", request -> {
            JSONObject content = new JSONObject();
            content.put("attennst", String.valueOf(store.newestTime("news")));
            content.put("xwqnst", String.valueOf(store.newestTime("xuan")));
            return Response.json(new JSONObject().put("content", content));
        });
    }

    /** {code:"0", msgList:[{channelId, newsId}]}, newsId -1 for a channel without items. */
    static JSONObject newestIds(Store store, String channelIds) throws JSONException {
        JSONArray list = new JSONArray();
        for (String id : channelIds.split(",")) {
            id = id.trim();
            if (!id.matches("\\d+")) {
                continue;
            }
            JSONObject newest = store.newestNews(id);
            int newsId = -1;
            if (newest != null) {
                try {
                    newsId = Integer.parseInt(newest.optString("id"));
                } catch (NumberFormatException e) {
                    newsId = -1;
                }
            }
            list.put(new JSONObject().put("channelId", Integer.parseInt(id)).put("newsId", newsId));
        }
        return new JSONObject().put("code", "0").put("message", "").put("msgList", list);
    }

    private static Handler feed(final Store store, final String channelId) {
        return request -> {
            JSONObject section = store.section(channelId);
            return Response.json(feedOf(store, section, request));
        };
    }

    /** A channel's page, in the shape the fragment for its templateId reads. */
    static Object feedOf(Store store, JSONObject section, Request request) throws JSONException {
        String channelId = section.optString("id");
        int size = section.optInt("pageSize", PAGE_SIZE);
        int page = Math.max(1, request.intParam("page", 1));
        List<JSONObject> items = store.news(channelId, false);
        switch (section.optInt("templateId")) {
            case 10: // NewSpaceTimeFragment
            case 12: { // AudioVisualFragment: NewSpaceTimeNewsParser, a bare array
                JSONArray list = new JSONArray();
                for (JSONObject item : page(items, page, size)) {
                    list.put(new JSONObject().put("id", item.optString("id"))
                            .put("type", item.optString("typeId", "231"))
                            .put("image", item.optString("titleImg"))
                            .put("url", item.optString("url"))
                            .put("title", item.optString("title"))
                            .put("time", item.optString("time")));
                }
                return list;
            }
            case 8: { // TopicFragment: TopicParser, a bare array
                JSONArray list = new JSONArray();
                for (JSONObject item : page(items, page, size)) {
                    list.put(new JSONObject().put("id", item.optString("id"))
                            .put("title", item.optString("title"))
                            .put("img", item.optString("titleImg")));
                }
                return list;
            }
            case 7: { // PictureFragment: PicturesParser, content is JSON text holding itemlist
                JSONArray list = new JSONArray();
                for (JSONObject item : page(items, page, size)) {
                    list.put(pictureItem(item));
                }
                return new JSONObject().put("code", "200")
                        .put("content", new JSONObject().put("itemlist", list).toString());
            }
            case 5: { // LocalFragment: LocalMessageParser, code "200", content as JSON text
                JSONArray list = new JSONArray();
                for (JSONObject item : page(items, page, size)) {
                    list.put(publicItem(item));
                }
                String city = request.param("city");
                return new JSONObject().put("code", "200").put("message", "")
                        .put("cityId", city.isEmpty() ? section.optString("cityId") : city)
                        .put("cityName", section.optString("cityName"))
                        .put("content", new JSONObject().put("itemlist", list).toString());
            }
            case 3: { // VideoNewsFragment: VideoParser list, the picture as coverPath
                JSONArray list = new JSONArray();
                for (JSONObject item : page(items, page, size)) {
                    JSONObject video = publicItem(item);
                    if (!video.has("coverPath")) {
                        video.put("coverPath", item.optString("titleImg"));
                    }
                    list.put(video);
                }
                return firstNews(channelId, request, list, new JSONArray());
            }
            case 11: { // GuessNewsFragment: pages by the last shown newsId ("0" for the first)
                String after = request.param("newsId");
                int start = 0;
                if (!after.isEmpty() && !"0".equals(after)) {
                    start = items.size();
                    for (int i = 0; i < items.size(); i++) {
                        if (after.equals(items.get(i).optString("id"))) {
                            start = i + 1;
                        }
                    }
                }
                JSONArray list = new JSONArray();
                for (JSONObject item : items.subList(start, Math.min(items.size(), start + size))) {
                    list.put(publicItem(item));
                }
                return firstNews(channelId, request, list, new JSONArray());
            }
            default: { // FirstNewsParser: list, channelId, siteId, banner (page 1 only)
                JSONArray list = new JSONArray();
                for (JSONObject item : page(items, page, size)) {
                    list.put(publicItem(item));
                }
                JSONArray banner = new JSONArray();
                if (page == 1) {
                    for (JSONObject item : store.news(channelId, true)) {
                        banner.put(publicItem(item));
                    }
                }
                return firstNews(channelId, request, list, banner);
            }
        }
    }

    private static JSONObject firstNews(String channelId, Request request, JSONArray list,
                                        JSONArray banner) throws JSONException {
        String siteId = request.param("siteId");
        return new JSONObject().put("list", list).put("channelId", channelId)
                .put("siteId", siteId.isEmpty() ? "1" : siteId).put("banner", banner);
    }

    private static List<JSONObject> page(List<JSONObject> items, int page, int size) {
        int from = Math.min(items.size(), (page - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    /** A stored item as the app gets it: every field but the store's own banner flag. */
    static JSONObject publicItem(JSONObject item) throws JSONException {
        JSONObject copy = new JSONObject();
        Iterator<String> keys = item.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!"banner".equals(key)) {
                copy.put(key, item.get(key));
            }
        }
        return copy;
    }

    /**
     * A picture group: the item with its imgArr, made from titleImg when the data has none, and
     * its clientUrl (the 图集 rows open "http://media.example/portal" + clientUrl), its gallery
     * path when the data names none.
     */
    static JSONObject pictureItem(JSONObject item) throws JSONException {
        JSONObject group = publicItem(item);
        if (!group.has("clientUrl")) {
            group.put("clientUrl", "/gallery/" + item.optString("id") + ".htm");
        }
        if (!(group.opt("imgArr") instanceof JSONArray)) {
            String img = item.optString("titleImg");
            group.put("imgArr", new JSONArray().put(new JSONObject()
                    .put("picId", item.optString("id") + "1").put("small", img).put("middle", img)
                    .put("origin", img).put("description", item.optString("abstract"))
                    .put("picCommAmount", "0")));
        }
        return group;
    }
}
