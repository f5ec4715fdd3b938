/*
 * Stand-in for the light gateway behind LightRequestHelper (HTTP, JSON bodies): deploygw's app
 * version check, ampgw's mini-program lookups, offlinegw's offline-pack list and one domain's
 * pack, and the files themselves under /files/. Listens on this machine at the settings file's
 * light_gateway_url. Every answer is computed from its data folder (stubs/lightgateway):
 *   app/<version>.apk, with app/<version>.properties: upgradeMode, versionDesc, notifyDay, and
 *     forceBelow (an app older than that is told upgradeMode 3);
 *   mp/<mpKey>-<version>.zip, whose manifest.json holds mpInfo (showName, icon, introduction,
 *     authUsers: the users allowed to preview it);
 *   h5/<h5AppId>-<version>.zip, whose manifest.json holds update_strategy, jsapi_permission and
 *     network ("wifi" for Wi-Fi only; absent: "wifi,wwan"), source_url, failbackUrl (absent: "");
 *   config/<pkgType>-<version>.zip, whose manifest.json holds update_strategy, strategy and network.
 */
package com.wellebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipFile;

public final class StandInLightGateway implements HttpHandler {
    static final String DATA_FOLDER = "stubs/lightgateway";

    private final File data = new File(DATA_FOLDER);
    private final String base;

    private StandInLightGateway(String base) {
        this.base = base;
    }

    /** Starts the gateway at light_gateway_url; when another run serves there already, that one answers. */
    public static void start() throws IOException {
        String base = StandInServers.settings().getProperty("light_gateway_url");
        StandInServers.serveHttp("StandInLightGateway", "127.0.0.1", URI.create(base).getPort(), new StandInLightGateway(base));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                File file = new File(data, path.substring("/files/".length()));
                if (file.isFile() && file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator)) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, error(404, "no file " + path).toString().getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            JSONObject params = params(exchange);
            JSONObject answer;
            if (path.equals("/deploygw/version/getFunctionVersion")) {
                answer = appVersion(params.optString("appVersion"));
            } else if (path.equals("/ampgw/ampinfo/getAppAmpVersionByEnkey")) {
                answer = miniProgram(params.optString("mpKey"), "", null);
            } else if (path.equals("/ampgw/miniprogram/getVersionDetailByEnKey")) {
                answer = miniProgram(params.optString("mpKey"), params.optString("versionNum"), params.optString("userId"));
            } else if (path.equals("/offlinegw/offline/getOfflinePackList")) {
                answer = packList();
            } else if (path.equals("/offlinegw/offline/getOfflinePackByDomain")) {
                answer = domainPack(params.optString("virtualDomain"));
            } else {
                answer = error(404, "no service " + path);
            }
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, error(400, e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON body of a POST, or the query of a GET. */
    private static JSONObject params(HttpExchange exchange) throws IOException, JSONException {
        String query = exchange.getRequestURI().getRawQuery();
        JSONObject params = new JSONObject();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, len);
        }
        return body.size() == 0 ? params : new JSONObject(body.toString("UTF-8"));
    }

    private JSONObject appVersion(String appVersion) throws IOException, JSONException {
        if (appVersion.isEmpty()) {
            return error(-1, "appVersion is required");
        }
        String newest = newest(new File(data, "app"), "", ".apk").firstKey();
        Properties release = QuoteTradeServer.load(new File(data, "app/" + newest + ".properties").getPath());
        JSONObject info = new JSONObject()
                .put("curVersion", newest)
                .put("upgradeMode", compare(appVersion, release.getProperty("forceBelow", "0")) < 0
                        ? 3 : Integer.parseInt(release.getProperty("upgradeMode")))
                .put("url", base + "/files/app/" + newest + ".apk")
                .put("sourceUrl", base + "/files/app/" + newest + ".apk")
                .put("versionDesc", release.getProperty("versionDesc"))
                .put("notifyDay", Integer.parseInt(release.getProperty("notifyDay", "0")));
        return ok(info);
    }

    /** A mini program's newest (or the named) version; authStatus 1 when userId may preview it, else 2. */
    private JSONObject miniProgram(String mpKey, String versionNum, String userId) throws IOException, JSONException {
        TreeMap<String, File> versions = newest(new File(data, "mp"), mpKey + "-", ".zip");
        File zip = versionNum.isEmpty() ? versions.get(versions.isEmpty() ? "" : versions.firstKey()) : versions.get(versionNum);
        if (zip == null) {
            return error(-1, "no mini program " + mpKey + " " + versionNum);
        }
        JSONObject info = manifest(zip).getJSONObject("mpInfo")
                .put("mpKey", mpKey)
                .put("version", version(zip))
                .put("url", base + "/files/mp/" + zip.getName())
                .put("fileSize", zip.length());
        if (userId != null) {
            JSONArray users = info.optJSONArray("authUsers");
            info.put("authStatus", users != null && users.toString().contains("\"" + userId + "\"") ? 1 : 2);
        }
        return ok(info);
    }

    /** The newest version of each H5 pack (type 1) and each config pack (type 2). */
    private JSONObject packList() throws IOException, JSONException {
        JSONArray list = new JSONArray();
        for (String folder : new String[]{"h5", "config"}) {
            TreeMap<String, File> newestByKey = new TreeMap<>();
            for (File zip : new File(data, folder).listFiles((dir, name) -> name.endsWith(".zip"))) {
                File kept = newestByKey.get(key(zip));
                if (kept == null || compare(version(zip), version(kept)) > 0) {
                    newestByKey.put(key(zip), zip);
                }
            }
            for (File zip : newestByKey.values()) {
                list.put(pack(folder, zip));
            }
        }
        return ok(list);
    }

    /** The pack of a virtual domain <h5AppId>.vhost.light.com, under its h5AppId; none when it has none. */
    private JSONObject domainPack(String domain) throws IOException, JSONException {
        String h5AppId = domain.contains(".") ? domain.substring(0, domain.indexOf('.')) : domain;
        TreeMap<String, File> versions = newest(new File(data, "h5"), h5AppId + "-", ".zip");
        JSONObject packs = new JSONObject();
        if (!versions.isEmpty()) {
            packs.put(h5AppId, pack("h5", versions.firstEntry().getValue()));
        }
        return ok(packs);
    }

    private JSONObject pack(String folder, File zip) throws IOException, JSONException {
        JSONObject manifest = manifest(zip);
        JSONObject pack = new JSONObject()
                .put("version", version(zip))
                .put("url", base + "/files/" + folder + "/" + zip.getName())
                .put("network", manifest.optString("network", "wifi,wwan"))
                .put("update_strategy", manifest.optString("update_strategy", "0"));
        if (folder.equals("config")) {
            return pack.put("type", "2").put("pkgType", key(zip)).put("strategy", manifest.optInt("strategy"));
        }
        return pack.put("type", "1")
                .put("h5AppId", key(zip))
                .put("virtualDomain", key(zip) + ".vhost.light.com")
                .put("source_url", manifest.optString("source_url"))
                .put("failbackUrl", manifest.optString("failbackUrl"))
                .put("jsapi_permission", manifest.optJSONArray("jsapi_permission"));
    }

    /** The files of a folder whose names start with prefix, by version, newest first. */
    private static TreeMap<String, File> newest(File folder, String prefix, String suffix) {
        TreeMap<String, File> files = new TreeMap<>((a, b) -> compare(b, a));
        File[] children = folder.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            String name = children[i].getName();
            if (name.startsWith(prefix) && name.endsWith(suffix)) {
                files.put(suffix.equals(".apk") ? name.substring(0, name.length() - 4) : version(children[i]), children[i]);
            }
        }
        return files;
    }

    private static String key(File zip) {
        return zip.getName().substring(0, zip.getName().indexOf('-'));
    }

    private static String version(File zip) {
        String name = zip.getName();
        return name.substring(name.indexOf('-') + 1, name.length() - ".zip".length());
    }

    private static JSONObject manifest(File zip) throws IOException, JSONException {
        try (ZipFile file = new ZipFile(zip)) {
            return new JSONObject(new String(readAll(file.getInputStream(file.getEntry("manifest.json"))), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /** Dotted versions compared part by part as numbers. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("err_no", 0).put("err_info", "").put("data", data);
    }

    private static JSONObject error(int errNo, String errInfo) {
        try {
            return new JSONObject().put("err_no", errNo).put("err_info", errInfo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
