/*
 * Stand-in for the servers that the SDK calls, for tests and the example only: the SDK server
 * (real-name and play-time checks, activation, SDK versions, crash reports, login, the web
 * page's signed echo endpoint, update downloads), the data server (AB plans, upload rules, event
 * logs) and, as a plain stand-in that is not rebuilt, the WeChat OAuth sign-in API. It runs on
 * the JDK's own HTTP server on the loopback address, checks each signature the way the SDK makes
 * it (sign = MD5(cipherTxt + salt), cipherTxt RSA-decrypted with the private key that matches the
 * SDK's public key, its token, nonceStr and timestamp the same as those sent beside it), keeps
 * what it is sent and answers from it.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public final class StandInServer {

    /** The shared secret that the manifest's THEONE_SECRET_SALT also names. */
    private static final String SALT = "theone-local-salt";
    private static final String PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDMsIdNWHOJ0YgkJ9S4dH55VRjcbbonmmpF2DoWbN+ZCVKZpkOO0R7E8NuVWit2gFiI0WEz80hIpgEEtiYt8+hoLPVe1QVGvkMZ1gEaNWD8qk1lM/nsuV+tZzmrpYkURr/wjlwUrPkrUAjFaLoRGSCPRhaWWTfeqPSagbsfGTccOuRqy8WSWfHbJq5TqkOhV+65Vk7U/evjq7NpkXOct05jkhpwzUYxt4EFz6n65OWiCC1+HXTFfRvadbNrBFBhVjKfkvoVfCXTeO+hW0TErUPDBtgamdk8D1xO3dxQS0p3fXnIF6afmVI4ecuB5IKu+iZW+iASTQDdntYA6iok65RGCqOEJFJLgoIMWgDX3sG8cijDr7HXENfTspvN0gcFpLhhPLTWGDtKwETwQZUi9totoPK+VUWQl8T5racCo1xQQXEXesm7wbTHEdZ0Brpe044Kbeti+PK4Ndj4k6+SGsKdV/WlhTXAlRt3bQkRjgcP//BaC4f29htJXsnSpWy1y03KSnZMUwm2LoNLEsWfc9RmYAlZvL+T6DeEd7WugIEvtQoN7T33/aCPKS1d8kXvCtRBqYwYJQGBICcPFpqqN6pPzaw511F2q4AwBT9+B7b+Q5+6wOWVUVDNZE7B9np6VSSFOf3KnwtE0QTYe5v1Xl/ghjvCvkgivS2FM3kgaCGozSm/mvILLC/QkCNWqGISwNNljV7P9Smw7GmOttpgiTv1Bv1dywMOpBxoEPC2p/m0fM4My3tS7zBt5DUH7Pe8YaT+mTf3Cj1aXwlnoueSsW+Z6K4Cwvk7zaJWnYx/rlrHLuCJx/HuEpZA4HfjpnSpRm3MkfFLTjWnYAEG7aBBZAOEVwJdPJD6QXNdD41OtGLTsLO8PjH0W96m/GGWCjUYRZ7z9lVztSS+paOIzQrIDIn4r8ahfSadAV89ec3NcMFqJvXt4e6PuIJlXSMyMT5o4Lzu20TbMZHAIwloTvApEoPMuBfqsao8zFboa489k7rLaqiuLFSxxER72B8eYt3SO0GwqGH6qDF8kDKIpV2c3jzRgUNLdNMWBltUm/pyDP0G0dmpj8zzuY2bnUkFT9NQSkDmUR+3BX0QWtJT8MLs0F+BMd996yonHu2iFamnCI/0qNDmHfWhi9ua3LTKYVad8BABlKX8AvEvddfp0l/evDMbsW38hMczo1hJSeV821v5RrnieAQ2S1cNg/roPC4v//x7idEUOuVHGrqt+5X2tjgYcocwM66zo8TLW97pEivJIcAS5fw/OmXlvHyPk6VwgBdhh9CHJDYgUUsm7BVxdfuDKJtjkHXdXve3zipijz8yKQThZPU1xm9ZB0f1daZuSOdyequ7ZB0R/vMCmDmqj5++4PnEGN0wwDlTTouUobQ2YRdGH4AUhjITmYHkUfDySYOH0hPg+EVlS3gM7MWmaA62FgeNL7Y4CNETwXU7TKVggA6K5U4QBYeMahNi22bf9vITzvfiMfGZ5l2Hx/o3Oy9ur0E80LYD7H1A7OpUxZsHQ37CGlFXOtOXW1uI4H/V4tHNODQ1R17ilxmqanK2hG7a2HS6SbOwjiKeNk==";
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final Map<String, String[]> EXPERIMENT_PLANS = Map.of(
            "new_ui", new String[]{"A", "B"}, "reward", new String[]{"low", "mid", "high"});

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final long minorAllowanceSeconds;
    /** Certification per identity (token, or device id when there is none): {child, certifiedAt}. */
    private final Map<String, long[]> certified = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> wxCodes = new ConcurrentHashMap<>();
    private final Map<String, String> wxTokens = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> sdkVersions = new ConcurrentHashMap<>();
    private final List<String> eventLogs = new ArrayList<>();
    private final List<String> crashReports = new ArrayList<>();
    private final List<String> activations = new ArrayList<>();

    public StandInServer(int port, long minorAllowanceSeconds) throws IOException {
        this.minorAllowanceSeconds = minorAllowanceSeconds;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves content at /download/name, as an update package. */
    public void publishFile(String name, byte[] content) {
        files.put(name, content);
    }

    /** What the WeChat app hands the game once the user agrees: a one-time code for that user. */
    public String issueWxCode(String nickname) {
        String code = UUID.randomUUID().toString();
        wxCodes.put(code, nickname);
        return code;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/download/")) {
                byte[] file = files.get(path.substring("/download/".length()));
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> params = new LinkedHashMap<>();
            JsonElement json = parseBody(exchange.getRequestHeaders().getFirst("Content-Type"), body, params);
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            Object answer = answer(path, params, json, exchange.getRequestHeaders().getFirst("token"));
            send(exchange, answer == null ? 404 : 200, answer == null ? new byte[0]
                    : gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> params, JsonElement json, String tokenHeader) throws Exception {
        switch (path) {
            case "/sns/oauth2/access_token": return wxAccessToken(params);
            case "/sns/userinfo": return wxUserInfo(params);
            case "/app/user/login.do": return login(params, tokenHeader);
            default: break;
        }
        if (!isSigned(params)) {
            return result(401, "sign error", null);
        }
        String identity = params.getOrDefault("token", "").isEmpty() ? "device:" + params.get("udid") : "token:" + params.get("token");
        switch (path) {
            case "/app/user/checkToken.do": return certification(identity);
            case "/app/user/checkIdCard.do": return checkIdCard(identity, params.get("idCardData"));
            case "/app/active.do": return keep(activations, params.get("token"));
            case "/app/client/crashAnalysis.do": return keep(crashReports, params.get("crashJson"));
            case "/app/client/clientSdkVersions.do":
                sdkVersions.put(identity, json);
                return result(0, "ok", sdkVersions.get(identity));
            case "/data-api/event/addBatchLog.do":
                for (JsonElement log : json.getAsJsonObject().getAsJsonArray("logs")) {
                    keep(eventLogs, log.getAsString());
                }
                return result(0, "ok", eventLogs.size());
            case "/data-api/config/dataReportRule/load.do": return result(0, "ok", Map.of("batchNum", 20, "intervalTime", 60));
            case "/data-api/exp/plan/load.do": return experimentPlan(params.get("expVar"), params.get("udid"));
            case "/web/echo/": return result(0, "ok", params);
            default: return null;
        }
    }

    private Object keep(List<String> list, String value) {
        synchronized (list) {
            list.add(value);
            return result(0, "ok", list.size());
        }
    }

    private Object experimentPlan(String expVar, String udid) {
        String[] plans = expVar == null ? null : EXPERIMENT_PLANS.get(expVar);
        if (plans == null) {
            return result(404, "no experiment " + expVar, null);
        }
        return result(0, "ok", Map.of("expVar", expVar, "plan", plans[Math.floorMod(udid.hashCode(), plans.length)]));
    }

    private Object certification(String identity) {
        long[] record = certified.get(identity);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("checkResult", record != null);
        if (record != null) {
            data.put("childFlag", record[0] == 1);
            long played = (System.currentTimeMillis() - record[1]) / 1000;
            data.put("remainingTime", record[0] == 1 ? Math.max(0, minorAllowanceSeconds - played) : 0);
        }
        return result(0, "ok", data);
    }

    private Object checkIdCard(String identity, String idCardData) throws Exception {
        JsonObject person = new JsonParser().parse(decrypt(idCardData)).getAsJsonObject();
        String name = person.has("name") ? person.get("name").getAsString().trim() : "";
        String id = person.has("idCardNo") ? person.get("idCardNo").getAsString().toUpperCase() : "";
        LocalDate birth = birthDate(id);
        if (name.isEmpty() || birth == null) {
            return result(0, "id card refused", Map.of("checkResult", false));
        }
        boolean child = Period.between(birth, LocalDate.now()).getYears() < 18;
        certified.put(identity, new long[]{child ? 1 : 0, System.currentTimeMillis()});
        return certification(identity);
    }

    /** The birth date of a well-formed 18-digit ID number whose check digit holds; else null. */
    static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    private Object login(Map<String, String> params, String tokenHeader) {
        if (params.getOrDefault("account", "").isEmpty()) {
            return result(1, "account required", null);
        }
        Map<String, String> data = new LinkedHashMap<>(params);
        data.put("token", tokenHeader == null ? UUID.randomUUID().toString() : tokenHeader);
        return result(0, "ok", data);
    }

    /**
     * Accepts each code from issueWxCode once and ignores appid and secret. WeChat's own
     * access_token endpoint also rejects a wrong appid or secret with an errcode.
     */
    private Object wxAccessToken(Map<String, String> params) {
        String nickname = params.get("code") == null ? null : wxCodes.remove(params.get("code"));
        if (nickname == null || !"authorization_code".equals(params.get("grant_type"))) {
            return Map.of("errcode", 40029, "errmsg", "invalid code");
        }
        String token = UUID.randomUUID().toString();
        String openid = "o" + Integer.toHexString(nickname.hashCode());
        wxTokens.put(token, openid + "|" + nickname);
        // The token stored in wxTokens never expires here, though expires_in says 7200 seconds.
        // WeChat's access tokens stop working after that time, and the refresh_token given here is
        // never accepted anywhere.
        return Map.of("access_token", token, "expires_in", 7200, "refresh_token", UUID.randomUUID().toString(),
                "openid", openid, "scope", "snsapi_userinfo");
    }

    /**
     * Answers with only openid and nickname and ignores any lang parameter. WeChat's userinfo
     * endpoint also returns fields such as sex, province, city, country, headimgurl and privilege.
     */
    private Object wxUserInfo(Map<String, String> params) {
        String user = params.get("access_token") == null ? null : wxTokens.get(params.get("access_token"));
        if (user == null || !user.startsWith(params.get("openid") + "|")) {
            return Map.of("errcode", 40001, "errmsg", "invalid credential");
        }
        return Map.of("openid", params.get("openid"), "nickname", user.substring(user.indexOf('|') + 1));
    }

    private boolean isSigned(Map<String, String> params) {
        String cipherTxt = params.get("cipherTxt");
        try {
            if (cipherTxt == null || !md5(cipherTxt + SALT).equals(params.get("sign"))) {
                return false;
            }
            Map<String, String> inner = new LinkedHashMap<>();
            parseForm(decrypt(cipherTxt), inner);
            return inner.containsKey("nonceStr") && inner.getOrDefault("token", "").equals(params.getOrDefault("token", ""))
                    && inner.get("nonceStr").equals(params.get("nonceStr")) && inner.getOrDefault("timestamp", "").equals(params.get("timestamp"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    /** Body parameters go first, so a signed body is checked before any signature in the url. */
    private static JsonElement parseBody(String type, byte[] body, Map<String, String> params) throws Exception {
        if (type == null || body.length == 0) {
            return null;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            Matcher part = Pattern.compile("name=\"([^\"]*)\"[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n(.*?)\\r\\n" + Pattern.quote(boundary), Pattern.DOTALL)
                    .matcher(new String(body, StandardCharsets.UTF_8));
            while (part.find()) {
                params.putIfAbsent(part.group(1), part.group(2));
            }
        } else if (type.startsWith("application/json")) {
            JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    if (entry.getValue().isJsonPrimitive()) {
                        params.putIfAbsent(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
            return json;
        }
        return null;
    }

    private static void parseForm(String form, Map<String, String> params) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
