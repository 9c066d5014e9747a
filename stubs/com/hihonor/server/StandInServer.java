package com.hihonor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the maker's servers (fault-check server, config download server and app store);
 * only the requests this app sends. A small HTTP server on this machine's loopback address that
 * answers from the state it is given: tasks per serial number (/faultcheck/getTask) and per verify
 * code (/faultcheck/getDetectionByCode), config
 * packages with their versions (/idap/getLatestVersion*, served from given files), app versions
 * (/appstore), log zips the log agent posts (/logagent/upload, recorded by name, size and
 * entries), and known faults of app versions (/thirdData/getThirdData). It records every form the
 * app posts, per path, so that they can be read back (also
 * as JSON from GET /standin/records).
 *
 * <p>pointAppAtServer() sets the url_config.* system properties the app reads its server addresses
 * from. startFromProperties() starts it for a run of the program when -Dstandin.server=true.
 */
public final class StandInServer {
    /**
     * Path of the app store method.
     */
    public static final String APP_STORE_PATH = "/appstore";

    private static final String RECORDS_PATH = "/standin/records";

    private static final String FILE_PATH = "/standin/file/";

    private static final String GET_TASK = "/faultcheck/getTask";

    private static final String GET_TASK_BY_CODE = "/faultcheck/getDetectionByCode";

    private static final String FAULT_CHECK = "/faultcheck/";

    private static final String CONFIG_VERSION = "/idap/";

    private static final String LOG_UPLOAD = "/logagent/upload";

    private static final String GET_THIRD_DATA = "/thirdData/getThirdData";

    private static final String NO_TASK_CODE = "100001";

    private static final String PARAM_FAULT_CODE = "100002";

    private static final String MULTIPART = "multipart/form-data";

    private static final String BOUNDARY = "boundary=";

    private static final String CRLF = "\r\n";

    private static StandInServer sStarted;

    private final HttpServer mServer;

    private final Map<String, String> mTasks = new ConcurrentHashMap<>();

    private final Map<String, String> mCodeTasks = new ConcurrentHashMap<>();

    private final Map<String, String[]> mConfigPackages = new ConcurrentHashMap<>();

    private final Map<String, String[]> mApps = new ConcurrentHashMap<>();

    private final Map<String, String[]> mKnownFaults = new ConcurrentHashMap<>();

    private final Map<String, List<Map<String, String>>> mRecords = new LinkedHashMap<>();

    private StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Start a server.
     *
     * @param port the port, 0 for a free one
     * @return the running server
     * @throws IOException when the port can not be bound
     */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    /**
     * For a run of the program: when the system property standin.server is "true", start a server
     * on standin.port (default: a free port), load it from the properties below, point the app at
     * it and print its address. Properties: standin.task.SERIAL=task JSON object;
     * standin.code.CODE=task JSON object; standin.config.FILEID=zip path with
     * standin.config.FILEID.ver=version (file ids: faultTree, HwDetectRepair_Data,
     * lockDetectionConfig); standin.app.PACKAGE=name:version; standin.knownFault.PACKAGE=version:text.
     *
     * @return the server, or null when not asked for
     * @throws IOException when the server can not start or a file can not be read
     */
    public static StandInServer startFromProperties() throws IOException {
        if (!Boolean.getBoolean("standin.server")) {
            return null;
        }
        StandInServer server = start(Integer.getInteger("standin.port", 0));
        for (String name : System.getProperties().stringPropertyNames()) {
            String value = System.getProperty(name);
            if (name.startsWith("standin.task.")) {
                server.putTask(name.substring("standin.task.".length()), value);
            } else if (name.startsWith("standin.code.")) {
                server.putCodeTask(name.substring("standin.code.".length()), value);
            } else if (name.startsWith("standin.config.") && !name.endsWith(".ver")) {
                server.putConfigPackage(name.substring("standin.config.".length()),
                    System.getProperty(name + ".ver", "2"), new File(value));
            } else if (name.startsWith("standin.app.") && value.contains(":")) {
                server.putApp(name.substring("standin.app.".length()), value.substring(0, value.lastIndexOf(':')),
                    value.substring(value.lastIndexOf(':') + 1));
            } else if (name.startsWith("standin.knownFault.") && value.contains(":")) {
                server.putKnownFault(name.substring("standin.knownFault.".length()),
                    value.substring(0, value.indexOf(':')), value.substring(value.indexOf(':') + 1));
            }
        }
        server.pointAppAtServer();
        sStarted = server;
        System.out.println("stand-in server at " + server.getUrl());
        return server;
    }

    /**
     * getStarted
     *
     * @return the server startFromProperties started, or null
     */
    public static StandInServer getStarted() {
        return sStarted;
    }

    /**
     * getUrl
     *
     * @return base address, e.g. http://127.0.0.1:PORT
     */
    public String getUrl() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    /**
     * Set the system properties the app reads its server addresses from to this server.
     */
    public void pointAppAtServer() {
        System.setProperty("url_config.serverUrl", getUrl());
        System.setProperty("url_config.appStoreUrl", getUrl() + APP_STORE_PATH);
    }

    /**
     * Hold a task for a serial number; getTask answers it as data.
     *
     * @param serial serial number
     * @param taskJson the task, a JSON object
     */
    public void putTask(String serial, String taskJson) {
        mTasks.put(serial, taskJson);
    }

    /**
     * Hold a task for a verify code; getDetectionByCode answers it as data.
     *
     * @param code verify code
     * @param taskJson the task, a JSON object
     */
    public void putCodeTask(String code, String taskJson) {
        mCodeTasks.put(code, taskJson);
    }

    /**
     * Hold a config package.
     *
     * @param fileId file id the app asks for
     * @param version its version
     * @param zip the file served
     */
    public void putConfigPackage(String fileId, String version, File zip) {
        mConfigPackages.put(fileId, new String[] {version, zip.getPath()});
    }

    /**
     * Hold the published information of an app.
     *
     * @param packageName package
     * @param name app name
     * @param version version name
     */
    public void putApp(String packageName, String name, String version) {
        mApps.put(packageName, new String[] {name, version});
    }

    /**
     * Hold a known fault of an app version; the third data method names the app when it is asked
     * about that version.
     *
     * @param packageName package
     * @param version version name
     * @param text the fault's text
     */
    public void putKnownFault(String packageName, String version, String text) {
        mKnownFaults.put(packageName, new String[] {version, text});
    }

    /**
     * The forms posted to a path, in order of arrival.
     *
     * @param path request path, e.g. /faultcheck/setDetectionResult
     * @return copies of the posted fields
     */
    public List<Map<String, String>> getRecords(String path) {
        synchronized (mRecords) {
            return new ArrayList<>(mRecords.getOrDefault(path, new ArrayList<>()));
        }
    }

    /**
     * All records as JSON: {path: [fields, ...]}.
     *
     * @return the records
     */
    public String recordsAsJson() {
        synchronized (mRecords) {
            JSONObject json = new JSONObject();
            try {
                for (Map.Entry<String, List<Map<String, String>>> entry : mRecords.entrySet()) {
                    JSONArray list = new JSONArray();
                    for (Map<String, String> fields : entry.getValue()) {
                        list.put(new JSONObject(fields));
                    }
                    json.put(entry.getKey(), list);
                }
            } catch (JSONException e) {
                return "{}";
            }
            return json.toString();
        }
    }

    /**
     * Stop the server.
     */
    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(FILE_PATH)) {
                String[] config = mConfigPackages.get(path.substring(FILE_PATH.length()));
                if (config == null) {
                    reply(exchange, 404, "");
                } else {
                    reply(exchange, 200, Files.readAllBytes(new File(config[1]).toPath()));
                }
                return;
            }
            if (path.equals(RECORDS_PATH)) {
                reply(exchange, 200, recordsAsJson());
                return;
            }
            if (path.equals(LOG_UPLOAD)) {
                reply(exchange, 200, recordLogZip(exchange));
                return;
            }
            Map<String, String> fields = readForm(exchange);
            synchronized (mRecords) {
                mRecords.computeIfAbsent(path, key -> new ArrayList<>()).add(fields);
            }
            if (path.equals(GET_TASK)) {
                reply(exchange, 200, getTask(fields.get("Sn")));
            } else if (path.equals(GET_TASK_BY_CODE)) {
                reply(exchange, 200, getCodeTask(fields.get("verifyCode")));
            } else if (path.startsWith(CONFIG_VERSION)) {
                reply(exchange, 200, getLatestVersion(fields.get("fileId"), fields.get("ver")));
            } else if (path.equals(APP_STORE_PATH)) {
                reply(exchange, 200, getAppInfo(fields.get("packageName")));
            } else if (path.equals(GET_THIRD_DATA)) {
                reply(exchange, 200, getKnownFaults(fields.get("apps")));
            } else if (path.startsWith(FAULT_CHECK)) {
                reply(exchange, 200, new JSONObject().put("status", "Succ").toString());
            } else {
                reply(exchange, 404, "");
            }
        } catch (JSONException e) {
            reply(exchange, 500, "");
        }
    }

    private String recordLogZip(HttpExchange exchange) throws IOException, JSONException {
        byte[] body = readAll(exchange.getRequestBody());
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.add(entry.getName());
            }
        } catch (IOException e) {
            entries.clear();
        }
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("fileName", query == null ? "" : URLDecoder.decode(query.replaceFirst("^fileName=", ""), "UTF-8"));
        fields.put("size", String.valueOf(body.length));
        fields.put("entries", String.join(",", entries));
        synchronized (mRecords) {
            mRecords.computeIfAbsent(LOG_UPLOAD, key -> new ArrayList<>()).add(fields);
        }
        return entries.isEmpty() ? fail(PARAM_FAULT_CODE, "not a log zip")
            : new JSONObject().put("status", "Succ").toString();
    }

    private String getTask(String serial) throws JSONException {
        String task = serial == null ? null : mTasks.get(serial);
        if (task == null) {
            return fail(serial == null ? PARAM_FAULT_CODE : NO_TASK_CODE, "no task for this serial number");
        }
        return new JSONObject().put("status", "Succ").put("data", new JSONObject(task)).toString();
    }

    private String getCodeTask(String code) throws JSONException {
        String task = code == null ? null : mCodeTasks.get(code);
        if (task == null) {
            return fail(code == null ? PARAM_FAULT_CODE : NO_TASK_CODE, "no task for this code");
        }
        return new JSONObject().put("status", "Succ").put("data", new JSONObject(task)).toString();
    }

    private String getLatestVersion(String fileId, String version) throws JSONException {
        String[] config = fileId == null ? null : mConfigPackages.get(fileId);
        JSONObject json = new JSONObject().put("status", "Succ");
        if (config != null && isNewer(config[0], version)) {
            json.put("ver", config[0]).put("downloadUrl", getUrl() + FILE_PATH + fileId);
        } else {
            json.put("ver", version);
        }
        return json.toString();
    }

    private String getAppInfo(String packageName) throws JSONException {
        String[] app = packageName == null ? null : mApps.get(packageName);
        if (app == null) {
            return fail(NO_TASK_CODE, "app not found");
        }
        return new JSONObject().put("status", "Succ")
            .put("data", new JSONObject().put("name", app[0]).put("version", app[1])).toString();
    }

    private String getKnownFaults(String appsJson) throws JSONException {
        JSONArray asked = new JSONArray(appsJson == null ? "[]" : appsJson);
        JSONArray found = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject app = asked.getJSONObject(i);
            String[] fault = mKnownFaults.get(app.optString("packageName"));
            if (fault != null && fault[0].equals(app.optString("ver"))) {
                found.put(new JSONObject().put("packageName", app.optString("packageName"))
                    .put("result_content", fault[1]));
            }
        }
        return new JSONObject().put("status", "Succ").put("data", new JSONObject().put("apps", found)).toString();
    }

    private static boolean isNewer(String held, String asked) {
        if (asked == null) {
            return true;
        }
        try {
            return Long.parseLong(held) > Long.parseLong(asked);
        } catch (NumberFormatException e) {
            return !held.equals(asked);
        }
    }

    private static String fail(String code, String message) throws JSONException {
        return new JSONObject().put("status", "Fail")
            .put("error", new JSONObject().put("errorCode", code).put("errorMsg", message)).toString();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new LinkedHashMap<>();
        if (contentType != null && contentType.startsWith(MULTIPART)) {
            String boundary = "--" + contentType.substring(contentType.indexOf(BOUNDARY) + BOUNDARY.length());
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(boundary)) {
                int headerEnd = part.indexOf(CRLF + CRLF);
                int nameStart = part.indexOf("name=\"");
                if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                    continue;
                }
                String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
                String value = part.substring(headerEnd + 4, part.length() - CRLF.length());
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        reply(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
