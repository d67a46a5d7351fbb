/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows, friends (requests, groups), friend-request messages, private letters, micro-blog posts
 * and guestbooks. Tables: follows {userId, targetUserId, time}; friends {userId, friendId, groups}
 * (one row per direction; groups comma-joined); friendGroups {userId, groupName}; friendRequests
 * {id, fromUserId, toUserId, time, state 0 open / 1 confirmed / 2 refused}; letters {id,
 * fromUserId, toUserId, content, time, clearedBy}; posts {mid, userId, content, picUrl, time};
 * guestbook {id, ownerId, senderId, content, secure, audioPath, audioDuration, time, answer: [replies]};
 * a home page also lists the user's check-ins (footmarks, see MediaEndpoints). Accounts are the users table plus
 * feedaccounts (accounts that only publish, with a typecode: 1 sike, 30 media, 10 company, 20
 * organisation; users are 0). Times are epoch ms. attentionType: 1 the caller follows the account, 3 not,
 * 0 the caller's own; relationFlag/relationType: 3 friends, 2 request sent, 1 neither, -1 self.
 */
final class SocialEndpoints {
    private SocialEndpoints() {
    }

    static void install(Routes routes, final Store store) {
        installGuestbook(routes, store);
        final String mb = "/cloudapi/mbfront/";
        // --- follows ---
        routes.add(mb + "top100dynamic.htm", r -> Response.json(postPage(store, r, allPosts(store, null))));
        routes.add(mb + "userfollows.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            return Response.json(postPage(store, r, allPosts(store, followed(store, id(me)))));
        });
        routes.add(mb + "feedaccounts.xhtm", r -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject a : accounts(store)) {
                if (a.optString("typecode", "0").equals(r.param("typecode"))) {
                    found.add(a);
                }
            }
            return Response.json(accountPage(store, r, found, "pageNo"));
        });
        routes.add(mb + "feedaccounts/search.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            String type = r.param("typecode");
            List<String> among = null;
            if ("50".equals(type) && me != null) {
                among = followed(store, id(me));
            } else if ("60".equals(type) && me != null) {
                among = followers(store, id(me));
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject a : accounts(store)) {
                boolean typeOk = among != null ? among.contains(id(a)) : a.optString("typecode", "0").equals(type);
                if (typeOk && a.optString("nickName").contains(r.param("nickName"))) {
                    found.add(a);
                }
            }
            return Response.json(accountPage(store, r, found, "pageNo"));
        });
        routes.add(mb + "feedaccounts/nodefollows2.htm",
                r -> Response.json(accountPage(store, r, byIds(store, followed(store, target(store, r))), "pageNo")));
        routes.add(mb + "feedaccounts/getFollowsToNode2.htm",
                r -> Response.json(accountPage(store, r, byIds(store, followers(store, target(store, r))), "pageNo")));
        routes.add(mb + "createfollow.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            String target = r.param("targetuid");
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            if (account(store, target) == null || target.equals(id(me))) {
                return Response.json(answer("400", "无法关注"));
            }
            synchronized (store) {
                if (!followed(store, id(me)).contains(target)) {
                    store.table("follows").add(new JSONObject().put("userId", id(me))
                            .put("targetUserId", target).put("time", System.currentTimeMillis()));
                }
            }
            // a home page's follow button reads a success as content "true"
            return Response.json(answer("200", "关注成功").put("content", "true"));
        });
        routes.add(mb + "deletefollow.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            synchronized (store) {
                Iterator<JSONObject> it = store.table("follows").iterator();
                while (it.hasNext()) {
                    JSONObject f = it.next();
                    if (f.optString("userId").equals(id(me)) && f.optString("targetUserId").equals(r.param("targetuid"))) {
                        it.remove();
                    }
                }
            }
            return Response.json(answer("200", "已取消关注").put("content", "true"));
        });
        // the followed users' activity: {code, content:{newTime, itemList}}; or one user's posts
        routes.add(mb + "userfollowsVdaa.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            List<JSONObject> posts;
            if (!r.param("targetUserId").isEmpty()) {
                posts = allPosts(store, Collections.singletonList(r.param("targetUserId")));
                posts = posts.subList(0, Math.min(posts.size(), r.intParam("pageSize", 10)));
            } else if (me == null) {
                return Response.json(notLoggedIn());
            } else {
                posts = new ArrayList<JSONObject>();
                long after = parseLong(r.param("lastTime"));
                for (JSONObject p : allPosts(store, followed(store, id(me)))) {
                    if (p.optLong("time") > after) {
                        posts.add(p);
                    }
                }
                // oldest first: the feed (MyAttentionProcessor) keeps the last post it reads of each user
                Collections.reverse(posts);
            }
            long newest = 0;
            JSONArray list = new JSONArray();
            for (JSONObject p : posts) {
                newest = Math.max(newest, p.optLong("time"));
                list.put(postItem(store, p, me));
            }
            return Response.json(new JSONObject().put("code", "200").put("message", "")
                    .put("content", new JSONObject().put("newTime", String.valueOf(newest)).put("itemList", list)));
        });
        // --- friends ---
        routes.add(mb + "userFriends.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            return Response.json(accountPage(store, r, byIds(store, friends(store, id(me))), "pageNo"));
        });
        routes.add(mb + "seachFriend.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject u : store.table("users")) {
                if (!id(u).equals(id(me)) && u.optString("nickName").contains(r.param("nickName"))) {
                    found.add(u);
                }
            }
            return Response.json(accountPage(store, r, found, "currentPage"));
        });
        routes.add(mb + "makeFriend.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            String target = r.param("targetUserId");
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            if (store.user(target) == null || target.equals(id(me))) {
                return Response.json(answer("400", "用户不存在"));
            }
            synchronized (store) {
                if (!friends(store, id(me)).contains(target) && openRequest(store, id(me), target) == null) {
                    store.table("friendRequests").add(new JSONObject().put("id", nextId(store, "friendRequests", "id"))
                            .put("fromUserId", id(me)).put("toUserId", target)
                            .put("time", System.currentTimeMillis()).put("state", 0));
                }
            }
            return Response.json(answer("200", "好友请求已发送"));
        });
        routes.add(mb + "removeFriend.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            unfriend(store, id(me), r.param("targetUserId"));
            return Response.json(answer("200", "已删除好友"));
        });
        routes.add(mb + "getFriendInfo.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            JSONObject friend = byName(store, r.param("friendName"));
            JSONObject row = friend == null ? null : friendRow(store, id(me), id(friend));
            if (row == null) {
                return Response.json(answer("400", "不是好友"));
            }
            return Response.json(new JSONObject().put("code", "200").put("userId", id(friend))
                    .put("nickName", friend.optString("nickName")).put("groupName", row.optString("groups")));
        });
        routes.add(mb + "getFriendGroups.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            JSONArray groups = new JSONArray();
            for (JSONObject g : rows(store, "friendGroups", "userId", id(me))) {
                groups.put(new JSONObject().put("groupName", g.optString("groupName")).put("groupFlag", "1"));
            }
            return Response.json(new JSONObject().put("code", "200").put("content", groups));
        });
        routes.add(mb + "saveGroup.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            String name = r.param("groupName").trim();
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            if (name.isEmpty()) {
                return Response.json(answer("400", "分组名不能为空"));
            }
            synchronized (store) {
                for (JSONObject g : rows(store, "friendGroups", "userId", id(me))) {
                    if (g.optString("groupName").equals(name)) {
                        return Response.json(answer("400", "分组已存在"));
                    }
                }
                store.table("friendGroups").add(new JSONObject().put("userId", id(me)).put("groupName", name));
            }
            return Response.json(answer("200", "保存成功"));
        });
        routes.add(mb + "updateFriendToGroup.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            JSONObject friend = byName(store, r.param("friendName"));
            JSONObject row = friend == null ? null : friendRow(store, id(me), id(friend));
            if (row == null) {
                return Response.json(answer("400", "不是好友"));
            }
            synchronized (store) {
                row.put("groups", r.param("groupName"));
            }
            return Response.json(answer("200", "保存成功"));
        });
        // --- friend requests (my messages) ---
        routes.add(mb + "msgList.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            List<JSONObject> mine = rows(store, "friendRequests", "toUserId", id(me));
            Collections.sort(mine, newestFirst("time"));
            JSONArray list = new JSONArray();
            for (JSONObject m : page(mine, r.intParam("pageNo", 1), r.intParam("pageSize", 10))) {
                JSONObject from = account(store, m.optString("fromUserId"));
                int state = m.optInt("state");
                list.put(new JSONObject().put("timestamp", m.optString("id"))
                        .put("timelineStr", time(m.optLong("time")))
                        .put("operUserId", m.optString("fromUserId"))
                        .put("operUserNickName", from == null ? "" : from.optString("nickName"))
                        .put("operUserAvatar", from == null ? "" : from.optString("operPic"))
                        .put("messageType", String.valueOf(state + 1))
                        .put("prompt2", state == 0 ? "请求加你为好友" : state == 1 ? "已同意加为好友" : "已拒绝好友请求"));
            }
            return Response.json(new JSONObject().put("code", "200").put("content", new JSONObject().put("itemList", list)));
        });
        routes.add(mb + "oprMsg.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            synchronized (store) {
                for (JSONObject m : rows(store, "friendRequests", "toUserId", id(me))) {
                    if (m.optString("id").equals(r.param("timestamp")) && m.optInt("state") == 0) {
                        boolean confirm = "1".equals(r.param("operMod"));
                        m.put("state", confirm ? 1 : 2);
                        if (confirm) {
                            befriend(store, id(me), m.optString("fromUserId"));
                        }
                        return Response.json(answer("200", confirm ? "已添加好友" : "已拒绝"));
                    }
                }
            }
            return Response.json(answer("400", "消息不存在或已处理"));
        });
        // --- private letters ---
        routes.add(mb + "chat/recentContact.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            Map<String, JSONObject> last = new LinkedHashMap<String, JSONObject>();
            List<JSONObject> letters = visibleLetters(store, id(me), null);
            for (JSONObject l : letters) {
                String other = l.optString("fromUserId").equals(id(me)) ? l.optString("toUserId") : l.optString("fromUserId");
                if (!last.containsKey(other)) {
                    last.put(other, l);
                }
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONObject> e : last.entrySet()) {
                JSONObject other = account(store, e.getKey());
                int unread = 0;
                for (JSONObject l : letters) {
                    if (l.optString("fromUserId").equals(e.getKey()) && !l.optBoolean("read")) {
                        unread++;
                    }
                }
                list.put(new JSONObject().put("userId", e.getKey())
                        .put("nickName", other == null ? "" : other.optString("nickName"))
                        .put("context", e.getValue().optString("content"))
                        .put("time", time(e.getValue().optLong("time")))
                        .put("unReadCnt", String.valueOf(unread))
                        .put("contactIcon", other == null ? "" : other.optString("operPic"))
                        .put("userIcon", me.optString("operPic")));
            }
            return Response.json(new JSONObject().put("code", "200").put("content", new JSONObject().put("itemList", list)));
        });
        routes.add(mb + "chat/getChat.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            long before = r.param("c_time").isEmpty() ? Long.MAX_VALUE : parseLong(r.param("c_time"));
            JSONArray list = new JSONArray();
            synchronized (store) {
                for (JSONObject l : visibleLetters(store, id(me), r.param("contactsId"))) {
                    if (l.optLong("time") <= before && list.length() < 20) {
                        if (l.optString("toUserId").equals(id(me))) {
                            l.put("read", true);
                        }
                        list.put(new JSONObject().put("f_id", l.optString("fromUserId"))
                                .put("context", l.optString("content")).put("time", time(l.optLong("time")))
                                .put("c_time", String.valueOf(l.optLong("time"))));
                    }
                }
            }
            return Response.json(new JSONObject().put("code", "200").put("content", new JSONObject().put("itemList", list)));
        });
        routes.add(mb + "chat/sendChatMessage.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            if (r.param("content").trim().isEmpty() || account(store, r.param("t_id")) == null) {
                return Response.json(answer("400", "发送失败"));
            }
            synchronized (store) {
                store.table("letters").add(new JSONObject().put("id", nextId(store, "letters", "id"))
                        .put("fromUserId", id(me)).put("toUserId", r.param("t_id"))
                        .put("content", r.param("content")).put("time", uniqueTime(store, "letters")));
            }
            return Response.json(answer("200", "发送成功"));
        });
        routes.add(mb + "chat/clearChatHistory.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            synchronized (store) {
                for (JSONObject l : visibleLetters(store, id(me), r.param("targetUserId"))) {
                    l.put("clearedBy", l.optString("clearedBy") + "," + id(me));
                }
            }
            return Response.json(answer("200", "已清空"));
        });
        // --- micro-blog ---
        routes.add(mb + "weibo/createWeiBo.xhtm", r -> {
            Map<String, Multipart.Part> parts = Multipart.parse(r);
            String tk = parts.containsKey("tk") ? parts.get("tk").text() : r.param("tk");
            JSONObject me = store.userByToken(tk);
            if (me == null) {
                return Response.json(new JSONObject().put("code", 10).put("content", "").put("message", "请先登录"));
            }
            String content = Multipart.text(parts, "content");
            byte[] picture = Multipart.data(parts, "imageFile");
            if (content.trim().isEmpty() && picture == null) {
                return Response.json(new JSONObject().put("code", 400).put("content", "").put("message", "内容不能为空"));
            }
            String mid;
            synchronized (store) {
                mid = nextId(store, "posts", "mid");
                JSONObject post = new JSONObject().put("mid", mid).put("userId", id(me))
                        .put("content", content).put("time", uniqueTime(store, "posts"));
                if (picture != null && picture.length > 0) {
                    File dir = new File(store.dataDir(), "img");
                    dir.mkdirs();
                    Files.write(new File(dir, "wb" + mid + ".png").toPath(), picture);
                    post.put("picUrl", "http://pictures.example/img/wb" + mid + ".png");
                }
                store.table("posts").add(post);
            }
            return Response.json(new JSONObject().put("code", 200).put("content", mid).put("message", "发布成功"));
        });
        routes.add(mb + "weibo/delWeiBo.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(notLoggedIn());
            }
            synchronized (store) {
                Iterator<JSONObject> it = store.table("posts").iterator();
                while (it.hasNext()) {
                    JSONObject p = it.next();
                    if (p.optString("mid").equals(r.param("mid"))) {
                        if (!p.optString("userId").equals(id(me))) {
                            return Response.json(answer("403", "只能删除自己的微博"));
                        }
                        it.remove();
                        return Response.json(answer("200", "删除成功"));
                    }
                }
            }
            return Response.json(answer("404", "微博不存在"));
        });
        // a user's home page: their posts and check-ins (private ones for the user only), older
        // than lastTime, pageSize a page
        routes.add(mb + "selfdynamicsVcja.htm", r -> {
            String target = target(store, r);
            JSONObject viewer = store.userByToken(r.param("tk"));
            List<JSONObject> items = allPosts(store, Collections.singletonList(target));
            for (JSONObject mark : rows(store, "footmarks", "userId", target)) {
                if (!"1".equals(mark.optString("type")) || (viewer != null && target.equals(id(viewer)))) {
                    items.add(mark);
                }
            }
            Collections.sort(items, newestFirst("time"));
            return Response.json(postPage(store, r, items));
        });
        routes.add(mb + "weibo/pageWeiBo.htm",
                r -> Response.json(postPageByNo(store, r, allPosts(store, Collections.singletonList(r.param("targetUserId"))))));
        routes.add(mb + "weibo/pageWeiBoByTopic.htm", r -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject p : allPosts(store, null)) {
                if (p.optString("content").contains("#" + r.param("talkName") + "#")) {
                    found.add(p);
                }
            }
            return Response.json(postPageByNo(store, r, found));
        });
        routes.add(mb + "weibo/pageWeiBoByAt.htm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            JSONObject who = store.user(r.param("userId"));
            if (who == null) {
                who = me;
            }
            if (who == null) {
                return Response.json(notLoggedIn());
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject p : allPosts(store, null)) {
                if (p.optString("content").contains("@" + who.optString("nickName"))) {
                    found.add(p);
                }
            }
            return Response.json(postPageByNo(store, r, found));
        });
    }

    /** Guestbooks: a user's messages with their replies; text and/or recorded voice (multipart audioFile). */
    static void installGuestbook(Routes routes, final Store store) {
        final String msg = "/cloudapi/mbfront/message/";
        routes.add(msg + "pageMessageVcia.htm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            String owner = target(store, r);
            List<JSONObject> rows = rows(store, "guestbook", "ownerId", owner);
            List<JSONObject> shown = new ArrayList<JSONObject>();
            for (JSONObject m : rows) {
                // a private (secure) message is shown to the guestbook's owner and its writer only
                boolean mine = me != null && (id(me).equals(owner) || id(me).equals(m.optString("senderId")));
                if (m.optInt("secure") == 0 || mine) {
                    shown.add(m);
                }
            }
            Collections.sort(shown, newestFirst("time"));
            JSONObject ownerRow = account(store, owner);
            JSONArray list = new JSONArray();
            for (JSONObject m : page(shown, r.intParam("pageNo", 1), 10)) {
                JSONArray answers = new JSONArray();
                JSONArray stored = m.optJSONArray("answer");
                for (int i = 0; stored != null && i < stored.length(); i++) {
                    answers.put(guestbookItem(store, stored.getJSONObject(i)));
                }
                list.put(guestbookItem(store, m).put("userId", owner)
                        .put("userName", ownerRow == null ? "" : ownerRow.optString("userName"))
                        .put("userNickName", ownerRow == null ? "" : ownerRow.optString("nickName"))
                        .put("secure", m.optInt("secure")).put("answer", answers));
            }
            return Response.json(new JSONObject().put("code", 200).put("message", "")
                    .put("content", new JSONObject().put("itemList", list)));
        });
        routes.add(msg + "createMessageCheckVcia.xhtm", r -> Response.json(leave(store, r, false)));
        routes.add(msg + "replyMessageVcia.xhtm", r -> Response.json(leave(store, r, true)));
        routes.add(msg + "removeMessageVcia.xhtm", r -> {
            JSONObject me = store.userByToken(r.param("tk"));
            if (me == null) {
                return Response.json(new JSONObject().put("code", 10).put("message", "请先登录"));
            }
            String messageId = r.param("messageId");
            synchronized (store) {
                Iterator<JSONObject> it = store.table("guestbook").iterator();
                while (it.hasNext()) {
                    JSONObject m = it.next();
                    boolean owner = m.optString("ownerId").equals(id(me));
                    if (m.optString("id").equals(messageId)) {
                        if (!owner && !m.optString("senderId").equals(id(me))) {
                            return Response.json(new JSONObject().put("code", 403).put("message", "无权删除"));
                        }
                        it.remove();
                        return Response.json(new JSONObject().put("code", 200).put("message", "删除成功"));
                    }
                    JSONArray answers = m.optJSONArray("answer");
                    for (int i = 0; answers != null && i < answers.length(); i++) {
                        JSONObject a = answers.getJSONObject(i);
                        if (a.optString("id").equals(messageId)) {
                            if (!owner && !a.optString("senderId").equals(id(me))) {
                                return Response.json(new JSONObject().put("code", 403).put("message", "无权删除"));
                            }
                            answers.remove(i);
                            return Response.json(new JSONObject().put("code", 200).put("message", "删除成功"));
                        }
                    }
                }
            }
            return Response.json(new JSONObject().put("code", 404).put("message", "留言不存在"));
        });
        // the recorded voices, as stored by leave()
        routes.addPrefix("/guestbook/audio/", r -> {
            File file = new File(new File(store.dataDir(), "audio"), new File(r.path()).getName());
            if (!file.isFile()) {
                return Response.notFound();
            }
            return new Response(200, "audio/amr", Files.readAllBytes(file.toPath()));
        });
    }

    static JSONObject guestbookItem(Store store, JSONObject m) throws JSONException {
        JSONObject sender = account(store, m.optString("senderId"));
        return new JSONObject().put("id", m.optString("id")).put("senderId", m.optString("senderId"))
                .put("senderNickName", sender == null ? "" : sender.optString("nickName"))
                .put("senderUserName", sender == null ? "" : sender.optString("userName"))
                .put("senderUserType", sender == null ? "" : sender.optString("userType", "1"))
                .put("senderPic", sender == null ? "" : sender.optString("operPic"))
                .put("content", m.optString("content")).put("createdTimeStr", time(m.optLong("time")))
                .put("audioPath", m.optString("audioPath")).put("audioDuration", m.optString("audioDuration"));
    }

    /** A new message in targetUserId's guestbook, or (reply) an answer to messageId. */
    static JSONObject leave(Store store, Request r, boolean reply) throws Exception {
        Map<String, Multipart.Part> parts = Multipart.parse(r);
        Map<String, String> fields = new LinkedHashMap<String, String>(r.params());
        for (Map.Entry<String, Multipart.Part> e : parts.entrySet()) {
            if (!e.getKey().equals("audioFile")) {
                fields.put(e.getKey(), e.getValue().text());
            }
        }
        JSONObject me = store.userByToken(fields.containsKey("tk") ? fields.get("tk") : "");
        if (me == null) {
            return new JSONObject().put("code", 10).put("message", "请先登录");
        }
        String content = reply ? fields.get("answerContent") : fields.get("content");
        content = content == null ? "" : content.trim();
        byte[] audio = Multipart.data(parts, "audioFile");
        if (content.isEmpty() && (audio == null || audio.length == 0)) {
            return new JSONObject().put("code", 400).put("message", "内容不能为空");
        }
        synchronized (store) {
            String id = nextGuestbookId(store);
            JSONObject row = new JSONObject().put("id", id).put("senderId", id(me)).put("content", content)
                    .put("time", System.currentTimeMillis());
            if (audio != null && audio.length > 0) {
                File dir = new File(store.dataDir(), "audio");
                dir.mkdirs();
                Files.write(new File(dir, "gb" + id + ".amr").toPath(), audio);
                row.put("audioPath", "http://media.example/guestbook/audio/gb" + id + ".amr")
                        .put("audioDuration", fields.containsKey("audioDuration") ? fields.get("audioDuration") : "");
            }
            if (reply) {
                for (JSONObject m : store.table("guestbook")) {
                    if (m.optString("id").equals(fields.get("messageId"))) {
                        if (!m.has("answer")) {
                            m.put("answer", new JSONArray());
                        }
                        m.getJSONArray("answer").put(row);
                        return new JSONObject().put("code", 200).put("message", "回复成功");
                    }
                }
                return new JSONObject().put("code", 404).put("message", "留言不存在");
            }
            String owner = fields.containsKey("targetUserId") ? fields.get("targetUserId") : "";
            if (account(store, owner) == null) {
                return new JSONObject().put("code", 404).put("message", "用户不存在");
            }
            row.put("ownerId", owner).put("secure", "1".equals(fields.get("secure")) ? 1 : 0);
            store.table("guestbook").add(row);
        }
        return new JSONObject().put("code", 200).put("message", "留言成功");
    }

    /** Messages and replies share one id space. */
    static String nextGuestbookId(Store store) throws JSONException {
        long max = 0;
        for (JSONObject m : store.table("guestbook")) {
            max = Math.max(max, parseLong(m.optString("id")));
            JSONArray answers = m.optJSONArray("answer");
            for (int i = 0; answers != null && i < answers.length(); i++) {
                max = Math.max(max, parseLong(answers.getJSONObject(i).optString("id")));
            }
        }
        return String.valueOf(max + 1);
    }

    // ---------- helpers ----------

    static String id(JSONObject o) {
        return o.optString("userId");
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject answer(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("content", message)
                .put("currenttime", String.valueOf(System.currentTimeMillis()));
    }

    static JSONObject notLoggedIn() throws JSONException {
        return answer("10", "请先登录");
    }

    static String time(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(ms));
    }

    static Comparator<JSONObject> newestFirst(final String key) {
        return new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong(key), a.optLong(key));
            }
        };
    }

    static <T> List<T> page(List<T> all, int pageNo, int size) {
        int from = Math.max(0, (Math.max(1, pageNo) - 1) * size);
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static synchronized String nextId(Store store, String table, String key) {
        long max = 0;
        for (JSONObject row : store.table(table)) {
            max = Math.max(max, parseLong(row.optString(key)));
        }
        return String.valueOf(max + 1);
    }

    /** Now, but later than every row of the table, so that order by time is order of posting. */
    static long uniqueTime(Store store, String table) {
        long now = System.currentTimeMillis();
        for (JSONObject row : store.table(table)) {
            now = Math.max(now, row.optLong("time") + 1);
        }
        return now;
    }

    static List<JSONObject> rows(Store store, String table, String key, String value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject row : store.table(table)) {
                if (row.optString(key).equals(value)) {
                    found.add(row);
                }
            }
        }
        return found;
    }

    /** Users and publishing accounts. */
    static List<JSONObject> accounts(Store store) {
        synchronized (store) {
            List<JSONObject> all = new ArrayList<JSONObject>(store.table("users"));
            all.addAll(store.table("feedaccounts"));
            return all;
        }
    }

    static JSONObject account(Store store, String userId) {
        for (JSONObject a : accounts(store)) {
            if (id(a).equals(userId)) {
                return a;
            }
        }
        return null;
    }

    static JSONObject byName(Store store, String name) {
        for (JSONObject a : accounts(store)) {
            if (a.optString("userName").equals(name) || a.optString("nickName").equals(name) || id(a).equals(name)) {
                return a;
            }
        }
        return null;
    }

    static List<JSONObject> byIds(Store store, List<String> ids) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String userId : ids) {
            JSONObject a = account(store, userId);
            if (a != null) {
                found.add(a);
            }
        }
        return found;
    }

    /** targetUserId, or the caller when it names none. */
    static String target(Store store, Request r) {
        if (!r.param("targetUserId").isEmpty()) {
            return r.param("targetUserId");
        }
        JSONObject me = store.userByToken(r.param("tk"));
        return me == null ? "" : id(me);
    }

    static List<String> followed(Store store, String userId) {
        List<JSONObject> rows = rows(store, "follows", "userId", userId);
        Collections.sort(rows, newestFirst("time"));
        List<String> ids = new ArrayList<String>();
        for (JSONObject f : rows) {
            ids.add(f.optString("targetUserId"));
        }
        return ids;
    }

    static List<String> followers(Store store, String userId) {
        List<JSONObject> rows = rows(store, "follows", "targetUserId", userId);
        Collections.sort(rows, newestFirst("time"));
        List<String> ids = new ArrayList<String>();
        for (JSONObject f : rows) {
            ids.add(f.optString("userId"));
        }
        return ids;
    }

    static List<String> friends(Store store, String userId) {
        List<String> ids = new ArrayList<String>();
        for (JSONObject f : rows(store, "friends", "userId", userId)) {
            ids.add(f.optString("friendId"));
        }
        return ids;
    }

    static JSONObject friendRow(Store store, String userId, String friendId) {
        for (JSONObject f : rows(store, "friends", "userId", userId)) {
            if (f.optString("friendId").equals(friendId)) {
                return f;
            }
        }
        return null;
    }

    static JSONObject openRequest(Store store, String from, String to) {
        for (JSONObject m : rows(store, "friendRequests", "fromUserId", from)) {
            if (m.optString("toUserId").equals(to) && m.optInt("state") == 0) {
                return m;
            }
        }
        return null;
    }

    static void befriend(Store store, String a, String b) throws JSONException {
        synchronized (store) {
            if (friendRow(store, a, b) == null) {
                store.table("friends").add(new JSONObject().put("userId", a).put("friendId", b).put("groups", ""));
            }
            if (friendRow(store, b, a) == null) {
                store.table("friends").add(new JSONObject().put("userId", b).put("friendId", a).put("groups", ""));
            }
        }
    }

    static void unfriend(Store store, String a, String b) {
        synchronized (store) {
            Iterator<JSONObject> it = store.table("friends").iterator();
            while (it.hasNext()) {
                JSONObject f = it.next();
                if ((f.optString("userId").equals(a) && f.optString("friendId").equals(b))
                        || (f.optString("userId").equals(b) && f.optString("friendId").equals(a))) {
                    it.remove();
                }
            }
        }
    }

    /** An account as the follow and friend lists show it, seen by the caller. */
    static JSONObject accountItem(Store store, JSONObject a, JSONObject viewer) throws JSONException {
        String relation = "1";
        boolean follows = false;
        int attention = 3;
        if (viewer != null) {
            follows = followed(store, id(viewer)).contains(id(a));
            attention = follows ? 1 : 3;
            if (id(viewer).equals(id(a))) {
                attention = 0;
                relation = "-1";
            } else if (friends(store, id(viewer)).contains(id(a))) {
                relation = "3";
            } else if (openRequest(store, id(viewer), id(a)) != null) {
                relation = "2";
            }
        }
        String avatar = a.optString("operPic");
        return new JSONObject().put("userId", id(a)).put("nickName", a.optString("nickName"))
                .put("username", a.optString("userName")).put("loginName", a.optString("userName"))
                .put("abstract", a.optString("sign")).put("userType", a.optString("userType", "1"))
                .put("typecode", a.optString("typecode", "0"))
                .put("avatar50", avatar).put("avatar100", avatar).put("avatar120", avatar)
                .put("attentionType", attention).put("relationFlag", relation).put("relationType", relation);
    }

    static JSONObject accountPage(Store store, Request r, List<JSONObject> all, String pageKey) throws JSONException {
        JSONObject viewer = store.userByToken(r.param("tk"));
        JSONArray list = new JSONArray();
        for (JSONObject a : page(all, r.intParam(pageKey, 1), r.intParam("pageSize", 20))) {
            list.put(accountItem(store, a, viewer));
        }
        return new JSONObject().put("code", "200").put("message", "")
                .put("content", new JSONObject().put("lastTime", "").put("typecode", r.param("typecode")).put("itemList", list));
    }

    /** Posts of the given users (all when null), newest first. */
    static List<JSONObject> allPosts(Store store, List<String> userIds) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject p : store.table("posts")) {
                if (userIds == null || userIds.contains(p.optString("userId"))) {
                    found.add(p);
                }
            }
        }
        Collections.sort(found, newestFirst("time"));
        return found;
    }

    /**
     * A post in the shape FollowPageParser and the activity feed read (messageType 60); a check-in
     * (a footmarks row) as messageType 120 with its place in footMarkLbs.
     */
    static JSONObject postItem(Store store, JSONObject p, JSONObject viewer) throws JSONException {
        JSONObject item = accountItem(store, account(store, p.optString("userId")) == null
                ? new JSONObject().put("userId", p.optString("userId")) : account(store, p.optString("userId")), viewer);
        if (p.has("lat")) {
            return item.put("contentId", p.optString("id")).put("messageType", "120").put("typeName", "足迹")
                    .put("title", p.optString("content")).put("content", p.optString("content"))
                    .put("createTime", time(p.optLong("time"))).put("issueDate", time(p.optLong("time")))
                    .put("footMarkLbs", new JSONObject().put("lat", String.valueOf(p.optDouble("lat")))
                            .put("lon", String.valueOf(p.optDouble("lon"))).put("address", p.optString("address")))
                    .put("picList", new JSONArray()).put("url", "").put("commAmount", "0");
        }
        String pic = p.optString("picUrl");
        JSONArray pics = new JSONArray();
        if (!pic.isEmpty()) {
            pics.put(pic);
        }
        return item.put("contentId", p.optString("mid")).put("messageType", "60").put("typeName", "微博")
                .put("title", p.optString("content")).put("content", p.optString("content"))
                .put("createTime", time(p.optLong("time"))).put("issueDate", time(p.optLong("time")))
                .put("smallPicUrl", pic).put("middlePicUrl", pic).put("orginalPicUrl", pic).put("imageUrl", pic)
                .put("picList", pics).put("url", "").put("commAmount", "0");
    }

    /** Pages by lastTime (older than it), pageSize; content.lastTime is the oldest shown. */
    static JSONObject postPage(Store store, Request r, List<JSONObject> posts) throws JSONException {
        JSONObject viewer = store.userByToken(r.param("tk"));
        long before = parseLong(r.param("lastTime"));
        int size = r.intParam("pageSize", 10);
        JSONArray list = new JSONArray();
        String last = r.param("lastTime");
        for (JSONObject p : posts) {
            if ((before <= 0 || p.optLong("time") < before) && list.length() < size) {
                list.put(postItem(store, p, viewer));
                last = String.valueOf(p.optLong("time"));
            }
        }
        return new JSONObject().put("code", "200").put("message", "")
                .put("content", new JSONObject().put("lastTime", last).put("itemList", list));
    }

    static JSONObject postPageByNo(Store store, Request r, List<JSONObject> posts) throws JSONException {
        JSONObject viewer = store.userByToken(r.param("tk"));
        JSONArray list = new JSONArray();
        for (JSONObject p : page(posts, r.intParam("pageNo", 1), r.intParam("pageSize", 10))) {
            list.put(postItem(store, p, viewer));
        }
        return new JSONObject().put("code", "200").put("message", "")
                .put("content", new JSONObject().put("lastTime", "").put("itemList", list));
    }

    /** Letters between me and another (all others when null) that I have not cleared, newest first. */
    static List<JSONObject> visibleLetters(Store store, String me, String other) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject l : store.table("letters")) {
                String from = l.optString("fromUserId");
                String to = l.optString("toUserId");
                boolean mine = from.equals(me) || to.equals(me);
                boolean withOther = other == null || from.equals(other) || to.equals(other);
                if (mine && withOther && !("," + l.optString("clearedBy") + ",").contains("," + me + ",")) {
                    found.add(l);
                }
            }
        }
        Collections.sort(found, newestFirst("time"));
        return found;
    }
}
