/*
 * Stand-in for the app's server and its sign-in service, written for the tests and the README start.
 * It is not the real server: it answers only the calls the app makes, in the JSON shapes its screens
 * read, from the users and master lists of stubs/server/data.json. Everything the app sends (PINs,
 * OTPs, tokens, reports with their photos, reviews, ratings) is kept in memory while it runs.
 *
 * Addresses, on 127.0.0.1 at a port chosen at start:
 *   POST /api/<Method>        JSON body, JSON reply. A call with "Authorization: Bearer <token>" is
 *                             refused (401) unless this server issued the token and it has not expired.
 *   POST /soap/               SOAP 1.1: the Body's first element names the method, its <json> child
 *                             holds the request; the same methods as /api/.
 *   POST /sso/connect/token   the sign-in service: password and refresh_token grants.
 *   GET  /images/<name>       a report's photo, stored as <Refno>I.jpg.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    /** Review fields every report carries, "" until a head reviews it. */
    private static final String[] REVIEW_FIELDS = {"SFStatus", "SFComment", "SFReviewDate", "ActionTaken",
            "Probability", "Severity", "HIRA", "Activity", "DetailActivity", "RootCause", "DetailRootCause",
            "Interacted", "Hazard", "HazardDetail", "Occurance", "Serverity", "Correction", "Resource",
            "Analysis", "FHStatus", "FHComment", "FHDate", "Incident", "Action", "Category", "IncidentTitle"};
    /** Request key of a sub-functional head's review -> the report field it sets. */
    private static final String[][] SF_REVIEW_KEYS = {{"criticality", "Priority"}, {"action", "ActionTaken"},
            {"probability", "Probability"}, {"severity", "Severity"}, {"HIRA", "HIRA"}, {"activity", "Activity"},
            {"detactivity", "DetailActivity"}, {"rootcause", "RootCause"}, {"detailrootcause", "DetailRootCause"},
            {"Interacted", "Interacted"}, {"Hazard", "Hazard"}, {"HazardDetail", "HazardDetail"},
            {"Occurance", "Occurance"}, {"Serverity", "Serverity"}, {"Correction", "Correction"},
            {"Action", "Action"}, {"Resource", "Resource"}, {"Analysis", "Analysis"}};

    /** The data file: users, appVersion, and the master lists Plant, Function, SubFunction, Environmental. */
    public final JSONObject data;
    /** SGID -> {"PIN", "deviceId"}: the quick-access PINs registered. */
    public final Map<String, JSONObject> pins = new LinkedHashMap<>();
    /** Every report stored, in order: the request's keys (less the photo) plus Refno, Type, IncidentDate, ... and the review fields. */
    public final JSONArray reports = new JSONArray();
    /** Photo name (<Refno>I.jpg) -> JPEG bytes. */
    public final Map<String, byte[]> photos = new LinkedHashMap<>();
    /** Every rating saved: {SGID, Q1, Q2, Q3, comment}. */
    public final JSONArray ratings = new JSONArray();
    /** Lifetime of the tokens it issues from now on, in seconds. */
    public int tokenSeconds = 3600;

    /** SGID -> {OTP, "Y" once verified, "Y" when asked on the forget path}. */
    private final Map<String, String[]> otps = new HashMap<>();
    /** Refresh token -> SGID. */
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] key = new byte[32];
    private final HttpServer http;
    private int lastRefno;
    private int issued;

    public static StubServer start() throws IOException {
        String file = System.getProperty("stub.data", "stubs/server/data.json");
        try {
            return new StubServer(new JSONObject(Files.readString(Path.of(file))));
        } catch (JSONException e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
    }

    private StubServer(JSONObject data) throws IOException {
        this.data = data;
        random.nextBytes(key);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void pointAppAt() {
        String base = "http://127.0.0.1:" + port();
        System.setProperty("tf45.url", base + "/api");
        System.setProperty("tf45.token.url", base + "/sso");
        System.setProperty("tf45.soap.url", base + "/soap/");
        System.setProperty("tf45.image.url", base + "/images/");
    }

    public void stop() {
        http.stop(0);
    }

    /** The last OTP sent to this SGID, or null. */
    public synchronized String lastOtp(String sgid) {
        String[] otp = otps.get(sgid);
        return otp == null ? null : otp[0];
    }

    /** The stored report with this reference number, or null. */
    public synchronized JSONObject report(String refno) throws JSONException {
        for (int i = 0; i < reports.length(); i++) {
            if (reports.getJSONObject(i).getString("Refno").equals(refno)) return reports.getJSONObject(i);
        }
        return null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/images/")) {
                byte[] photo = photos.get(path.substring("/images/".length()));
                if (photo == null) throw new Refused(404, "no photo " + path);
                reply(ex, 200, "image/jpeg", photo);
            } else if (path.equals("/sso/connect/token")) {
                signIn(ex, new String(body, UTF_8));
            } else if (path.startsWith("/api/")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth != null && tokenUser(auth.replaceFirst("^Bearer ", "")) == null) {
                    throw new Refused(401, "token not issued here or expired");
                }
                JSONObject answer = answer(path.substring("/api/".length()), new JSONObject(new String(body, UTF_8)));
                reply(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
            } else if (path.startsWith("/soap/")) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element soapBody = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
                        .getElementsByTagNameNS(SOAP_NS, "Body").item(0);
                Node call = soapBody.getFirstChild();
                while (call.getNodeType() != Node.ELEMENT_NODE) call = call.getNextSibling();
                String method = call.getLocalName();
                Node json = ((Element) call).getElementsByTagNameNS("*", "json").item(0);
                String answer = answer(method, new JSONObject(json == null ? "{}" : json.getTextContent())).toString();
                String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
                        + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + escape(answer)
                        + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
                reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(UTF_8));
            } else {
                throw new Refused(404, "nothing at " + path);
            }
        } catch (Refused r) {
            reply(ex, r.code, "text/plain", r.getMessage().getBytes(UTF_8));
        } catch (Exception e) {
            reply(ex, e instanceof JSONException ? 400 : 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private JSONObject answer(String method, JSONObject req) throws JSONException {
        return switch (method) {
            case "CheckTF45User" -> checkUser(req);
            case "RegisterPIN", "RegisterPINForTF45" -> registerPin(req);
            case "GetAnomalyMaster" -> new JSONObject().put("Plant", data.getJSONArray("Plant"))
                    .put("Function", data.getJSONArray("Function")).put("SubFunction", data.getJSONArray("SubFunction"))
                    .put("Environmental", data.getJSONArray("Environmental"));
            case "GetAppVersion" -> one("AppVersion", new JSONObject().put("Android", data.getString("appVersion")));
            case "GetTF45LinkAndCommUser" -> searchUsers(req);
            case "InsertTFSafetyReporting" -> insert(req, "TFSafetyReporting");
            case "InsertEVEReporting" -> insert(req, "EVEReporting");
            case "SaveRatingDetails" -> saveRating(req);
            // For Review lists: S gets reports no one reviewed, F those a sub-functional head accepted.
            case "GetNearMissIncidents" -> list("PendingTags", "TF4", "S", req);
            case "GetNearMissIncidentsreview" -> list("PendingTags", "TF4", "F", req);
            case "GetUnsafeCondition" -> list("PendingTags", "TF5", "S", req);
            case "GetUnsafeConditionFH" -> list("PendingTags", "TF5", "F", req);
            case "GetEnvironmentEvent" -> list("PendingEnviormentEventTags", "EV4 EV5", "S", req);
            case "GetEnvironmentEventFH" -> list("PendingEnviormentEventTags", "EV4 EV5", "F", req);
            // My Tags lists: the requesting employee's reports at the plant.
            case "GetTF4RecordsDetailsreport" -> list("TF4RecordsDetailsreport", "TF4", "mine", req);
            case "GetTF5RecordsDetailsreport" -> list("TF5RecordsDetailsreport", "TF5", "mine", req);
            case "GetEV4RecordsDetailsreport" -> list("EV4RecordsDetailsreport", "EV4", "mine", req);
            case "GetEV5RecordsDetailsreport" -> list("EV5RecordsDetailsreport", "EV5", "mine", req);
            // One report with all its fields.
            case "GetNearMissIncidentDetails" -> detail("TagDetails", "TF4", req);
            case "GetNearMissIncidentDetailsreview" -> detail("TagDetailsreview", "TF4", req);
            case "GetUnsafeConditionDetails", "GetUnsafeConditionDetailsFH" -> detail("UnsafeConditionDetails", "TF5", req);
            case "GetNearMissIncidentDetailsreport" -> detail("NearMissIncidentDetailsreport", "TF4", req);
            case "GetUnsafeConditionDetailsreport" -> detail("UnsafeConditionDetailsreport", "TF5", req);
            case "GetEnvironmentEventDetails" -> detail("EnviormentalEventDetails", "EV4 EV5", req);
            case "GetEnvironmentEventDetailsFH" -> detail("GetEnvironmentEventDetailsFH", "EV4 EV5", req);
            case "GetEnvironmentEventDetailsreport" -> detail("TagDetails", "EV4 EV5", req);
            // Reviews; a name ending in "1" rejects.
            case "UpdateNearMissIncident", "UpdateNearMissIncident1" -> review(method, "TF4", false, req);
            case "UpdateUnsafeCondition", "UpdateUnsafeCondition1" -> review(method, "TF5", false, req);
            case "UpdateEnvironmentEvent", "UpdateEnvironmentEvent1" -> review(method, "EV4 EV5", false, req);
            case "UpdateNearMissIncidentreview", "UpdateNearMissIncidentreview1" -> review(method, "TF4", true, req);
            case "UpdateUnsafeConditionFH", "UpdateUnsafeConditionFH1" -> review(method, "TF5", true, req);
            case "UpdateEnvironmentEventFH" -> review(method, "EV4 EV5", true, req);
            default -> throw new Refused(404, "no method " + method);
        };
    }

    /** The sign-in service's token address. */
    private void signIn(HttpExchange ex, String form) throws IOException, JSONException {
        Map<String, String> f = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            f.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        String sgid = null, error;
        if ("password".equals(f.get("grant_type"))) {
            JSONObject u = user("SGID", f.get("username"));
            if (u != null && u.getString("password").equals(f.get("password"))) sgid = u.getString("SGID");
            error = "The user name or password is incorrect. Resource owner authentication failed";
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            sgid = refreshTokens.get(f.get("refresh_token"));
            error = "The refresh token is not valid";
        } else {
            error = "Unsupported grant_type " + f.get("grant_type");
        }
        JSONObject answer;
        if (sgid == null) {
            answer = new JSONObject().put("error", "invalid_grant").put("error_description", error);
        } else {
            String refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, sgid);
            answer = new JSONObject().put("access_token", jwt(sgid)).put("refresh_token", refresh)
                    .put("token_type", "Bearer").put("expires_in", tokenSeconds);
        }
        reply(ex, sgid == null ? 400 : 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
    }

    private JSONObject checkUser(JSONObject req) throws JSONException {
        if (req.has("keyworde")) {
            // The Set PIN screen's first step: the PIN reply as text, and a token for its next steps.
            JSONObject reg = registerPin(req);
            return new JSONObject().put("ActiveFlag", reg.toString())
                    .put("access_token", reg.getJSONArray("RegTagUser").getJSONObject(0).getString("jwtToken"));
        }
        JSONObject u = null;
        if ("PAS".equals(req.optString("keyword"))) {
            u = user("SGID", req.optString("userCode"));
            if (u != null && !u.getString("SGID").equals(tokenUser(req.optString("access_token")))) u = null;
        } else if ("PIN".equals(req.optString("keyword"))) {
            for (Map.Entry<String, JSONObject> pin : pins.entrySet()) {
                if (pin.getValue().getString("PIN").equals(req.optString("PIN"))
                        && pin.getValue().getString("deviceId").equals(req.optString("deviceId"))) {
                    u = user("SGID", pin.getKey());
                }
            }
        }
        if (u == null) throw new Refused(401, "not authorized");
        return one("TagUser", new JSONObject().put("Status", "S").put("Active", u.optString("Active", "Y"))
                .put("SGID", u.getString("SGID")).put("EmployeeID", u.getString("EmployeeID"))
                .put("UserName", u.getString("UserName")).put("SIF", u.getString("SIF")).put("role", u.getString("role"))
                .put("jwtToken", jwt(u.getString("SGID"))).put("expires_in", String.valueOf(tokenSeconds)));
    }

    /** keyworde SGID / OTP / PIN, or FOGTSGID / FOGTOTP / FOGTPIN on the forget path. */
    private JSONObject registerPin(JSONObject req) throws JSONException {
        String step = req.optString("keyworde");
        boolean forgot = step.startsWith("FOGT");
        if (forgot) step = step.substring(4);
        JSONObject u = user("SGID", req.optString("userCode").trim());
        if (u == null || !u.getString("mobile").equals(req.optString("phone").trim())) {
            return pinReply("N", "Invalid SGID / Mobile number", null);
        }
        String sgid = u.getString("SGID");
        String[] otp = otps.get(sgid);
        switch (step) {
            case "SGID":
                otps.put(sgid, new String[]{String.format("%06d", random.nextInt(1000000)), "N", forgot ? "Y" : "N"});
                return pinReply("Y", otps.get(sgid)[0], sgid);
            case "OTP":
                if (otp == null || !otp[0].equals(req.optString("OTP"))) return pinReply("N", "Invalid OTP", null);
                otp[1] = "Y";
                return pinReply("Y", "OTP is correct", sgid);
            case "PIN":
                if (otp == null || !"Y".equals(otp[1]) || !otp[0].equals(req.optString("OTP"))) {
                    return pinReply("N", "OTP not verified, request a new OTP", null);
                }
                if (!req.optString("PIN").matches("\\d{4}")) return pinReply("N", "PIN must be 4 digits", null);
                otp[1] = "N"; // one PIN per OTP
                pins.put(sgid, new JSONObject().put("PIN", req.optString("PIN")).put("deviceId", req.optString("deviceId")));
                return pinReply("Y", forgot || "Y".equals(otp[2]) ? "PIN is successfully changed, Kindly login"
                        : "Registration is successful, Kindly login", sgid);
            default:
                return pinReply("N", "Unknown keyworde " + req.optString("keyworde"), null);
        }
    }

    private JSONObject pinReply(String status, String message, String sgid) throws JSONException {
        return one("RegTagUser", new JSONObject().put("Status", status).put("Message", message)
                .put("jwtToken", sgid == null ? "" : jwt(sgid)));
    }

    private JSONObject searchUsers(JSONObject req) throws JSONException {
        String key = req.optString("searchKey").trim().toLowerCase(Locale.ROOT);
        JSONArray rows = new JSONArray();
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            String text = u.getString("UserName") + " " + u.getString("SGID") + " " + u.getString("EmployeeID");
            if (text.toLowerCase(Locale.ROOT).contains(key)) {
                rows.put(new JSONObject().put("SGID", u.getString("SGID")).put("EmployeeID", u.getString("EmployeeID"))
                        .put("UserName", u.getString("UserName")).put("UserFunction", u.getString("UserFunction")));
            }
        }
        return new JSONObject().put("UserMaster", rows);
    }

    /** Stores a TF or EV report made by the employee userCode; IncidentNo is its Refno, "0" when refused. */
    private JSONObject insert(JSONObject req, String replyKey) throws JSONException {
        JSONObject u = user("EmployeeID", req.optString("userCode"));
        String refno = "0";
        if (u != null) {
            refno = String.format("%08d", ++lastRefno);
            JSONObject r = new JSONObject(req.toString());
            r.remove("TaggedImage");
            for (String field : REVIEW_FIELDS) {
                if (!r.has(field)) r.put(field, "");
            }
            r.put("Refno", refno).put("Type", req.optString("IncidentType").replace("EVE", "EV")).put("IncidentDate", now())
                    .put("EmployeeID", u.getString("EmployeeID")).put("SubmitBy", u.getString("UserName"))
                    .put("CapturedBy", u.getString("UserName")).put("UserSIF", u.getString("SIF"))
                    .put("Priority", req.optString("Prority"))
                    .put("PlantDesc", describe("Plant", "PlantCode", req.optString("PlantCode"), "PlantDesc"))
                    .put("FunctionDesc", describe("Function", "FunctionCode", req.optString("FunctionCode"), "FunctionDesc"))
                    .put("SubFunctionDesc", describe("SubFunction", "SubFunctionCode", req.optString("SubFunctionCode"), "SubFunctionDesc"));
            reports.put(r);
            if (!req.optString("TaggedImage").isEmpty()) {
                photos.put(refno + "I.jpg", Base64.getMimeDecoder().decode(req.optString("TaggedImage")));
            }
        }
        return one(replyKey, new JSONObject().put("IncidentNo", refno));
    }

    private JSONObject saveRating(JSONObject req) throws JSONException {
        boolean ok = user("SGID", req.optString("SGID")) != null && req.optString("Q1").matches("[1-5]")
                && req.optString("Q2").matches("[1-5]") && req.optString("Q3").matches("[1-5]");
        if (ok) {
            ratings.put(new JSONObject().put("SGID", req.optString("SGID")).put("Q1", req.optString("Q1"))
                    .put("Q2", req.optString("Q2")).put("Q3", req.optString("Q3")).put("comment", req.optString("comment")));
        }
        return one("Rating", new JSONObject().put("Success", ok ? "S" : "N"));
    }

    /** Reports of the types, at stage "S" (not reviewed), "F" (accepted by S, not by F) or "mine" (emp_id's, at PlantCode when sent). */
    private JSONObject list(String replyKey, String types, String stage, JSONObject req) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.getJSONObject(i);
            boolean take = switch (stage) {
                case "S" -> r.getString("SFStatus").isEmpty();
                case "F" -> r.getString("SFStatus").equals("Accepted") && r.getString("FHStatus").isEmpty();
                default -> r.getString("EmployeeID").equals(req.optString("emp_id"))
                        && (!req.has("PlantCode") || r.optString("PlantCode").equals(req.optString("PlantCode")));
            };
            if (take && types.contains(r.getString("Type"))) rows.put(r);
        }
        return new JSONObject().put(replyKey, rows);
    }

    private JSONObject detail(String replyKey, String types, JSONObject req) throws JSONException {
        JSONObject r = report(req.optString("Refno", req.optString("refno")));
        JSONArray rows = new JSONArray();
        if (r != null && types.contains(r.getString("Type"))) rows.put(r);
        return new JSONObject().put(replyKey, rows);
    }

    /** A head's review of report refno; Success "N" when the report is not at that head's stage. */
    private JSONObject review(String method, String types, boolean functionalHead, JSONObject req) throws JSONException {
        JSONObject r = report(req.optString("refno"));
        boolean ok = r != null && types.contains(r.getString("Type")) && (functionalHead
                ? r.getString("SFStatus").equals("Accepted") && r.getString("FHStatus").isEmpty()
                : r.getString("SFStatus").isEmpty());
        if (ok) {
            String status = method.endsWith("1") ? "Rejected" : req.optString("status", "Accepted");
            if (functionalHead) {
                r.put("FHStatus", status).put("FHComment", req.optString("comment")).put("FHDate", now());
            } else {
                r.put("SFStatus", status).put("SFComment", req.optString("comment")).put("SFReviewDate", now());
                for (String[] k : SF_REVIEW_KEYS) {
                    if (!req.optString(k[0]).isEmpty()) r.put(k[1], req.optString(k[0]));
                }
            }
        }
        return one(method, new JSONObject().put("Success", ok ? "S" : "N"));
    }

    private JSONObject user(String key, String value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString(key).equalsIgnoreCase(value)) return users.getJSONObject(i);
        }
        return null;
    }

    private String describe(String list, String codeKey, String code, String descKey) throws JSONException {
        JSONArray rows = data.getJSONArray(list);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(codeKey).equals(code)) return rows.getJSONObject(i).getString(descKey);
        }
        return "";
    }

    /** A signed JWT for the SGID, expiring after tokenSeconds. */
    private String jwt(String sgid) throws JSONException {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(UTF_8));
        String claims = b64.encodeToString(new JSONObject().put("sub", sgid).put("jti", ++issued)
                .put("exp", System.currentTimeMillis() / 1000 + tokenSeconds).toString().getBytes(UTF_8));
        return head + "." + claims + "." + b64.encodeToString(sign(head + "." + claims));
    }

    /** The SGID a token was issued to, or null when this server did not issue it or it has expired. */
    private String tokenUser(String token) {
        try {
            String[] part = token.split("\\.");
            if (part.length != 3 || !MessageDigest.isEqual(sign(part[0] + "." + part[1]), Base64.getUrlDecoder().decode(part[2]))) {
                return null;
            }
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(part[1]), UTF_8));
            return claims.getLong("exp") > System.currentTimeMillis() / 1000 ? claims.getString("sub") : null;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private byte[] sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject one(String key, JSONObject row) throws JSONException {
        return new JSONObject().put(key, new JSONArray().put(row));
    }

    private static String now() {
        return new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).format(new Date()).toUpperCase(Locale.ENGLISH);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers the HTTP status code instead of a reply. */
    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
