/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The cloud disk (vdiskapi/vdisk/control/*.do: the user's files and folders in table disk_files, file
 * bodies base64 in "data"; a root folder with parentId 0 per user), the disk's size, and the offline
 * channel packages (cloudnews/zipDownload/CHANNEL.zip: index.html {list:[news rows]} and NEWSID.html).
 * Also the widgets' feed (cloudnews/URL/ or feed/URL/index_vThirdBanner.html) and the crash-log upload (uploadMobileLogFile.xhtm). Disk answers: a file list as a JSON array (homeapi.do), {code, message[, name, createTime]} otherwise;
 * {"code":10} for an unknown tk (the app then signs in again).
 */
final class DiskEndpoints {
    static final String BASE = "/vdiskapi/vdisk/control/";
    /** Bytes a user's disk holds. */
    static final long QUOTA = 100L * 1024 * 1024;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private DiskEndpoints() {
    }

    static void install(Routes routes, final Store store) {
        routes.add(BASE + "homeapi.do", request -> {
            String owner = owner(store, request);
            if (owner == null) {
                return relogin();
            }
            JSONArray list = new JSONArray();
            synchronized (store) {
                root(store, owner);
                for (JSONObject row : store.table("disk_files")) {
                    if (owner.equals(row.optString("ownerId"))) {
                        list.put(listed(row));
                    }
                }
            }
            return Response.json(list);
        });
        routes.add(BASE + "folderCreate.do", request -> {
            String owner = owner(store, request);
            if (owner == null) {
                return relogin();
            }
            String name = request.param("fileName").trim();
            synchronized (store) {
                JSONObject parent = find(store, owner, request.param("parentId"));
                if (parent == null || !"0".equals(parent.optString("type"))) {
                    return message("0", "目标文件夹不存在");
                }
                if (name.length() == 0 || child(store, owner, parent.optString("id"), name) != null) {
                    return message("0", "文件夹已存在");
                }
                JSONObject row = add(store, owner, "0", parent.optString("id"), name, "", null);
                return Response.json(new JSONObject().put("code", "1").put("message", row.optString("id"))
                        .put("name", name).put("createTime", row.optString("createTime")));
            }
        });
        routes.add(BASE + "fileEdit.do", request -> {
            String owner = owner(store, request);
            if (owner == null) {
                return relogin();
            }
            String name = request.param("fileName").trim();
            synchronized (store) {
                JSONObject row = find(store, owner, request.param("fid"));
                if (row == null || name.length() == 0) {
                    return message("0", "文件不存在");
                }
                row.put("fileName", name);
                return message("1", "修改成功");
            }
        });
        routes.add(BASE + "fileMove.do", request -> {
            String owner = owner(store, request);
            if (owner == null) {
                return relogin();
            }
            synchronized (store) {
                JSONObject row = find(store, owner, request.param("folderid"));
                JSONObject target = find(store, owner, request.param("parentIdForMove"));
                if (row == null || target == null || !"0".equals(target.optString("type"))
                        || "0".equals(row.optString("parentId")) || within(store, owner, target, row)) {
                    return message("0", "无法移动到该文件夹");
                }
                row.put("parentId", target.optString("id"));
                return message("1", "移动成功");
            }
        });
        routes.add(BASE + "fileDelete.do", request -> {
            String owner = owner(store, request);
            if (owner == null) {
                return relogin();
            }
            synchronized (store) {
                JSONObject row = find(store, owner, request.param("fid"));
                if (row == null || "0".equals(row.optString("parentId"))) {
                    return message("0", "文件不存在");
                }
                delete(store, owner, row);
                return message("1", "删除成功");
            }
        });
        Handler download = request -> {
            String owner = owner(store, request);
            if (owner == null) {
                return relogin();
            }
            byte[] data;
            synchronized (store) {
                JSONObject row = find(store, owner, request.param("fid"));
                if (row == null || "0".equals(row.optString("type"))) {
                    return Response.notFound();
                }
                data = Base64.getDecoder().decode(row.optString("data"));
            }
            // Range: bytes=N- (a resumed download) answers the rest from N.
            String range = request.header("Range");
            if (range.startsWith("bytes=") && range.endsWith("-")) {
                int from = Math.min(data.length, Integer.parseInt(range.substring(6, range.length() - 1)));
                byte[] rest = new byte[data.length - from];
                System.arraycopy(data, from, rest, 0, rest.length);
                return new Response(206, "application/octet-stream", rest);
            }
            return new Response(200, "application/octet-stream", data);
        };
        routes.add(BASE + "download.do", download);
        routes.add(BASE + "view.do", download);
        routes.add(BASE + "filemobilecheck.do", request -> {
            String owner = owner(store, request);
            if (owner == null) {
                return relogin();
            }
            // "0": the server lacks a file with this MD5, so the body has to come too.
            synchronized (store) {
                return message(byMd5(store, request.param("fileMD5")) == null ? "0" : "1", "");
            }
        });
        routes.add(BASE + "fileMd5Operator.do", request -> {
            String owner = owner(store, request);
            if (owner == null) {
                return relogin();
            }
            String name = request.param("uploadFileName");
            synchronized (store) {
                JSONObject parent = find(store, owner, request.param("VD2C393F90A6871M9K5"));
                if (parent == null || !"0".equals(parent.optString("type")) || name.length() == 0) {
                    return message("0", "目标文件夹不存在");
                }
                byte[] data = Multipart.data(Multipart.parse(request), "uploaded_file");
                if (data == null) {
                    JSONObject same = byMd5(store, request.param("fileMD5"));
                    if (same == null) {
                        return message("0", "文件内容缺失");
                    }
                    data = Base64.getDecoder().decode(same.optString("data"));
                }
                if (used(store, owner) + data.length > QUOTA) {
                    return message("0", "网盘空间不足");
                }
                JSONObject old = child(store, owner, parent.optString("id"), name);
                if (old != null) {
                    delete(store, owner, old);
                }
                int dot = name.lastIndexOf('.');
                JSONObject row = add(store, owner, "1", parent.optString("id"), name,
                        dot < 0 ? "" : name.substring(dot + 1).toLowerCase(), data);
                return Response.json(new JSONObject().put("code", "1").put("message", row.optString("id"))
                        .put("name", name).put("createTime", row.optString("createTime")));
            }
        });
        routes.add(BASE + "userDiskInfo.do", request -> {
            String owner = owner(store, request);
            if (owner == null) {
                return relogin();
            }
            synchronized (store) {
                long used = used(store, owner);
                int files = 0;
                for (JSONObject row : store.table("disk_files")) {
                    if (owner.equals(row.optString("ownerId")) && !"0".equals(row.optString("type"))) {
                        files++;
                    }
                }
                // pSpace is the space left; the app shows left/(left + used).
                return Response.json(new JSONObject().put("code", 0).put("pSpace", String.valueOf(QUOTA - used))
                        .put("usedPSpace", String.valueOf(used)).put("fCount", String.valueOf(files))
                        .put("tCount", String.valueOf(files)));
            }
        });
        // The home-screen widgets' headlines: a channel's feed under its url (e.g. /wyxh/), first page.
        for (final JSONObject section : store.sections()) {
            if (section.optString("url").startsWith("/")) {
                Handler headlines = request -> Response.json(NewsEndpoints.feedOf(store, section, request));
                routes.add("/cloudnews" + section.optString("url") + "index_vThirdBanner.html", headlines);
                routes.add("/feed" + section.optString("url") + "index_vThirdBanner.html", headlines);
            }
        }
        // Crash logs uploaded at the app's start (multipart part uploadFile), kept in table crash_logs.
        routes.add("/cloudapi/front/delegate/uploadMobileLogFile.xhtm", request -> {
            byte[] log = Multipart.data(Multipart.parse(request), "uploadFile");
            if (log == null) {
                return message("1", "no file");
            }
            synchronized (store) {
                store.table("crash_logs").add(new JSONObject().put("log", new String(log, UTF_8))
                        .put("userAgent", request.header("User-Agent")));
            }
            return message("0", "ok");
        });
        routes.addPrefix("/cloudnews/zipDownload/", request -> {
            String name = request.path().substring("/cloudnews/zipDownload/".length());
            if (!name.matches("\\d+\\.zip")) {
                return Response.notFound();
            }
            String channel = name.substring(0, name.length() - 4);
            if (store.section(channel) == null) {
                return Response.notFound();
            }
            return new Response(200, "application/zip", offlinePackage(store.news(channel, false)));
        });
    }

    /** The zip of a channel: index.html with {list:[...]}, and one NEWSID.html page per item. */
    static byte[] offlinePackage(List<JSONObject> items) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        JSONArray list = new JSONArray();
        for (JSONObject item : items) {
            list.put(item);
            zip.putNextEntry(new ZipEntry(item.optString("id") + ".html"));
            zip.write(("<html><head><meta charset=\"utf-8\"><title>" + item.optString("title")
                    + "</title></head><body><h1>" + item.optString("title") + "</h1><p>" + item.optString("time")
                    + " " + item.optString("origin") + "</p><p>" + item.optString("abstract")
                    + "</p></body></html>").getBytes(UTF_8));
            zip.closeEntry();
        }
        zip.putNextEntry(new ZipEntry("index.html"));
        zip.write(new JSONObject().put("list", list).toString().getBytes(UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static String owner(Store store, Request request) {
        JSONObject user = store.userByToken(request.param("tk"));
        return user == null ? null : user.optString("userId");
    }

    private static Response relogin() throws JSONException {
        return Response.json(new JSONObject().put("code", 10));
    }

    private static Response message(String code, String message) throws JSONException {
        return Response.json(new JSONObject().put("code", code).put("message", message));
    }

    /** The row as homeapi.do lists it (without the owner and the body). */
    private static JSONObject listed(JSONObject row) throws JSONException {
        JSONObject out = new JSONObject(row.toString());
        out.remove("ownerId");
        out.remove("data");
        out.remove("md5");
        return out;
    }

    /** The user's root folder (parentId 0), made on first use. */
    private static JSONObject root(Store store, String owner) throws Exception {
        for (JSONObject row : store.table("disk_files")) {
            if (owner.equals(row.optString("ownerId")) && "0".equals(row.optString("parentId"))) {
                return row;
            }
        }
        return add(store, owner, "0", "0", "我的网盘", "", null);
    }

    private static JSONObject find(Store store, String owner, String id) {
        for (JSONObject row : store.table("disk_files")) {
            if (owner.equals(row.optString("ownerId")) && row.optString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject child(Store store, String owner, String parentId, String name) {
        for (JSONObject row : store.table("disk_files")) {
            if (owner.equals(row.optString("ownerId")) && parentId.equals(row.optString("parentId"))
                    && name.equals(row.optString("fileName"))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject byMd5(Store store, String md5) {
        for (JSONObject row : store.table("disk_files")) {
            if (md5.length() > 0 && md5.equalsIgnoreCase(row.optString("md5"))) {
                return row;
            }
        }
        return null;
    }

    /** True when target is row itself or lies inside it. */
    private static boolean within(Store store, String owner, JSONObject target, JSONObject row) {
        for (JSONObject at = target; at != null; at = find(store, owner, at.optString("parentId"))) {
            if (at.optString("id").equals(row.optString("id"))) {
                return true;
            }
        }
        return false;
    }

    private static void delete(Store store, String owner, JSONObject row) {
        for (JSONObject child : new ArrayList<JSONObject>(store.table("disk_files"))) {
            if (owner.equals(child.optString("ownerId")) && row.optString("id").equals(child.optString("parentId"))) {
                delete(store, owner, child);
            }
        }
        store.table("disk_files").remove(row);
    }

    private static long used(Store store, String owner) {
        long used = 0;
        for (JSONObject row : store.table("disk_files")) {
            if (owner.equals(row.optString("ownerId")) && !"0".equals(row.optString("type"))) {
                used += row.optLong("fileSize");
            }
        }
        return used;
    }

    private static JSONObject add(Store store, String owner, String type, String parentId, String name,
                                  String ext, byte[] data) throws Exception {
        int id = 5000;
        for (JSONObject row : store.table("disk_files")) {
            id = Math.max(id, row.optInt("id"));
        }
        JSONObject row = new JSONObject();
        row.put("id", String.valueOf(id + 1));
        row.put("ownerId", owner);
        row.put("type", type);
        row.put("parentId", parentId);
        row.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        row.put("publicUrl", "");
        row.put("fileType", ext);
        row.put("fileSize", String.valueOf(data == null ? 0 : data.length));
        row.put("fileName", name);
        row.put("accessPsw", "");
        row.put("storeFile", "");
        if (data != null) {
            row.put("data", Base64.getEncoder().encodeToString(data));
            row.put("md5", md5(data));
        }
        store.table("disk_files").add(row);
        return row;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
