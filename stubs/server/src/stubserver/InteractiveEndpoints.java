/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The interactive area: the carousel of debates and votes, the ranked lists (debates, votes,
 * surveys, topics, FAQs), a vote and voting, publishing a vote or a debate, a debate's points on
 * both sides and posting one, and a debater's debates and points.
 *
 * Tables: debates (id, title, content, positive, negative, userId, status "0" pending / "1"
 * reviewed / "2" open / "3" deleted / "4" closed, pic, time, start, end, wx_url); debate_points
 * (id, debateId, userId, content, side: true = support, pid ("" for a point on the motion),
 * agree: a reply's stand on the point it answers, time); polls (id, title, descp, pic, userId,
 * type "0" single / "1" multiple, minChoice, maxChoice, isLogin "1" = sign-in needed,
 * userLimitTime: seconds between two votes of one user (0 no limit), status, time, start, end,
 * userCount, wx_url, options [{id, content, count, pic, picSmall}]); poll_ballots (pollId, userId,
 * optionIds, time); surveys, topics, faqs (id, title, descp, pic, userId, status, time, start,
 * end, userCount, wx_url). Times are "yyyy-MM-dd HH:mm[:ss]" in China time, or epoch ms.
 * The stub has no moderators: what is published shows at once (debates open, votes published).
 */
final class InteractiveEndpoints {
    private static final String API = "/cloudapi/mbfront/";
    /** Where the wx_url pages of the interactive items are served. */
    static final String PAGES = "/interactive/";
    private static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private InteractiveEndpoints() {
    }

    static void install(Routes routes, final Store store) {
        routes.add(API + "poll/findListById.htm", request -> Response.json(carousel(store, request)));
        routes.add(API + "poll/debateList.htm", request -> Response.json(debateList(store, request)));
        routes.add(API + "poll/pollList.htm", request -> Response.json(pollList(store, request)));
        routes.add(API + "poll/surveyList.htm", request -> Response.json(pageList(store, "surveys", request)));
        routes.add(API + "poll/topicList.htm", request -> Response.json(pageList(store, "topics", request)));
        routes.add(API + "poll/FAQList.htm", request -> Response.json(pageList(store, "faqs", request)));
        routes.add(API + "poll/getPoll.htm", request -> Response.json(getPoll(store, request)));
        routes.add(API + "poll/vote.htm", request -> Response.json(vote(store, request)));
        routes.add(API + "poll/addPoll.xhtm", request -> Response.json(addPoll(store, request)));
        routes.add(API + "poll/getDebate.htm", request -> Response.json(getDebate(store, request)));
        routes.add(API + "addDebate.xhtm", request -> Response.json(addDebate(store, request)));
        routes.add(API + "debatePostList.htm", request -> Response.json(pointList(store, request)));
        routes.add(API + "addDebatePost.xhtm", request -> Response.json(addPoint(store, request)));
        routes.add(API + "getUserDebates.htm", request -> Response.json(userDebates(store, request)));
        routes.add(API + "debateUserPostList.htm", request -> Response.json(userPoints(store, request)));
        routes.addPrefix(PAGES, request -> page(store, request));
    }

    // ---- lists

    /** E1: debates (type "0") and votes (type "1") newest first, 15 a page after the (id, type) cursor. */
    static JSONObject carousel(Store store, Request request) throws JSONException {
        synchronized (store) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject debate : publicDebates(store)) {
                items.add(new JSONObject(debate.toString()).put("kind", "0"));
            }
            for (JSONObject poll : publicPolls(store)) {
                items.add(new JSONObject(poll.toString()).put("kind", "1"));
            }
            Collections.sort(items, Store.NEWEST_FIRST);
            int start = 0;
            String id = request.param("id");
            if ("1".equals(request.param("older")) && !id.isEmpty() && !"0".equals(id)) {
                start = items.size();
                for (int i = 0; i < items.size(); i++) {
                    JSONObject item = items.get(i);
                    if (id.equals(item.optString("id")) && request.param("type").equals(item.optString("kind"))) {
                        start = i + 1;
                    }
                }
            }
            int size = Math.max(1, request.intParam("pageSize", 15));
            JSONArray content = new JSONArray();
            String now = String.valueOf(System.currentTimeMillis());
            for (JSONObject item : items.subList(start, Math.min(items.size(), start + size))) {
                boolean debate = "0".equals(item.optString("kind"));
                JSONObject out = new JSONObject()
                        .put("id", item.optString("id"))
                        .put("type", item.optString("kind"))
                        .put("title", item.optString("title"))
                        .put(debate ? "content" : "descp", debate ? item.optString("content") : item.optString("descp"))
                        .put("pic", item.optString("pic"))
                        .put("create_user", item.optString("userId"))
                        .put("create_user_nickname", nickName(store, item.optString("userId")))
                        .put("avatar", avatar(store, item.optString("userId")))
                        .put("create_time", format(millis(item.optString("time")), "yyyy-MM-dd HH:mm:ss"))
                        .put("public_time", format(millis(item.optString("time")), "yyyy-MM-dd HH:mm:ss"))
                        .put("status", item.optString("status"))
                        .put("wx_url", item.optString("wx_url"))
                        .put("start_time", format(millis(item.optString("start")), "yyyy-MM-dd HH:mm:ss"))
                        .put("end_time", format(millis(item.optString("end")), "yyyy-MM-dd HH:mm:ss"))
                        .put("cur_time", now);
                if (debate) {
                    int[] sides = sideCounts(store, item.optString("id"));
                    out.put("positive", item.optString("positive")).put("negative", item.optString("negative"))
                            .put("positive_count", String.valueOf(sides[0]))
                            .put("negative_count", String.valueOf(sides[1]));
                } else {
                    out.put("type_poll", item.optString("type")).put("user_count", item.optString("userCount"));
                }
                content.put(out);
            }
            return new JSONObject().put("code", "200").put("message", "").put("content", content);
        }
    }

    /** E2: the debates anyone may read (reviewed, open or closed), newest first. */
    static JSONObject debateList(Store store, Request request) throws JSONException {
        synchronized (store) {
            JSONArray data = new JSONArray();
            for (JSONObject debate : page(publicDebates(store), request.param("id"), request.intParam("size", 10))) {
                data.put(debateJson(store, debate));
            }
            return new JSONObject().put("code", "0").put("message", "").put("data", data);
        }
    }

    /** E3: the published votes, newest first, each with its options and the asker's isVote. */
    static JSONObject pollList(Store store, Request request) throws JSONException {
        synchronized (store) {
            JSONObject user = store.userByToken(request.param("tk"));
            JSONArray content = new JSONArray();
            for (JSONObject poll : page(publicPolls(store), request.param("id"), request.intParam("size", 10))) {
                content.put(pollJson(store, poll, user));
            }
            return new JSONObject().put("code", "200").put("message", "").put("content", content);
        }
    }

    /** E4: surveys, topics or FAQs; wx_url is the page the app opens. */
    static JSONObject pageList(Store store, String table, Request request) throws JSONException {
        synchronized (store) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject row : store.table(table)) {
                if ("1".equals(row.optString("status"))) {
                    rows.add(row);
                }
            }
            Collections.sort(rows, Store.NEWEST_FIRST);
            JSONArray content = new JSONArray();
            for (JSONObject row : page(rows, request.param("id"), request.intParam("size", 10))) {
                String userId = row.optString("userId");
                content.put(new JSONObject()
                        .put("id", row.optString("id"))
                        .put("title", row.optString("title"))
                        .put("descp", row.optString("descp"))
                        .put("pic", row.optString("pic"))
                        .put("create_user", userId)
                        .put("create_user_nickname", nickName(store, userId))
                        .put("avatar", avatar(store, userId))
                        .put("create_time", String.valueOf(millis(row.optString("time"))))
                        .put("start_time", String.valueOf(millis(row.optString("start"))))
                        .put("end_time", String.valueOf(millis(row.optString("end"))))
                        .put("status", row.optString("status"))
                        .put("user_count", row.optString("userCount"))
                        .put("wx_url", row.optString("wx_url")));
            }
            return new JSONObject().put("code", "200").put("message", "").put("content", content);
        }
    }

    // ---- votes

    /** E5: one vote by id, code "200". */
    static JSONObject getPoll(Store store, Request request) throws JSONException {
        synchronized (store) {
            JSONObject poll = find(store.table("polls"), request.param("id"));
            if (poll == null || !"1".equals(poll.optString("status"))) {
                return new JSONObject().put("code", "404").put("message", "投票不存在").put("content", new JSONArray());
            }
            JSONObject user = store.userByToken(request.param("tk"));
            return new JSONObject().put("code", "200").put("message", "")
                    .put("content", new JSONArray().put(pollJson(store, poll, user)));
        }
    }

    /**
     * E6: pollId, optionIds ("a,b,"). Refused when the vote is unknown, not running, needs a
     * signed-in user, was voted by this user within its userLimitTime, or the choice is outside
     * its limits (one option for a single vote, minChoice..maxChoice for a multiple one).
     */
    static JSONObject vote(Store store, Request request) throws JSONException {
        synchronized (store) {
            JSONObject poll = find(store.table("polls"), request.param("pollId"));
            if (poll == null || !"1".equals(poll.optString("status"))) {
                return message("404", "投票不存在");
            }
            long now = System.currentTimeMillis();
            if (now < millis(poll.optString("start"))) {
                return message("403", "投票尚未开始");
            }
            if (now > millis(poll.optString("end"))) {
                return message("403", "投票已结束");
            }
            JSONObject user = store.userByToken(request.param("tk"));
            if (user == null && "1".equals(poll.optString("isLogin"))) {
                return message("401", "请登录后投票");
            }
            if (votedRecently(store, poll, user, now)) {
                return message("403", "您已经投过票了");
            }
            Set<String> chosen = new LinkedHashSet<String>();
            for (String id : request.param("optionIds").split(",")) {
                if (!id.trim().isEmpty()) {
                    chosen.add(id.trim());
                }
            }
            JSONArray options = poll.optJSONArray("options");
            List<JSONObject> picked = new ArrayList<JSONObject>();
            for (String id : chosen) {
                JSONObject option = null;
                for (int i = 0; options != null && i < options.length(); i++) {
                    if (id.equals(options.getJSONObject(i).optString("id"))) {
                        option = options.getJSONObject(i);
                    }
                }
                if (option == null) {
                    return message("400", "投票选项无效");
                }
                picked.add(option);
            }
            int min = 1;
            int max = 1;
            if ("1".equals(poll.optString("type"))) {
                min = parseInt(poll.optString("minChoice"), 1);
                max = parseInt(poll.optString("maxChoice"), options == null ? 1 : options.length());
            }
            if (picked.size() < min || picked.size() > max) {
                return message("400", min == max ? "只可选" + max + "个" : "最多选" + max + "个，最少选" + min + "个");
            }
            for (JSONObject option : picked) {
                option.put("count", option.optInt("count") + 1);
            }
            poll.put("userCount", String.valueOf(parseInt(poll.optString("userCount"), 0) + 1));
            store.table("poll_ballots").add(new JSONObject()
                    .put("pollId", poll.optString("id"))
                    .put("userId", user == null ? "" : user.optString("userId"))
                    .put("optionIds", join(chosen))
                    .put("time", String.valueOf(now)));
            return message("200", "投票成功");
        }
    }

    /**
     * E7, multipart: title, startTime, endTime (ms), type, minChoice, maxChoice (multiple only),
     * isLogin, userLimitTime, options (JSON text [{content}]), file imgFile. Signed-in users only.
     */
    static JSONObject addPoll(Store store, Request request) throws Exception {
        Map<String, Multipart.Part> parts = Multipart.parse(request);
        String tk = parts.containsKey("tk") ? parts.get("tk").text() : request.param("tk");
        synchronized (store) {
            JSONObject user = store.userByToken(tk);
            if (user == null) {
                return message("401", "请先登录");
            }
            String title = Multipart.text(parts, "title").trim();
            if (title.isEmpty()) {
                return message("400", "标题不能为空");
            }
            JSONArray given;
            try {
                given = new JSONArray(Multipart.text(parts, "options"));
            } catch (JSONException e) {
                given = new JSONArray();
            }
            String type = "1".equals(Multipart.text(parts, "type")) ? "1" : "0";
            long start = parseLong(Multipart.text(parts, "startTime"), 0);
            long end = parseLong(Multipart.text(parts, "endTime"), 0);
            if (given.length() < 2) {
                return message("400", "至少需要两个选项");
            }
            if (start <= 0 || end <= start) {
                return message("400", "结束时间须晚于开始时间");
            }
            int min = 1;
            int max = 1;
            if ("1".equals(type)) {
                min = parseInt(Multipart.text(parts, "minChoice"), 0);
                max = parseInt(Multipart.text(parts, "maxChoice"), 0);
                if (min < 1 || min > max || max > given.length()) {
                    return message("400", "可选项数量设置有误");
                }
            }
            String id = String.valueOf(nextId(store.table("polls")));
            int optionId = 0;
            for (JSONObject poll : store.table("polls")) {
                JSONArray options = poll.optJSONArray("options");
                for (int i = 0; options != null && i < options.length(); i++) {
                    optionId = Math.max(optionId, parseInt(options.getJSONObject(i).optString("id"), 0));
                }
            }
            JSONArray options = new JSONArray();
            for (int i = 0; i < given.length(); i++) {
                String content = given.optJSONObject(i) == null ? "" : given.getJSONObject(i).optString("content").trim();
                if (content.isEmpty()) {
                    return message("400", "选项内容不能为空");
                }
                options.put(new JSONObject().put("id", String.valueOf(++optionId)).put("content", content).put("count", 0));
            }
            String pic = "";
            Multipart.Part image = parts.get("imgFile");
            if (image != null && image.data.length > 0) {
                File dir = new File(store.dataDir(), "img");
                dir.mkdirs();
                Files.write(new File(dir, "poll" + id + ".png").toPath(), image.data);
                pic = "http://pictures.example/img/poll" + id + ".png";
            }
            long now = System.currentTimeMillis();
            store.table("polls").add(new JSONObject()
                    .put("id", id)
                    .put("title", title)
                    .put("descp", "")
                    .put("pic", pic)
                    .put("userId", user.optString("userId"))
                    .put("type", type)
                    .put("minChoice", String.valueOf(min))
                    .put("maxChoice", String.valueOf(max))
                    .put("isLogin", "0".equals(Multipart.text(parts, "isLogin")) ? "0" : "1")
                    .put("userLimitTime", String.valueOf(parseLong(Multipart.text(parts, "userLimitTime"), 0)))
                    .put("status", "1")
                    .put("time", format(now, "yyyy-MM-dd HH:mm:ss"))
                    .put("start", String.valueOf(start))
                    .put("end", String.valueOf(end))
                    .put("userCount", "0")
                    .put("wx_url", "http://www.portal.example" + PAGES + "poll/" + id + ".html")
                    .put("options", options));
            return message("200", "发布成功").put("content", id);
        }
    }

    // ---- debates and points

    /** One debate by id (DebateDetailActivity), in the shape of E2, code "0"; "1" when unknown. */
    static JSONObject getDebate(Store store, Request request) throws JSONException {
        synchronized (store) {
            JSONObject debate = find(store.table("debates"), request.param("id"));
            if (debate == null || "3".equals(debate.optString("status"))) {
                return new JSONObject().put("code", "1").put("message", "辩论不存在").put("data", new JSONArray());
            }
            return new JSONObject().put("code", "0").put("message", "").put("data", debateJson(store, debate));
        }
    }

    /** E8: userId, title (at most 20 characters), content; the signed-in user's; code "0". */
    static JSONObject addDebate(Store store, Request request) throws JSONException {
        synchronized (store) {
            JSONObject user = store.userByToken(request.param("tk"));
            if (user == null) {
                return message("1", "请先登录");
            }
            String title = request.param("title").trim();
            String content = request.param("content").trim();
            if (title.isEmpty() || content.isEmpty()) {
                return message("1", "标题和内容不能为空");
            }
            if (title.length() > 20) {
                return message("1", "标题不能超过20个字");
            }
            long now = System.currentTimeMillis();
            String id = String.valueOf(nextId(store.table("debates")));
            store.table("debates").add(new JSONObject()
                    .put("id", id)
                    .put("title", title)
                    .put("content", content)
                    .put("positive", "支持")
                    .put("negative", "反对")
                    .put("userId", user.optString("userId"))
                    .put("status", "2")
                    .put("pic", "")
                    .put("time", format(now, "yyyy-MM-dd HH:mm:ss"))
                    .put("start", String.valueOf(now))
                    .put("end", String.valueOf(now + 30L * 24 * 3600 * 1000))
                    .put("wx_url", "http://www.portal.example" + PAGES + "debate/" + id + ".html"));
            return message("0", "发布成功");
        }
    }

    /** E9: debateId, type ("1" support / "0" oppose): the points on that side, newest first. */
    static JSONObject pointList(Store store, Request request) throws JSONException {
        synchronized (store) {
            boolean support = "1".equals(request.param("type"));
            List<JSONObject> points = new ArrayList<JSONObject>();
            for (JSONObject point : store.table("debate_points")) {
                if (point.optString("debateId").equals(request.param("debateId"))
                        && point.optBoolean("side") == support) {
                    points.add(point);
                }
            }
            Collections.sort(points, Store.NEWEST_FIRST);
            JSONArray data = new JSONArray();
            for (JSONObject point : page(points, request.param("id"), request.intParam("size", 10))) {
                data.put(pointJson(store, point));
            }
            return new JSONObject().put("code", "0").put("message", "").put("data", data);
        }
    }

    /**
     * E10: id (the debate), content, isPositive; pid and puserId for a reply, where isPositive is
     * the stand on the point answered (a reply backing a supporting point supports the motion).
     * The signed-in user's, on an open debate only; code "0".
     */
    static JSONObject addPoint(Store store, Request request) throws JSONException {
        synchronized (store) {
            JSONObject user = store.userByToken(request.param("tk"));
            if (user == null) {
                return message("1", "请先登录");
            }
            JSONObject debate = find(store.table("debates"), request.param("id"));
            if (debate == null || "3".equals(debate.optString("status"))) {
                return message("1", "辩论不存在");
            }
            if (!"2".equals(debate.optString("status"))) {
                return message("1", "辩论已关闭");
            }
            String content = request.param("content").trim();
            if (content.isEmpty()) {
                return message("1", "观点内容不能为空");
            }
            boolean positive = "1".equals(request.param("isPositive"));
            JSONObject point = new JSONObject()
                    .put("debateId", debate.optString("id"))
                    .put("userId", user.optString("userId"))
                    .put("content", content);
            String pid = request.param("pid");
            if (pid.isEmpty()) {
                point.put("side", positive).put("pid", "");
            } else {
                JSONObject parent = find(store.table("debate_points"), pid);
                if (parent == null || !parent.optString("debateId").equals(debate.optString("id"))) {
                    return message("1", "观点不存在");
                }
                point.put("side", positive == parent.optBoolean("side")).put("pid", pid).put("agree", positive);
            }
            point.put("id", String.valueOf(nextId(store.table("debate_points"))))
                    .put("time", format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            store.table("debate_points").add(point);
            return message("0", "发布成功");
        }
    }

    /** E11: a user's debates (all but deleted ones), newest first; code "1" when there are none. */
    static JSONObject userDebates(Store store, Request request) throws JSONException {
        synchronized (store) {
            List<JSONObject> debates = new ArrayList<JSONObject>();
            for (JSONObject debate : store.table("debates")) {
                if (debate.optString("userId").equals(request.param("userId"))
                        && !"3".equals(debate.optString("status"))) {
                    debates.add(debate);
                }
            }
            Collections.sort(debates, Store.NEWEST_FIRST);
            JSONArray data = new JSONArray();
            for (JSONObject debate : page(debates, request.param("id"), request.intParam("size", 10))) {
                data.put(debateJson(store, debate));
            }
            return new JSONObject().put("code", data.length() > 0 ? "0" : "1")
                    .put("message", data.length() > 0 ? "" : "没有辩论").put("data", data);
        }
    }

    /** E12: a user's points, newest first; code "1" when there are none. */
    static JSONObject userPoints(Store store, Request request) throws JSONException {
        synchronized (store) {
            List<JSONObject> points = new ArrayList<JSONObject>();
            for (JSONObject point : store.table("debate_points")) {
                if (point.optString("userId").equals(request.param("userId"))) {
                    points.add(point);
                }
            }
            Collections.sort(points, Store.NEWEST_FIRST);
            JSONArray data = new JSONArray();
            for (JSONObject point : page(points, request.param("id"), request.intParam("size", 10))) {
                data.put(pointJson(store, point));
            }
            return new JSONObject().put("code", data.length() > 0 ? "0" : "1")
                    .put("message", data.length() > 0 ? "" : "没有观点").put("data", data);
        }
    }

    /** The wx_url pages: /interactive/KIND/ID.html, KIND one of debate, poll, survey, topic, faq. */
    static Response page(Store store, Request request) {
        String[] path = request.path().substring(PAGES.length()).split("/");
        Map<String, String> tables = new LinkedHashMap<String, String>();
        tables.put("debate", "debates");
        tables.put("poll", "polls");
        tables.put("survey", "surveys");
        tables.put("topic", "topics");
        tables.put("faq", "faqs");
        if (path.length != 2 || !tables.containsKey(path[0]) || !path[1].endsWith(".html")) {
            return Response.notFound();
        }
        JSONObject row;
        synchronized (store) {
            row = find(store.table(tables.get(path[0])), path[1].substring(0, path[1].length() - ".html".length()));
        }
        if (row == null) {
            return Response.notFound();
        }
        String title = escape(row.optString("title"));
        String body = escape(row.has("descp") ? row.optString("descp") : row.optString("content"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
        return new Response(200, "text/html;charset=UTF-8", html.getBytes(UTF_8));
    }

    // ---- shapes

    /** A debate as DebatesParser reads it (camelCase keys; times as shown text, create_time in ms). */
    static JSONObject debateJson(Store store, JSONObject debate) throws JSONException {
        String userId = debate.optString("userId");
        int[] sides = sideCounts(store, debate.optString("id"));
        return new JSONObject()
                .put("id", debate.optString("id"))
                .put("title", debate.optString("title"))
                .put("content", debate.optString("content"))
                .put("positive", debate.optString("positive"))
                .put("negative", debate.optString("negative"))
                .put("positiveCount", String.valueOf(sides[0]))
                .put("negativeCount", String.valueOf(sides[1]))
                .put("postUserId", userId)
                .put("postUserName", nickName(store, userId))
                .put("postUserAvatar100", avatar(store, userId))
                .put("postTime", format(millis(debate.optString("time")), "yyyy-MM-dd HH:mm"))
                .put("startTime", format(millis(debate.optString("start")), "yyyy-MM-dd HH:mm"))
                .put("endTime", format(millis(debate.optString("end")), "yyyy-MM-dd HH:mm"))
                .put("create_time", String.valueOf(millis(debate.optString("time"))))
                .put("isEnd", "4".equals(debate.optString("status")))
                .put("status", debate.optString("status"))
                .put("pic", debate.optString("pic"))
                .put("wx_url", debate.optString("wx_url"));
    }

    /** A point as DebatePointParser reads it; its counts are the replies backing or opposing it. */
    static JSONObject pointJson(Store store, JSONObject point) throws JSONException {
        String userId = point.optString("userId");
        int agree = 0;
        int disagree = 0;
        for (JSONObject reply : store.table("debate_points")) {
            if (point.optString("id").equals(reply.optString("pid"))) {
                if (reply.optBoolean("agree")) {
                    agree++;
                } else {
                    disagree++;
                }
            }
        }
        JSONObject debate = find(store.table("debates"), point.optString("debateId"));
        JSONObject parent = point.optString("pid").isEmpty() ? null : find(store.table("debate_points"), point.optString("pid"));
        return new JSONObject()
                .put("id", point.optString("id"))
                .put("title", point.optString("content"))
                .put("userId", userId)
                .put("userName", nickName(store, userId))
                .put("userAvatar100", avatar(store, userId))
                .put("postTime", format(millis(point.optString("time")), "yyyy-MM-dd HH:mm"))
                .put("positiveCount", String.valueOf(agree))
                .put("negativeCount", String.valueOf(disagree))
                .put("isPositive", point.optBoolean("side"))
                .put("debateId", point.optString("debateId"))
                .put("debateTitle", debate == null ? "" : debate.optString("title"))
                .put("pid", parent == null ? "" : parent.optString("id"))
                .put("puserId", parent == null ? "" : parent.optString("userId"))
                .put("puserName", parent == null ? "" : nickName(store, parent.optString("userId")))
                .put("ptitle", parent == null ? "" : parent.optString("content"))
                .put("pisPositive", parent != null && parent.optBoolean("side"));
    }

    /**
     * A vote as VotesParser reads it: times in ms; createUser is the name the vote screens show;
     * isVote "1" when the asking user may not vote again yet.
     */
    static JSONObject pollJson(Store store, JSONObject poll, JSONObject user) throws JSONException {
        String userId = poll.optString("userId");
        JSONArray options = new JSONArray();
        JSONArray given = poll.optJSONArray("options");
        int total = 0;
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject option = given.getJSONObject(i);
            total += option.optInt("count");
            options.put(new JSONObject()
                    .put("id", option.optString("id"))
                    .put("content", option.optString("content"))
                    .put("count", String.valueOf(option.optInt("count")))
                    .put("num", String.valueOf(i + 1))
                    .put("pollId", poll.optString("id"))
                    .put("pic", option.optString("pic"))
                    .put("picSmall", option.optString("picSmall")));
        }
        return new JSONObject()
                .put("id", poll.optString("id"))
                .put("title", poll.optString("title"))
                .put("descp", poll.optString("descp"))
                .put("pic", poll.optString("pic"))
                .put("createTime", String.valueOf(millis(poll.optString("time"))))
                .put("createUser", nickName(store, userId))
                .put("isLogin", poll.optString("isLogin"))
                .put("isVote", votedRecently(store, poll, user, System.currentTimeMillis()) ? "1" : "0")
                .put("maxChoice", poll.optString("maxChoice"))
                .put("minChoice", poll.optString("minChoice"))
                .put("startTime", String.valueOf(millis(poll.optString("start"))))
                .put("endTime", String.valueOf(millis(poll.optString("end"))))
                .put("status", poll.optString("status"))
                .put("type", poll.optString("type"))
                .put("total", String.valueOf(total))
                .put("userCount", poll.optString("userCount"))
                .put("avatar", avatar(store, userId))
                .put("wx_url", poll.optString("wx_url"))
                .put("xhPollOptionList", options);
    }

    // ---- helpers

    private static List<JSONObject> publicDebates(Store store) {
        List<JSONObject> debates = new ArrayList<JSONObject>();
        for (JSONObject debate : store.table("debates")) {
            String status = debate.optString("status");
            if ("1".equals(status) || "2".equals(status) || "4".equals(status)) {
                debates.add(debate);
            }
        }
        Collections.sort(debates, Store.NEWEST_FIRST);
        return debates;
    }

    private static List<JSONObject> publicPolls(Store store) {
        List<JSONObject> polls = new ArrayList<JSONObject>();
        for (JSONObject poll : store.table("polls")) {
            if ("1".equals(poll.optString("status"))) {
                polls.add(poll);
            }
        }
        Collections.sort(polls, Store.NEWEST_FIRST);
        return polls;
    }

    /** Points on the support and the oppose side of a debate. */
    private static int[] sideCounts(Store store, String debateId) {
        int[] sides = new int[2];
        for (JSONObject point : store.table("debate_points")) {
            if (debateId.equals(point.optString("debateId"))) {
                sides[point.optBoolean("side") ? 0 : 1]++;
            }
        }
        return sides;
    }

    /** Whether the user voted on the poll less than its userLimitTime ago (0: no limit). */
    private static boolean votedRecently(Store store, JSONObject poll, JSONObject user, long now) {
        if (user == null) {
            return false;
        }
        long limit = parseLong(poll.optString("userLimitTime"), 0) * 1000L;
        if (limit <= 0) {
            return false;
        }
        for (JSONObject ballot : store.table("poll_ballots")) {
            if (ballot.optString("pollId").equals(poll.optString("id"))
                    && ballot.optString("userId").equals(user.optString("userId"))
                    && now - millis(ballot.optString("time")) < limit) {
                return true;
            }
        }
        return false;
    }

    /** The rows after the one with the cursor id ("0" or "": from the start); none for an unknown id. */
    private static List<JSONObject> page(List<JSONObject> rows, String after, int size) {
        int start = 0;
        if (!after.isEmpty() && !"0".equals(after)) {
            start = rows.size();
            for (int i = 0; i < rows.size(); i++) {
                if (after.equals(rows.get(i).optString("id"))) {
                    start = i + 1;
                }
            }
        }
        return rows.subList(start, Math.min(rows.size(), start + Math.max(1, size)));
    }

    private static JSONObject find(List<JSONObject> rows, String id) {
        for (JSONObject row : rows) {
            if (row.optString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static long nextId(List<JSONObject> rows) {
        long max = 0;
        for (JSONObject row : rows) {
            max = Math.max(max, parseLong(row.optString("id"), 0));
        }
        return max + 1;
    }

    private static String nickName(Store store, String userId) {
        JSONObject user = store.user(userId);
        return user == null ? userId : user.optString("nickName", userId);
    }

    private static String avatar(Store store, String userId) {
        JSONObject user = store.user(userId);
        return user == null ? "" : user.optString("operPic");
    }

    private static JSONObject message(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** Epoch ms of a time given as ms or as China-time text; 0 when empty or unreadable. */
    static long millis(String time) {
        time = time == null ? "" : time.trim();
        if (time.matches("\\d{10,}")) {
            return Long.parseLong(time);
        }
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setTimeZone(CHINA);
            format.setLenient(false);
            try {
                return format.parse(time).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        return 0;
    }

    static String format(long millis, String pattern) {
        if (millis <= 0) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(CHINA);
        return format.format(new Date(millis));
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String join(Set<String> ids) {
        StringBuilder joined = new StringBuilder();
        for (String id : ids) {
            joined.append(joined.length() == 0 ? "" : ",").append(id);
        }
        return joined.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
