/*
 * A stand-in for the app's servers (the hosts ending in .example), which can't be had here; see
 * README. One HTTP server on this machine that the JVM reaches as its HTTP proxy (http.proxyHost,
 * http.proxyPort): requests arrive in absolute form and are answered by their path. Its state is
 * loaded from a data file (stubs/backend.json) and kept in memory; every answer is computed from
 * that state and the request.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Backend {

    /** users, teams, surveys, answers, pages, upgrades, versionCode and features. */
    public final JSONObject data;
    private final HttpServer server;

    public Backend(String dataFile, int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(args.length > 1 ? args[1] : "stubs/backend.json",
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on 127.0.0.1:" + backend.port());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        Object answer;
        String type = "application/json";
        try {
            switch (uri.getPath()) {
                case "/getuserteams.php": answer = userTeams(q.get("userId")); break;
                case "/createteam.php": answer = createTeam(q.get("userid"), q.get("teamname"), q.get("username")); break;
                case "/jointeam.php": answer = joinTeam(q.get("userid"), q.get("teamid")); break;
                case "/getteamsurvey.php": answer = teamSurveys(q.get("teamId")); break;
                case "/getteamusers.php": answer = teamUsers(q.get("teamId")); break;
                case "/shareinteam.php": answer = share(q.get("teamid"), q.get("surveyId")); break;
                case "/getupgradeinfo.php": answer = upgradeInfo(q.get("userID")); break;
                case "/payloadcheck.php": answer = status("800").put("payload", sha1("payload:" + q.get("id"))); break;
                case "/upgrade.php": answer = upgrade(q.get("userID"), q.get("upgrade"), q.get("expiry")); break;
                case "/pageinfo.php": answer = savePage(new JSONObject(new String(body, StandardCharsets.UTF_8))); break;
                case "/getpageinfo.php": answer = pageInfo(uri, q.get("userID")); break;
                case "/pagelogo.php":
                    answer = data.getJSONObject("pages").getJSONObject(q.get("userID")).getString("logo");
                    type = "image/jpeg";
                    break;
                case "/droidappinfo.json":
                    answer = new JSONObject().put("versionCode", data.getString("versionCode"))
                            .put("features", data.getJSONArray("features"));
                    break;
                case "/getusersurveys.php": answer = userSurveys(q.get("userID")); break;
                case "/getsurvey.php": answer = survey(q.get("surveyID")); break;
                case "/submitsurvey.php": answer = submit(new JSONObject(new String(body, StandardCharsets.UTF_8))); break;
                case "/getresults.php": answer = results(q.get("surveyID")); break;
                default: answer = null;
            }
        } catch (JSONException | RuntimeException e) {
            answer = null;
        }
        byte[] out = answer == null ? "{\"status\":\"404\"}".getBytes(StandardCharsets.UTF_8)
                : type.equals("image/jpeg") ? Base64.getMimeDecoder().decode((String) answer)
                : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The element of the named array whose key holds the value, or null. */
    private JSONObject find(String array, String key, String value) throws JSONException {
        JSONArray items = data.getJSONArray(array);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject userTeams(String userId) throws JSONException {
        JSONArray teams = new JSONArray();
        JSONArray all = data.getJSONArray("teams");
        for (int i = 0; i < all.length(); i++) {
            JSONObject team = all.getJSONObject(i);
            if (contains(team.getJSONArray("members"), userId)) {
                teams.put(new JSONObject().put("teamId", team.getString("teamId"))
                        .put("teamName", team.getString("teamName"))
                        .put("teamCreatorName", team.getString("teamCreatorName"))
                        .put("teamCreatorId", team.getString("teamCreatorId")));
            }
        }
        return status("800").put("teams", teams);
    }

    private JSONObject createTeam(String userId, String teamName, String userName) throws JSONException {
        JSONArray teams = data.getJSONArray("teams");
        int id = 100;
        for (int i = 0; i < teams.length(); i++) {
            id = Math.max(id, Integer.parseInt(teams.getJSONObject(i).getString("teamId")));
        }
        teams.put(new JSONObject().put("teamId", String.valueOf(id + 1)).put("teamName", teamName)
                .put("teamCreatorName", userName).put("teamCreatorId", userId)
                .put("members", new JSONArray().put(userId)).put("surveys", new JSONArray()));
        return status("800");
    }

    private JSONObject joinTeam(String userId, String teamId) throws JSONException {
        JSONObject team = find("teams", "teamId", teamId);
        if (team == null) {
            return status("404").put("message", "No Team Has The Id " + teamId);
        }
        if (!contains(team.getJSONArray("members"), userId)) {
            team.getJSONArray("members").put(userId);
        }
        return status("800").put("message", "You Are Now A Member Of " + team.getString("teamName"));
    }

    private JSONObject surveyRow(JSONObject survey) throws JSONException {
        return new JSONObject().put("SurveyInfo", survey.getString("title"))
                .put("DateCreated", survey.getString("date")).put("SurveyID", survey.getString("id"));
    }

    private JSONObject teamSurveys(String teamId) throws JSONException {
        JSONObject team = find("teams", "teamId", teamId);
        if (team == null) {
            return status("404");
        }
        JSONArray rows = new JSONArray();
        JSONArray ids = team.getJSONArray("surveys");
        for (int i = 0; i < ids.length(); i++) {
            rows.put(surveyRow(find("surveys", "id", ids.getString(i))));
        }
        return status("800").put("survey", rows);
    }

    private JSONObject teamUsers(String teamId) throws JSONException {
        JSONObject team = find("teams", "teamId", teamId);
        if (team == null) {
            return status("404");
        }
        JSONArray rows = new JSONArray();
        JSONArray members = team.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject user = find("users", "id", members.getString(i));
            rows.put(new JSONObject().put("Name", user.getString("Name"))
                    .put("gender", user.optString("gender")).put("country", user.optString("country"))
                    .put("state", user.optString("state")));
        }
        return status("800").put("users", rows);
    }

    private JSONObject share(String teamId, String surveyId) throws JSONException {
        JSONObject team = find("teams", "teamId", teamId);
        if (team == null || find("surveys", "id", surveyId) == null) {
            return status("404").put("message", "No Such Team Or Survey");
        }
        if (!contains(team.getJSONArray("surveys"), surveyId)) {
            team.getJSONArray("surveys").put(surveyId);
        }
        return status("800").put("message", sha1(teamId + ":" + surveyId).substring(0, 10).toUpperCase());
    }

    private JSONObject upgradeInfo(String userId) throws JSONException {
        JSONObject upgrade = data.getJSONObject("upgrades").optJSONObject(userId);
        return upgrade == null ? status("404") : status("800").put("expiryDate", upgrade.getString("expiry"));
    }

    private JSONObject upgrade(String userId, String plan, String expiry) throws JSONException {
        data.getJSONObject("upgrades").put(userId, new JSONObject().put("plan", plan).put("expiry", expiry));
        return status("800");
    }

    private JSONObject savePage(JSONObject page) throws JSONException {
        JSONObject pages = data.getJSONObject("pages");
        JSONObject stored = pages.optJSONObject(page.getString("userID"));
        if (stored == null) {
            stored = new JSONObject();
            pages.put(page.getString("userID"), stored);
        }
        stored.put("pageName", page.getString("pageName"));
        if (page.has("pageLogo")) {
            stored.put("logo", page.getString("pageLogo"));
        }
        return status("800");
    }

    private JSONArray pageInfo(URI uri, String userId) throws JSONException {
        JSONObject stored = data.getJSONObject("pages").optJSONObject(userId);
        if (stored == null) {
            return new JSONArray();
        }
        String logo = stored.has("logo") ? "http://" + uri.getHost() + "/pagelogo.php?userID=" + userId : "";
        return new JSONArray().put(new JSONObject().put("pageName", stored.getString("pageName")).put("pageLogo", logo));
    }

    private JSONObject userSurveys(String userId) throws JSONException {
        JSONArray created = new JSONArray();
        JSONArray taken = new JSONArray();
        JSONArray surveys = data.getJSONArray("surveys");
        for (int i = 0; i < surveys.length(); i++) {
            JSONObject survey = surveys.getJSONObject(i);
            if (survey.getString("creator").equals(userId)) {
                created.put(surveyRow(survey));
            }
        }
        JSONArray answers = data.getJSONArray("answers");
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < answers.length(); i++) {
            String surveyId = answers.getJSONObject(i).getString("surveyID");
            if (answers.getJSONObject(i).getString("userID").equals(userId) && listed.add(surveyId)) {
                taken.put(surveyRow(find("surveys", "id", surveyId)));
            }
        }
        return status("800").put("created", created).put("taken", taken);
    }

    private JSONObject survey(String surveyId) throws JSONException {
        JSONObject survey = find("surveys", "id", surveyId);
        if (survey == null) {
            return status("404");
        }
        JSONArray questions = new JSONArray();
        JSONArray stored = survey.getJSONArray("questions");
        for (int i = 0; i < stored.length(); i++) {
            questions.put(new JSONObject().put("question", stored.getJSONObject(i).getString("question"))
                    .put("choices", stored.getJSONObject(i).getJSONArray("choices"))
                    .put("isImage", stored.getJSONObject(i).optBoolean("isImage")));
        }
        return status("800").put("questions", questions);
    }

    /** Keeps the answers when there is one choice in range for each of the survey's questions. */
    private JSONObject submit(JSONObject filled) throws JSONException {
        JSONObject survey = find("surveys", "id", filled.getString("surveyID"));
        JSONArray answers = filled.getJSONArray("answers");
        JSONArray questions = survey == null ? new JSONArray() : survey.getJSONArray("questions");
        if (survey == null || answers.length() != questions.length()) {
            return status("400");
        }
        for (int i = 0; i < answers.length(); i++) {
            int choice = answers.getInt(i);
            if (choice < 0 || choice >= questions.getJSONObject(i).getJSONArray("choices").length()) {
                return status("400");
            }
        }
        data.getJSONArray("answers").put(new JSONObject().put("userID", filled.getString("userID"))
                .put("surveyID", survey.getString("id")).put("answers", answers));
        return status("800");
    }

    private JSONObject results(String surveyId) throws JSONException {
        JSONObject survey = find("surveys", "id", surveyId);
        if (survey == null) {
            return status("404");
        }
        JSONArray questions = survey.getJSONArray("questions");
        int[][] counts = new int[questions.length()][];
        for (int i = 0; i < questions.length(); i++) {
            counts[i] = new int[questions.getJSONObject(i).getJSONArray("choices").length()];
        }
        JSONArray answers = data.getJSONArray("answers");
        for (int a = 0; a < answers.length(); a++) {
            if (answers.getJSONObject(a).getString("surveyID").equals(surveyId)) {
                JSONArray picked = answers.getJSONObject(a).getJSONArray("answers");
                for (int i = 0; i < picked.length(); i++) {
                    counts[i][picked.getInt(i)]++;
                }
            }
        }
        JSONArray results = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            JSONArray perChoice = new JSONArray();
            for (int count : counts[i]) {
                perChoice.put(count);
            }
            results.put(new JSONObject().put("question", questions.getJSONObject(i).getString("question"))
                    .put("choices", questions.getJSONObject(i).getJSONArray("choices")).put("counts", perChoice));
        }
        return status("800").put("results", results);
    }
}
