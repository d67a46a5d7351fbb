/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Albums and their photos (albums.json, photos.json; uploaded pictures are written to the data
 * directory's photos/ and served at /photos/ID.jpg), the profile background and avatar uploads,
 * and check-ins (footmarks.json). Writes need the token (tk) of a user of users.json and touch
 * only that user's own rows.
 */
final class MediaEndpoints {
    private static final String A = "/cloudapi/mbfront/";
    /** Where the uploaded pictures are served, on any host of the hosts file. */
    static final String PHOTO_URL = "http://pictures.example/photos/";

    private MediaEndpoints() {
    }

    static void install(Routes routes, final Store store) {
        routes.add(A + "album/strangerAlbumList.htm", request -> Response.json(albumList(store, request)));
        routes.add(A + "album/createAlbum.xhtm", request -> Response.json(createAlbum(store, request)));
        routes.add(A + "album/deleteAlbum.xhtm", request -> Response.json(deleteAlbum(store, request)));
        routes.add(A + "album/upload.xhtm", request -> Response.json(upload(store, request)));
        routes.add(A + "album/imageList.xhtm", request -> Response.json(imageList(store, request)));
        routes.add(A + "album/deletePhoto.xhtm", request -> Response.json(deletePhoto(store, request)));
        routes.add(A + "uploadBackGroundImg.xhtm", request -> Response.json(profileImage(store, request, "bgImg")));
        routes.add(A + "updateUserAvatar.xhtm", request -> Response.json(profileImage(store, request, "operPic")));
        routes.add(A + "getFootMarkList.xhtm", request -> Response.json(footMarkList(store, request)));
        routes.add(A + "deleteFootMark.xhtm", request -> Response.json(deleteFootMark(store, request)));
        routes.add(A + "sign.xhtm", request -> Response.json(sign(store, request)));
        routes.addPrefix("/photos/", request -> {
            String name = request.path().substring("/photos/".length());
            File file = new File(new File(store.dataDir(), "photos"), name);
            if (!name.matches("[A-Za-z0-9_-]+\\.jpg") || !file.isFile()) {
                return Response.notFound();
            }
            return new Response(200, "image/jpeg", Files.readAllBytes(file.toPath()));
        });
    }

    // ---- albums ----

    /** {code:200, content:{itemList:[{id, imageCount, titleChecking, createTime (ms), coverUrl}]}}, newest first. */
    static JSONObject albumList(Store store, Request request) throws Exception {
        String owner = request.param("strangerId");
        List<JSONObject> albums = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject album : store.table("albums")) {
                if (owner.equals(album.optString("userId"))) {
                    albums.add(album);
                }
            }
        }
        Collections.sort(albums, NEWEST_FIRST);
        JSONArray items = new JSONArray();
        for (JSONObject album : page(albums, request)) {
            List<JSONObject> photos = photosOf(store, album.optString("id"));
            items.put(new JSONObject()
                    .put("id", album.optString("id"))
                    .put("imageCount", photos.size())
                    .put("titleChecking", album.optString("title"))
                    .put("createTime", String.valueOf(album.optLong("createTime")))
                    .put("coverUrl", photos.isEmpty() ? "" : photoUrl(photos.get(0))));
        }
        return new JSONObject().put("code", 200).put("message", "")
                .put("content", new JSONObject().put("itemList", items));
    }

    /** {code:"200", content: the new album's id}. */
    static JSONObject createAlbum(Store store, Request request) throws Exception {
        JSONObject user = store.userByToken(request.param("tk"));
        if (user == null) {
            return new JSONObject().put("code", "403").put("message", "请先登录").put("content", "");
        }
        String title = request.param("title").trim();
        if (title.isEmpty()) {
            return new JSONObject().put("code", "400").put("message", "相册名称不能为空").put("content", "");
        }
        JSONObject album = new JSONObject();
        synchronized (store) {
            List<JSONObject> albums = store.table("albums");
            album.put("id", String.valueOf(nextId(albums, 5001)))
                    .put("userId", user.optString("userId"))
                    .put("title", title)
                    .put("brief", request.param("brief"))
                    .put("shareSet", request.param("shareSet"))
                    .put("createTime", System.currentTimeMillis());
            albums.add(album);
        }
        return new JSONObject().put("code", "200").put("message", "").put("content", album.optString("id"));
    }

    /** Removes the caller's album and its photos; {code, content, message}. */
    static JSONObject deleteAlbum(Store store, Request request) throws Exception {
        JSONObject user = store.userByToken(request.param("tk"));
        JSONObject album = find(store, "albums", request.param("albumId"));
        JSONObject refused = refuse(user, album, "相册不存在");
        if (refused != null) {
            return refused;
        }
        synchronized (store) {
            store.table("albums").remove(album);
            Iterator<JSONObject> photos = store.table("photos").iterator();
            while (photos.hasNext()) {
                if (album.optString("id").equals(photos.next().optString("albumId"))) {
                    photos.remove();
                }
            }
        }
        return ok("相册删除成功");
    }

    /** Multipart albumId + imageFile into the caller's album: {code, message}. */
    static JSONObject upload(Store store, Request request) throws Exception {
        Map<String, Multipart.Part> parts = Multipart.parse(request);
        String tk = parts.containsKey("tk") ? parts.get("tk").text() : request.param("tk");
        JSONObject user = store.userByToken(tk);
        String albumId = parts.containsKey("albumId") ? parts.get("albumId").text() : "";
        JSONObject album = find(store, "albums", albumId);
        JSONObject refused = refuse(user, album, "相册不存在");
        if (refused != null) {
            return refused;
        }
        Multipart.Part image = parts.get("imageFile");
        if (image == null || image.data.length == 0) {
            return new JSONObject().put("code", 400).put("message", "没有图片");
        }
        JSONObject photo;
        synchronized (store) {
            List<JSONObject> photos = store.table("photos");
            photo = new JSONObject().put("id", String.valueOf(nextId(photos, 7001)))
                    .put("albumId", albumId).put("userId", user.optString("userId"))
                    .put("fileName", image.fileName).put("createTime", System.currentTimeMillis());
            photos.add(photo);
        }
        save(store, photo.optString("id"), image.data);
        return new JSONObject().put("code", 200).put("message", "上传成功");
    }

    /** {code:200, message, content:{itemList:[{id, mpicUrl, opicUrl, qpicUrl, spicUrl, tpicUrl, createTime}]}}. */
    static JSONObject imageList(Store store, Request request) throws Exception {
        if (find(store, "albums", request.param("albumId")) == null) {
            return new JSONObject().put("code", 404).put("message", "相册不存在");
        }
        JSONArray items = new JSONArray();
        for (JSONObject photo : page(photosOf(store, request.param("albumId")), request)) {
            String url = photoUrl(photo);
            items.put(new JSONObject().put("id", photo.optString("id")).put("mpicUrl", url)
                    .put("opicUrl", url).put("qpicUrl", url).put("spicUrl", url).put("tpicUrl", url)
                    .put("createTime", String.valueOf(photo.optLong("createTime"))));
        }
        return new JSONObject().put("code", 200).put("message", "")
                .put("content", new JSONObject().put("itemList", items));
    }

    static JSONObject deletePhoto(Store store, Request request) throws Exception {
        JSONObject user = store.userByToken(request.param("tk"));
        JSONObject photo = find(store, "photos", request.param("photoId"));
        JSONObject refused = refuse(user, photo, "图片不存在");
        if (refused != null) {
            return refused;
        }
        synchronized (store) {
            store.table("photos").remove(photo);
        }
        new File(new File(store.dataDir(), "photos"), photo.optString("id") + ".jpg").delete();
        return ok("删除成功");
    }

    /** Multipart imgFile as the caller's background (field bgImg) or avatar (operPic). */
    static JSONObject profileImage(Store store, Request request, String field) throws Exception {
        Map<String, Multipart.Part> parts = Multipart.parse(request);
        String tk = parts.containsKey("tk") ? parts.get("tk").text() : request.param("tk");
        JSONObject user = store.userByToken(tk);
        if (user == null) {
            return new JSONObject().put("code", 403).put("message", "请先登录").put("content", "");
        }
        Multipart.Part image = parts.get("imgFile");
        if (image == null || image.data.length == 0) {
            return new JSONObject().put("code", 400).put("message", "没有图片").put("content", "");
        }
        String name = field + "-" + user.optString("userId") + "-" + System.currentTimeMillis();
        save(store, name, image.data);
        String url = PHOTO_URL + name + ".jpg";
        synchronized (store) {
            user.put(field, url);
        }
        Object content = "bgImg".equals(field) ? url : new JSONObject().put("avatar100", url);
        return new JSONObject().put("code", 200).put("message", "").put("content", content);
    }

    // ---- check-ins ----

    /**
     * {code:200, itemList:[{id, content, address, time (ms), lon, lat}]}: a user's check-ins by
     * userName, newest first; private ones (type 1) only for their owner.
     */
    static JSONObject footMarkList(Store store, Request request) throws Exception {
        String userName = request.param("userName");
        JSONObject viewer = store.userByToken(request.param("tk"));
        boolean own = viewer != null && userName.equals(viewer.optString("userName"));
        List<JSONObject> marks = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject mark : store.table("footmarks")) {
                if (userName.equals(mark.optString("userName")) && (own || !"1".equals(mark.optString("type")))) {
                    marks.add(mark);
                }
            }
        }
        Collections.sort(marks, NEWEST_FIRST_BY_TIME);
        JSONArray items = new JSONArray();
        for (JSONObject mark : page(marks, request)) {
            items.put(new JSONObject().put("id", mark.optString("id"))
                    .put("content", mark.optString("content"))
                    .put("address", mark.optString("address"))
                    .put("time", mark.optLong("time"))
                    .put("lon", mark.optDouble("lon"))
                    .put("lat", mark.optDouble("lat")));
        }
        return new JSONObject().put("code", 200).put("message", "").put("itemList", items);
    }

    static JSONObject deleteFootMark(Store store, Request request) throws Exception {
        JSONObject user = store.userByToken(request.param("tk"));
        JSONObject mark = find(store, "footmarks", request.param("footMarkId"));
        JSONObject refused = refuse(user, mark, "足迹不存在");
        if (refused != null) {
            return refused;
        }
        synchronized (store) {
            store.table("footmarks").remove(mark);
        }
        return ok("删除成功");
    }

    /** A check-in of the caller: lat, lon, content, clientType, address, area, city, region, type. */
    static JSONObject sign(Store store, Request request) throws Exception {
        JSONObject user = store.userByToken(request.param("tk"));
        if (user == null) {
            return new JSONObject().put("code", 403).put("message", "请先登录");
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(request.param("lat"));
            lon = Double.parseDouble(request.param("lon"));
        } catch (NumberFormatException e) {
            return new JSONObject().put("code", 400).put("message", "位置无效");
        }
        if (request.param("address").isEmpty()) {
            return new JSONObject().put("code", 400).put("message", "请选择地点");
        }
        synchronized (store) {
            List<JSONObject> marks = store.table("footmarks");
            marks.add(new JSONObject().put("id", String.valueOf(nextId(marks, 9001)))
                    .put("userId", user.optString("userId")).put("userName", user.optString("userName"))
                    .put("content", request.param("content")).put("address", request.param("address"))
                    .put("area", request.param("area")).put("city", request.param("city"))
                    .put("region", request.param("region")).put("clientType", request.param("clientType"))
                    .put("type", "1".equals(request.param("type")) ? "1" : "0")
                    .put("lat", lat).put("lon", lon).put("time", System.currentTimeMillis()));
        }
        return ok("签到成功");
    }

    // ---- helpers ----

    private static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("code", 200).put("message", message).put("content", "");
    }

    /** An answer refusing the write, or null when the row exists and belongs to the user. */
    private static JSONObject refuse(JSONObject user, JSONObject row, String missing) throws Exception {
        if (user == null) {
            return new JSONObject().put("code", 403).put("message", "请先登录").put("content", "");
        }
        if (row == null) {
            return new JSONObject().put("code", 404).put("message", missing).put("content", "");
        }
        if (!user.optString("userId").equals(row.optString("userId"))) {
            return new JSONObject().put("code", 403).put("message", "没有权限").put("content", "");
        }
        return null;
    }

    private static JSONObject find(Store store, String table, String id) {
        synchronized (store) {
            for (JSONObject row : store.table(table)) {
                if (row.optString("id").equals(id)) {
                    return row;
                }
            }
        }
        return null;
    }

    /** An album's photos, newest first. */
    private static List<JSONObject> photosOf(Store store, String albumId) {
        List<JSONObject> photos = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject photo : store.table("photos")) {
                if (albumId.equals(photo.optString("albumId"))) {
                    photos.add(photo);
                }
            }
        }
        Collections.sort(photos, NEWEST_FIRST);
        return photos;
    }

    /** A shipped photo names its picture by url; an uploaded one is served from photos/. */
    private static String photoUrl(JSONObject photo) {
        String url = photo.optString("url");
        return url.isEmpty() ? PHOTO_URL + photo.optString("id") + ".jpg" : url;
    }

    private static void save(Store store, String name, byte[] data) throws IOException {
        File dir = new File(store.dataDir(), "photos");
        dir.mkdirs();
        Files.write(new File(dir, name + ".jpg").toPath(), data);
    }

    /** pageNo from 1, pageSize (default 20; any size up to Integer.MAX_VALUE). */
    private static List<JSONObject> page(List<JSONObject> rows, Request request) {
        int size = Math.max(1, request.intParam("pageSize", 20));
        int pageNo = Math.max(1, request.intParam("pageNo", 1));
        long from = (long) (pageNo - 1) * size;
        if (from >= rows.size()) {
            return new ArrayList<JSONObject>();
        }
        return rows.subList((int) from, (int) Math.min(rows.size(), from + size));
    }

    private static long nextId(List<JSONObject> rows, long first) {
        long next = first;
        for (JSONObject row : rows) {
            try {
                next = Math.max(next, Long.parseLong(row.optString("id")) + 1);
            } catch (NumberFormatException e) {
                // not a numeric id
            }
        }
        return next;
    }

    private static final Comparator<JSONObject> NEWEST_FIRST = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            int byTime = Long.compare(b.optLong("createTime"), a.optLong("createTime"));
            return byTime != 0 ? byTime : Long.compare(b.optLong("id"), a.optLong("id"));
        }
    };

    private static final Comparator<JSONObject> NEWEST_FIRST_BY_TIME = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            int byTime = Long.compare(b.optLong("time"), a.optLong("time"));
            return byTime != 0 ? byTime : Long.compare(b.optLong("id"), a.optLong("id"));
        }
    };
}
