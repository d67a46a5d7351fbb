/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The discover tab and the local channel: the user's points, friends' shared articles (xuan; the
 * friends and their groups are the social area's friends table), recommended apps and games, the lottery (lotteries, prizes; draws, wins and
 * addresses kept in wins and addresses), the weather (cities: code, name, codes, lat, lon, aqi,
 * pm, and for each of the days climate, temps [day, night] and winds [direction, force]) and the
 * local news of a city (localnews, plus the local channel's items of news.json for its own city).
 */
final class DiscoverEndpoints {
    static final String LOCAL_PATH = "/cloudapi/web/getLocationNewsForClient.htm";

    private DiscoverEndpoints() {
    }

    static void install(Routes routes, final Store store) {
        routes.add("/cloudapi/mbfront/userPoints.xhtm", request -> {
            JSONObject user = userOf(store, request);
            if (user == null) {
                return Response.json(message("1302", "请先登录", "-1"));
            }
            return Response.json(message("200", "", user.optString("points", "0")));
        });
        routes.add("/cloudapi/mbfront/getFriendSharedArticle.xhtm", request -> {
            JSONObject user = userOf(store, request);
            if (user == null) {
                return Response.json(page("1302", "请先登录", new ArrayList<JSONObject>(), request));
            }
            String groupName = request.param("groupName");
            List<String> friends = new ArrayList<String>();
            for (JSONObject friend : friendsOf(store, user)) {
                if (groupName.isEmpty() || groupName.equals(friend.optString("groups"))) {
                    friends.add(friend.optString("friendId"));
                }
            }
            if (groupName.isEmpty()) {
                friends.add(user.optString("userId"));
            }
            return Response.json(page("200", "", sharedBy(store, friends), request));
        });
        routes.add("/cloudapi/mbfront/getSelfArticle.xhtm", request -> {
            JSONObject user = userOf(store, request);
            if (user == null) {
                return Response.json(page("1302", "请先登录", new ArrayList<JSONObject>(), request));
            }
            return Response.json(page("200", "", sharedBy(store,
                    Collections.singletonList(user.optString("userId"))), request));
        });
        routes.add("/cloudapi/mbfront/getSharedArticleByFriend.xhtm", request -> {
            JSONObject user = userOf(store, request);
            String friendId = request.param("friendId");
            if (user == null || !isFriend(store, user, friendId)) {
                return Response.json(page("405", "没有权限查看", new ArrayList<JSONObject>(), request));
            }
            return Response.json(page("200", "", sharedBy(store, Collections.singletonList(friendId)), request));
        });
        routes.add("/cloudapi/mbfront/getUserInfo.xhtm", request -> {
            JSONObject shown = userOf(store, request);
            if (shown == null) {
                return Response.json(new JSONObject().put("code", "1302").put("message", "请先登录"));
            }
            return Response.json(new JSONObject().put("code", "200").put("message", "")
                    .put("userType", shown.optString("userType")).put("userId", shown.optString("userId"))
                    .put("userName", shown.optString("userName")).put("nickName", shown.optString("nickName"))
                    .put("sign", shown.optString("sign")).put("pic50", shown.optString("operPic"))
                    .put("pic100", shown.optString("operPic")).put("pic120", shown.optString("operPic"))
                    .put("bakEmail", shown.optString("bakEmail", shown.optString("email")))
                    .put("qq", shown.optString("qq")).put("birthday", shown.optString("birthday"))
                    .put("groupName", "").put("location", new JSONObject())
                    .put("privacy", new JSONArray()));
        });

        routes.add("/cloudnews/client/appDown/appStore_2345.json",
                request -> Response.json(new JSONArray(copy(store, "apps"))));
        routes.add("/cloudnews/cloudapi/mbfront/appush/calculate.htm", request -> {
            synchronized (store) {
                store.table("appdownloads").add(new JSONObject().put("appId", request.param("appId"))
                        .put("androidUrl", request.param("androidUrl")));
            }
            return Response.json(message("200", "", ""));
        });
        routes.add("/cloudnews/client/game.html", request -> {
            return Response.json(new JSONObject().put("code", "200").put("message", "")
                    .put("data", new JSONArray(copy(store, "games"))));
        });

        routes.add("/cloudapi/mbfront/activityList.htm", request -> {
            JSONArray list = new JSONArray(copy(store, "lotteries"));
            return Response.json(message("200", "",
                    new JSONObject().put("itemlist", list).toString()));
        });
        routes.add("/cloudapi/mbfront/luckDraw.xhtm", request -> Response.json(draw(store, request)));
        routes.add("/cloudapi/mbfront/winningRecord.xhtm", request -> {
            JSONObject user = userOf(store, request);
            JSONArray list = new JSONArray();
            if (user != null) {
                List<JSONObject> wins = new ArrayList<JSONObject>();
                for (JSONObject win : copy(store, "wins")) {
                    if (user.optString("userId").equals(win.optString("userId"))) {
                        wins.add(win);
                    }
                }
                Collections.reverse(wins);
                for (JSONObject win : wins) {
                    JSONObject item = new JSONObject(win.toString());
                    item.remove("userId");
                    item.put("userName", user.optString("nickName"));
                    list.put(item);
                }
            }
            return Response.json(message(user == null ? "1302" : "200", "",
                    new JSONObject().put("itemlist", list).toString()));
        });
        routes.add("/cloudapi/mbfront/userAddress.xhtm", request -> {
            JSONObject user = userOf(store, request);
            if (user == null) {
                return Response.json(message("1302", "请先登录", ""));
            }
            JSONObject address = addressOf(store, user.optString("userId"));
            return Response.json(message("200", "", address == null ? "" : address.toString()));
        });
        routes.add("/cloudapi/mbfront/saveAddress.xhtm", request -> Response.json(saveAddress(store, request)));
        routes.add("/cloudapi/mbfront/activity/exchange.xhtm", request -> Response.json(exchange(store, request)));

        Handler weather = request -> {
            JSONObject city = cityOf(store, request.param("city"), request.param("region"));
            if (city == null) {
                return Response.json(message("404", "暂无该城市的天气", ""));
            }
            return Response.json(message("200", "", weatherOf(city).toString()));
        };
        routes.add("/cloudapi//web/getWeather.htm", weather);
        routes.add("/cloudapi/web/getWeather.htm", weather);
        routes.add(LOCAL_PATH, request -> Response.json(localNews(store, request)));
    }

    // ---- users, friends, shared articles

    /** The user of the request's token (tk); null when unknown or missing. */
    static JSONObject userOf(Store store, Request request) {
        return store.userByToken(request.param("tk"));
    }

    /** The user's rows of the social area's friends table ({userId, friendId, groups}). */
    static List<JSONObject> friendsOf(Store store, JSONObject user) {
        List<JSONObject> friends = new ArrayList<JSONObject>();
        for (JSONObject row : copy(store, "friends")) {
            if (user.optString("userId").equals(row.optString("userId"))) {
                friends.add(row);
            }
        }
        return friends;
    }

    static boolean isFriend(Store store, JSONObject user, String friendId) {
        for (JSONObject row : friendsOf(store, user)) {
            if (row.optString("friendId").equals(friendId)) {
                return true;
            }
        }
        return false;
    }

    /** Shared articles of the given users, newest first, in the shape XuanPageParser reads. */
    static List<JSONObject> sharedBy(Store store, List<String> userIds) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : copy(store, "xuan")) {
            if (userIds.contains(row.optString("userId"))) {
                rows.add(row);
            }
        }
        Collections.sort(rows, Store.NEWEST_FIRST);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            JSONObject item = new JSONObject(row.toString());
            JSONObject owner = store.user(row.optString("userId"));
            if (owner != null) {
                item.put("userName", owner.optString("userName")).put("nickName", owner.optString("nickName"))
                        .put("userType", owner.optString("userType"))
                        .put("operPic50", owner.optString("operPic")).put("operPic100", owner.optString("operPic"))
                        .put("operPic120", owner.optString("operPic"));
            }
            item.put("issueDate", row.optString("time"));
            item.put("longIssueDate", String.valueOf(Store.timeOf(row)));
            item.put("createTime", row.optString("time"));
            if (!item.has("picList")) {
                item.put("picList", new JSONArray());
            }
            items.add(item);
        }
        return items;
    }

    /** One page after lastTime (an issueDate; none for the first page), pagesize items. */
    static JSONObject page(String code, String message, List<JSONObject> items, Request request)
            throws JSONException {
        long before = Long.MAX_VALUE;
        if (!request.param("lastTime").isEmpty()) {
            before = Store.timeOf(new JSONObject().put("time", request.param("lastTime")));
        }
        int size = Math.max(1, request.intParam("pagesize", 10));
        JSONArray list = new JSONArray();
        for (JSONObject item : items) {
            if (Store.timeOf(item) < before && list.length() < size) {
                list.put(item);
            }
        }
        return new JSONObject().put("code", code).put("message", message).put("pageNo", 1)
                .put("pageSize", size).put("totleCount", items.size()).put("itemlist", list);
    }

    // ---- lottery

    /**
     * A draw for the token's user in a running activity: the first of the activity's prizes
     * still in stock (prizes.json order; stock -1 is endless), kept as a win unless it is a
     * blank (prizeType "0").
     */
    static JSONObject draw(Store store, Request request) throws JSONException {
        JSONObject user = userOf(store, request);
        JSONObject content = new JSONObject();
        if (user == null) {
            return message("1302", "请先登录", "");
        }
        JSONObject activity = null;
        for (JSONObject row : copy(store, "lotteries")) {
            if (row.optString("actNo").equals(request.param("activityNo"))) {
                activity = row;
            }
        }
        if (activity == null || !"2".equals(activity.optString("actStatus"))) {
            content.put("prizeCode", "505").put("prizeCodeDes", "活动未开始或已结束");
            return message("200", "", content.toString());
        }
        synchronized (store) {
            JSONObject prize = null;
            for (JSONObject row : store.table("prizes")) {
                if (row.optString("actNo").equals(activity.optString("actNo")) && row.optInt("stock") != 0) {
                    prize = row;
                    break;
                }
            }
            if (prize == null) {
                content.put("prizeCode", "501").put("prizeCodeDes", "奖品已抽完");
                return message("200", "", content.toString());
            }
            if (prize.optInt("stock") > 0) {
                prize.put("stock", prize.optInt("stock") - 1);
            }
            String recordId = "";
            if (!"0".equals(prize.optString("prizeType"))) {
                List<JSONObject> wins = store.table("wins");
                recordId = "R" + (wins.size() + 1);
                wins.add(new JSONObject().put("recordId", recordId).put("userId", user.optString("userId"))
                        .put("actNo", activity.optString("actNo")).put("actName", activity.optString("actName"))
                        .put("pzNo", prize.optString("prizeNo")).put("pzName", prize.optString("prizeName"))
                        .put("pzLevel", prize.optString("prizeLevel")).put("pzType", prize.optString("prizeType"))
                        .put("pzUrl", prize.optString("prizeImgURL")).put("spend", "0")
                        .put("datetime", now()).put("type", activity.optString("type"))
                        // a thing to send needs an address first; points are granted at once
                        .put("grantState", "1".equals(prize.optString("prizeType")) ? "0" : "9")
                        .put("trophyCode", ""));
            }
            content.put("prizeCode", "200").put("prizeCodeDes", "").put("userName", user.optString("nickName"))
                    .put("userScore", user.optString("points")).put("prizeNo", prize.optString("prizeNo"))
                    .put("prizeName", prize.optString("prizeName")).put("prizeImgURL", prize.optString("prizeImgURL"))
                    .put("prizeType", prize.optString("prizeType")).put("prizeMemo", prize.optString("prizeMemo"))
                    .put("prizeLevel", prize.optString("prizeLevel")).put("recordId", recordId);
        }
        return message("200", "", content.toString());
    }

    static JSONObject addressOf(Store store, String userId) {
        for (JSONObject row : copy(store, "addresses")) {
            if (userId.equals(row.optString("userId"))) {
                return row;
            }
        }
        return null;
    }

    /** Keeps the user's address; with a recordId of the user's unsent win, marks it confirmed. */
    static JSONObject saveAddress(Store store, Request request) throws JSONException {
        JSONObject user = userOf(store, request);
        if (user == null) {
            return message("1302", "请先登录", "");
        }
        if (request.param("userName").trim().isEmpty() || !request.param("mobile").trim().matches("\\d{6,}")
                || request.param("address").trim().isEmpty()) {
            return message("400", "请填写完整的姓名、手机号和地址", "");
        }
        String userId = user.optString("userId");
        synchronized (store) {
            JSONObject address = null;
            for (JSONObject row : store.table("addresses")) {
                if (userId.equals(row.optString("userId"))) {
                    address = row;
                }
            }
            if (address == null) {
                address = new JSONObject().put("userId", userId).put("isDefault", "1");
                store.table("addresses").add(address);
            }
            address.put("userName", request.param("userName")).put("mobile", request.param("mobile"))
                    .put("address", request.param("address")).put("zipCode", request.param("zipCode"));
            String recordId = request.param("recordId");
            for (JSONObject win : store.table("wins")) {
                if (!recordId.isEmpty() && recordId.equals(win.optString("recordId"))
                        && userId.equals(win.optString("userId")) && "0".equals(win.optString("grantState"))) {
                    win.put("grantState", "1");
                }
            }
        }
        return message("200", "保存成功", "");
    }

    /** Spends the activity's points for one draw: 501 when the user has too few. */
    static JSONObject exchange(Store store, Request request) throws JSONException {
        JSONObject user = userOf(store, request);
        if (user == null) {
            return message("1302", "请先登录", "");
        }
        JSONObject activity = null;
        for (JSONObject row : copy(store, "lotteries")) {
            if (row.optString("actNo").equals(request.param("activityId"))) {
                activity = row;
            }
        }
        if (activity == null) {
            return message("404", "没有这个活动", "");
        }
        synchronized (store) {
            int points = Integer.parseInt(user.optString("points", "0"));
            int spend = Integer.parseInt(activity.optString("spend", "0"));
            if (points < spend) {
                return message("501", "积分不足", "");
            }
            user.put("points", String.valueOf(points - spend));
            return message("200", "", String.valueOf(points - spend));
        }
    }

    // ---- weather and local news

    /** The city a code names (any of its codes), else the one nearest to region "lon,lat". */
    static JSONObject cityOf(Store store, String code, String region) {
        List<JSONObject> cities = copy(store, "cities");
        if (!code.isEmpty()) {
            for (JSONObject city : cities) {
                JSONArray codes = city.optJSONArray("codes");
                for (int i = 0; codes != null && i < codes.length(); i++) {
                    if (code.equals(codes.optString(i))) {
                        return city;
                    }
                }
            }
        }
        String[] lonLat = region.split(",");
        if (lonLat.length == 2) {
            try {
                double lon = Double.parseDouble(lonLat[0].trim());
                double lat = Double.parseDouble(lonLat[1].trim());
                JSONObject nearest = null;
                double best = Double.MAX_VALUE;
                for (JSONObject city : cities) {
                    double d = Math.pow(city.optDouble("lat") - lat, 2) + Math.pow(city.optDouble("lon") - lon, 2);
                    if (d < best) {
                        best = d;
                        nearest = city;
                    }
                }
                return nearest;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static JSONObject weatherOf(JSONObject city) throws JSONException {
        JSONArray climates = city.optJSONArray("climate");
        JSONArray temps = city.optJSONArray("temps");
        JSONArray winds = city.optJSONArray("winds");
        JSONArray days = new JSONArray();
        for (int i = 0; i < climates.length(); i++) {
            JSONArray t = temps.getJSONArray(i);
            JSONArray w = winds.getJSONArray(i);
            days.put(new JSONObject().put("climate", climates.getString(i)).put("temperatureDay", t.getString(0))
                    .put("temperatureNight", t.getString(1)).put("windDirection", w.getString(0)).put("wind", w.getString(1)));
        }
        JSONArray today = temps.getJSONArray(0);
        int current = (Integer.parseInt(today.getString(0)) + Integer.parseInt(today.getString(1))) / 2;
        JSONObject live = new JSONObject().put("currentTemperature", String.valueOf(current))
                .put("currentWind", winds.getJSONArray(0).getString(1))
                .put("currentWindDirection", winds.getJSONArray(0).getString(0));
        return new JSONObject().put("cityId", city.optString("code")).put("cityName", city.optString("name"))
                .put("weatherinfo", new JSONObject().put("live", live).put("weather", days))
                .put("pm2.5", new JSONObject().put("aqi", city.optString("aqi")).put("desc", city.optString("pm")))
                .put("advertisement", new JSONObject().put("img_url", "").put("action_url", ""));
    }

    /**
     * The local channel for a city: the located city when region ("lon,lat") is given, else
     * the city parameter. Its items are localnews.json rows of that city, plus for the channel's
     * own city (sections.json cityId) the channel's rows of news.json.
     */
    static JSONObject localNews(Store store, Request request) throws JSONException {
        JSONObject section = null;
        for (JSONObject row : store.sections()) {
            if (row.optInt("templateId") == 5) {
                section = row;
            }
        }
        String code = request.param("city");
        JSONObject city = cityOf(store, request.param("region").isEmpty() ? code : "", request.param("region"));
        if (city == null) {
            return message("404", "暂无该城市的新闻", "");
        }
        String cityId = city.optString("code");
        JSONArray codes = city.optJSONArray("codes");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            if (codes.optString(i).equals(code)) {
                cityId = code;
            }
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject row : copy(store, "localnews")) {
            if (city == cityOf(store, row.optString("cityId"), "")) {
                items.add(row);
            }
        }
        if (section != null && city == cityOf(store, section.optString("cityId"), "")) {
            items.addAll(store.news(section.optString("id"), false));
        }
        Collections.sort(items, Store.NEWEST_FIRST);
        int size = section == null ? NewsEndpoints.PAGE_SIZE : section.optInt("pageSize", NewsEndpoints.PAGE_SIZE);
        int page = Math.max(1, request.intParam("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            list.put(NewsEndpoints.publicItem(items.get(i)));
        }
        return new JSONObject().put("code", "200").put("message", "").put("cityId", cityId)
                .put("cityName", city.optString("name"))
                .put("content", new JSONObject().put("itemlist", list).toString());
    }

    // ---- helpers

    static JSONObject message(String code, String message, String content) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("content", content);
    }

    /** A snapshot of a table's rows (the store locked while copying). */
    static List<JSONObject> copy(Store store, String table) {
        synchronized (store) {
            return new ArrayList<JSONObject>(store.table(table));
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date());
    }
}
