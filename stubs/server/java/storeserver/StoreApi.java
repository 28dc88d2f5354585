// Replacement of the store's backend: answers every api.php cmd, computed from the data file (store.json) and the request.
package storeserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The store's data and the answer of each cmd. Callers hold the server's lock, so state changes are serial. */
final class StoreApi {

    /** store.json as Gson reads it; file fields are paths relative to files/. */
    static final class Data {
        int pageSize = 3;
        List<Group> categories = new ArrayList<>();
        List<Group> topics = new ArrayList<>();
        List<App> apps = new ArrayList<>();
        SelfUpdate selfUpdate;
        List<Frame> frames = new ArrayList<>();
        List<String> whiteList = new ArrayList<>();
    }

    /** A category (categId) or a topic (topicId, with its apps' package names). */
    static final class Group {
        String categId, topicId, name, pic, desc;
        List<String> apps = new ArrayList<>();
    }

    static final class App {
        String pkgName, appName, category, icon, apk, versionName, desc, newVersionDesc, updateTime;
        long dlCounts;
        int versionCode, soaring;
        boolean featured;
        List<String> pics = new ArrayList<>();
        List<Teach> teach = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }

    static final class Teach {
        String text, img;
    }

    static final class Comment {
        String uid, commentDesc, appVersionName;
        int state, appVersionCode;
        float rate;
        long time;
    }

    static final class SelfUpdate {
        String newVersionName, apk, desc;
        int newVersionCode;
        boolean isForceUpdate;
    }

    static final class Frame {
        int zipVersion, minSdk, maxSdk;
        String zip;
        List<String> cpuAbis = new ArrayList<>();
    }

    private final Data data;
    /** relative path under files/ -> {size, md5}, computed at start. */
    private final Map<String, String[]> files = new HashMap<>();

    StoreApi(File storeJson, File filesDir) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(storeJson.toPath()), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, Data.class);
        }
        try (Stream<Path> walk = Files.walk(filesDir.toPath())) {
            for (Path p : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
                byte[] bytes = Files.readAllBytes(p);
                String rel = filesDir.toPath().relativize(p).toString().replace(File.separatorChar, '/');
                files.put(rel, new String[]{String.valueOf(bytes.length), md5(bytes)});
            }
        }
        List<String> named = new ArrayList<>();
        for (App a : data.apps) {
            named.addAll(Arrays.asList(a.icon, a.apk));
            named.addAll(a.pics);
            for (Teach t : a.teach) {
                if (t.img != null && !t.img.isEmpty()) named.add(t.img);
            }
        }
        for (Group g : data.categories) named.add(g.pic);
        for (Group g : data.topics) named.add(g.pic);
        for (Frame f : data.frames) named.add(f.zip);
        if (data.selfUpdate != null) named.add(data.selfUpdate.apk);
        for (String n : named) {
            if (!files.containsKey(n)) throw new IllegalStateException(storeJson + " names a missing file: files/" + n);
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject result(boolean success, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        return o;
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static int intParam(Map<String, List<String>> q, String key, int dflt) {
        String v = first(q, key);
        try {
            return v == null ? dflt : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    /** Answers one cmd; filesBase is the URL prefix of files/ (e.g. http://store.example/files/). */
    JsonObject answer(String cmd, Map<String, List<String>> q, String filesBase) {
        String uid = first(q, "uid");
        int page = intParam(q, "page", 0);
        Function<App, JsonObject> app = a -> appJson(a, filesBase);
        List<App> apps = new ArrayList<>(data.apps);
        switch (cmd == null ? "" : cmd) {
            case "main": return main(page, filesBase);
            case "newApp":
                apps.sort(Comparator.comparing((App a) -> a.updateTime).reversed());
                return page("appList", apps, page, app);
            case "hotList": return page("appList", byDownloads(), page, app);
            case "goodComment":
                apps.sort(Comparator.comparingDouble((App a) -> averageRate(a))
                        .thenComparingInt(a -> approved(a).size()).reversed());
                return page("appList", apps, page, app);
            case "soaring":
                apps.sort(Comparator.comparingInt((App a) -> a.soaring).reversed());
                return page("appList", apps, page, app);
            case "search": return search(first(q, "keyword"), page, app);
            case "cateDetail":
                apps.removeIf(a -> a.category == null || !a.category.equals(first(q, "categId")));
                return page("appList", apps, page, app);
            case "topicDetail": return page("appList", topicApps(first(q, "topicId")), page, app);
            case "category": return page("categoryList", data.categories, page, g -> groupJson(g, "categId", g.categId, filesBase));
            case "topic": return page("topicList", data.topics, page, g -> groupJson(g, "topicId", g.topicId, filesBase));
            case "appDetail": return appDetail(find(first(q, "pkgName")), uid, filesBase);
            case "teachApp": return teach(find(first(q, "pkgName")), filesBase);
            case "appComment": return comments(find(first(q, "pkgName")), uid, page);
            case "commentApp": return comment(find(first(q, "pkgName")), uid, q);
            case "appUpdate": return appUpdate(intParam(q, "versionCode", Integer.MIN_VALUE), filesBase);
            case "frame": return frame(first(q, "cpuAbi"), sdkOf(first(q, "osVersion")), filesBase);
            case "whiteList": {
                JsonObject o = result(true, "ok");
                o.add("whiteList", strings(data.whiteList, s -> s));
                return o;
            }
            case "modulUpdate": return moduleUpdate(q.get("packages"), app);
            default: return result(false, "unknown cmd");
        }
    }

    /** Pages are 0-based; totalPage = number of pages; a page past the end is success with []; no items at all is failure. */
    private <T> JsonObject page(String key, List<T> items, int page, Function<T, JsonObject> f) {
        if (items.isEmpty()) return result(false, "no data");
        if (page < 0) return result(false, "bad page");
        int size = Math.max(1, data.pageSize);
        JsonArray arr = new JsonArray();
        for (long i = (long) page * size; i < Math.min(items.size(), (long) (page + 1) * size); i++) {
            arr.add(f.apply(items.get((int) i)));
        }
        JsonObject o = result(true, "ok");
        o.addProperty("totalPage", (items.size() + size - 1) / size);
        o.add(key, arr);
        return o;
    }

    private JsonObject main(int page, String filesBase) {
        List<App> featured = new ArrayList<>(data.apps);
        featured.removeIf(a -> !a.featured);
        JsonObject o = page("competitiveList", featured, page, a -> appJson(a, filesBase));
        if (!o.get("success").getAsBoolean()) return o;
        boolean firstPage = page == 0;
        o.add("topicList", strings(firstPage ? data.topics : Collections.<Group>emptyList(),
                g -> groupJson(g, "topicId", g.topicId, filesBase)));
        o.add("hotList", strings(firstPage ? byDownloads() : Collections.<App>emptyList(), a -> appJson(a, filesBase)));
        o.add("categoryList", strings(firstPage ? data.categories : Collections.<Group>emptyList(),
                g -> groupJson(g, "categId", g.categId, filesBase)));
        return o;
    }

    private static <T> JsonArray strings(List<T> items, Function<T, Object> f) {
        JsonArray arr = new JsonArray();
        for (T t : items) {
            Object v = f.apply(t);
            if (v instanceof JsonObject) arr.add((JsonObject) v);
            else arr.add(String.valueOf(v));
        }
        return arr;
    }

    private List<App> byDownloads() {
        List<App> apps = new ArrayList<>(data.apps);
        apps.sort(Comparator.comparingLong((App a) -> a.dlCounts).reversed());
        return apps;
    }

    private JsonObject search(String keyword, int page, Function<App, JsonObject> app) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase();
        if (k.isEmpty()) return result(false, "no keyword");
        List<App> hits = new ArrayList<>();
        for (App a : data.apps) {
            for (String s : new String[]{a.appName, a.pkgName, a.desc}) {
                if (s != null && s.toLowerCase().contains(k)) {
                    hits.add(a);
                    break;
                }
            }
        }
        return page("appList", hits, page, app);
    }

    private List<App> topicApps(String topicId) {
        List<App> apps = new ArrayList<>();
        for (Group t : data.topics) {
            if (t.topicId != null && t.topicId.equals(topicId)) {
                for (String pkg : t.apps) {
                    App a = find(pkg);
                    if (a != null) apps.add(a);
                }
            }
        }
        return apps;
    }

    /** The latest (highest versionCode) catalog entry of a package, or null. */
    private App find(String pkgName) {
        App best = null;
        for (App a : data.apps) {
            if (a.pkgName.equals(pkgName) && (best == null || a.versionCode > best.versionCode)) best = a;
        }
        return best;
    }

    private static List<Comment> approved(App a) {
        List<Comment> list = new ArrayList<>(a.comments);
        list.removeIf(c -> c.state != 0);
        return list;
    }

    private static float averageRate(App a) {
        List<Comment> ok = approved(a);
        float sum = 0;
        for (Comment c : ok) sum += c.rate;
        return ok.isEmpty() ? 0f : Math.round(sum * 10f / ok.size()) / 10f;
    }

    private JsonObject appJson(App a, String filesBase) {
        JsonObject o = new JsonObject();
        o.addProperty("pkgName", a.pkgName);
        o.addProperty("appName", a.appName);
        o.addProperty("dlCounts", String.valueOf(a.dlCounts));
        o.addProperty("iconUrl", filesBase + a.icon);
        o.addProperty("desc", a.desc == null ? "" : a.desc);
        o.addProperty("dlUrl", filesBase + a.apk);
        o.addProperty("size", Long.parseLong(files.get(a.apk)[0]));
        o.addProperty("appMd5", files.get(a.apk)[1]);
        o.addProperty("versionName", a.versionName);
        o.addProperty("versionCode", a.versionCode);
        o.addProperty("newVersionDesc", a.newVersionDesc);
        return o;
    }

    private static JsonObject groupJson(Group g, String idKey, String id, String filesBase) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, id);
        o.addProperty("name", g.name);
        o.addProperty("picUrl", filesBase + g.pic);
        o.addProperty("desc", g.desc);
        return o;
    }

    private JsonObject appDetail(App a, String uid, String filesBase) {
        if (a == null) return result(false, "no such app");
        JsonObject d = appJson(a, filesBase);
        d.add("picUrls", strings(a.pics, p -> filesBase + p));
        d.addProperty("teachUrl", !a.teach.isEmpty());
        d.addProperty("updateTime", a.updateTime);
        Comment own = null;
        for (Comment c : a.comments) {
            if (uid != null && uid.equals(c.uid) && (own == null || c.time >= own.time)) own = c;
        }
        d.addProperty("state", own == null ? -1 : own.state);
        d.addProperty("averageRate", averageRate(a));
        d.addProperty("commentNum", String.valueOf(approved(a).size()));
        JsonObject o = result(true, "ok");
        o.add("appDetail", d);
        return o;
    }

    private static JsonObject teach(App a, String filesBase) {
        if (a == null || a.teach.isEmpty()) return result(false, "no tutorial");
        JsonObject o = result(true, "ok");
        o.add("teachList", strings(a.teach, t -> {
            JsonObject j = new JsonObject();
            j.addProperty("teachText", t.text == null ? "" : t.text);
            j.addProperty("teachImgUrl", t.img == null || t.img.isEmpty() ? "" : filesBase + t.img);
            return j;
        }));
        return o;
    }

    /** Approved comments plus the requesting uid's own (any state), newest first. */
    private JsonObject comments(App a, String uid, int page) {
        if (a == null) return result(false, "no such app");
        List<Comment> list = new ArrayList<>(a.comments);
        list.removeIf(c -> c.state != 0 && (uid == null || !uid.equals(c.uid)));
        list.sort(Comparator.comparingLong((Comment c) -> c.time).reversed());
        return page("appCommentList", list, page, c -> {
            JsonObject j = new JsonObject();
            j.addProperty("state", c.state);
            j.addProperty("rate", c.rate);
            j.addProperty("commentDesc", c.commentDesc);
            j.addProperty("time", c.time);
            j.addProperty("appVersionCode", c.appVersionCode);
            j.addProperty("appVersionName", c.appVersionName);
            return j;
        });
    }

    /** Stores a pending comment; one pending or approved comment per uid and package. */
    private static JsonObject comment(App a, String uid, Map<String, List<String>> q) {
        if (a == null) return result(false, "no such app");
        if (uid == null || uid.isEmpty()) return result(false, "no uid");
        for (Comment c : a.comments) {
            if (uid.equals(c.uid) && (c.state == 0 || c.state == 1)) return result(false, "already commented");
        }
        int rate = intParam(q, "rate", 0);
        if (rate < 1 || rate > 5) return result(false, "bad rate");
        Comment c = new Comment();
        c.uid = uid;
        c.state = 1;
        c.rate = rate;
        c.commentDesc = first(q, "commentDesc") == null ? "" : first(q, "commentDesc");
        c.appVersionCode = Math.max(0, intParam(q, "appVersionCode", 0));
        c.appVersionName = first(q, "appVersionName");
        c.time = System.currentTimeMillis() / 1000;
        a.comments.add(c);
        return result(true, "pending review");
    }

    private JsonObject appUpdate(int installed, String filesBase) {
        SelfUpdate u = data.selfUpdate;
        if (u == null || installed == Integer.MIN_VALUE || installed >= u.newVersionCode) return result(false, "latest");
        JsonObject n = new JsonObject();
        n.addProperty("newVersionName", u.newVersionName);
        n.addProperty("newVersionCode", u.newVersionCode);
        n.addProperty("dlUrl", filesBase + u.apk);
        n.addProperty("desc", u.desc == null ? "" : u.desc);
        n.addProperty("size", Long.parseLong(files.get(u.apk)[0]));
        n.addProperty("isForceUpdate", u.isForceUpdate);
        JsonObject o = result(true, "ok");
        o.add("appUpdate", n);
        return o;
    }

    /** Android release ("7.1.2", "15") -> API level, -1 if unknown. */
    static int sdkOf(String release) {
        String[] p = release == null ? new String[0] : release.trim().split("\\.");
        try {
            int major = Integer.parseInt(p[0]);
            int minor = p.length > 1 ? Integer.parseInt(p[1].replaceAll("\\D.*", "")) : 0;
            switch (major) {
                case 4: return minor == 0 ? 14 : 15 + minor;
                case 5: return 21 + minor;
                case 6: return 23;
                case 7: return 24 + minor;
                case 8: return 26 + minor;
                case 9: return 28;
                default: return major >= 13 ? major + 20 : major >= 10 ? major + 19 : -1;
            }
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private JsonObject frame(String cpuAbi, int sdk, String filesBase) {
        for (Frame f : data.frames) {
            if (f.cpuAbis.contains(cpuAbi) && sdk >= f.minSdk && sdk <= f.maxSdk) {
                JsonObject j = new JsonObject();
                j.addProperty("zipVersion", f.zipVersion);
                j.addProperty("frameMd5", files.get(f.zip)[1]);
                j.addProperty("frameDlUrl", filesBase + f.zip);
                JsonObject o = result(true, "ok");
                o.add("frame", j);
                return o;
            }
        }
        return result(false, "no framework for this device");
    }

    /** The latest catalog entry of each requested known package (repeated or comma-separated `packages`). */
    private JsonObject moduleUpdate(List<String> packages, Function<App, JsonObject> app) {
        Set<String> asked = new LinkedHashSet<>();
        for (String v : packages == null ? Collections.<String>emptyList() : packages) {
            for (String p : v.split(",")) asked.add(p.trim());
        }
        JsonArray arr = new JsonArray();
        for (String p : asked) {
            App a = find(p);
            if (a != null) arr.add(app.apply(a));
        }
        JsonObject o = result(true, "ok");
        o.add("updateList", arr);
        return o;
    }
}
