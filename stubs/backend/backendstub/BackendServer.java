/*
 * Stand-in for the app's backend: the HTTP service the app reaches at
 * <base>/apidocmob/api/<Doctor|Appointment|UserLogin>/<ApiName> (see network/RestConnection.getApiUrl),
 * which cannot be had here. It answers every API name the app calls with the {success, message, data}
 * envelope, checks the Basic Authorization header (API user and password, plus the session token for
 * every call after UserLogin) and does the work on its own in-memory store: the doctor account with
 * password and six-digit access code, sessions, the profile and clinic, patients, appointments and
 * free slots. Its first state is seed.json beside this file.
 *
 * Start: java -cp <gson.jar>:<classes> backendstub.BackendServer [port]   (no port or 0 = any free port)
 * It prints its base URL, http://127.0.0.1:PORT. Tests: BackendServer.start(0), port(), stop().
 */
package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final Pattern API_PATH = Pattern.compile("^/apidocmob/api/(Doctor|Appointment|UserLogin)/([^/]+)/?$");
    private static final String IMAGE_PATH = "/apidocmob/images/";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.US);
    private static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    private static final String[] DATE_TIME_PATTERNS = {"M-d-yyyy h:mm:ss a", "M-d-yyyy h:mm a", "M-d-yyyy H:mm:ss",
            "M-d-yyyy H:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm"};
    private static final String[] DATE_PATTERNS = {"M-d-yyyy", "yyyy-MM-dd"};
    private static final String FREE = "free";
    private static final List<String> BOOKED = Arrays.asList("Arrived", "Being Seen", "Confirmed", "Seen", "Did Not Attend", "Late");
    private static final Set<String> GET_APIS = new LinkedHashSet<>(Arrays.asList(
            "ResetPasswordAndAccessCode", "GetProfileConfiguration", "AcceptTermsCondition"));
    private static final Set<String> POST_APIS = new LinkedHashSet<>(Arrays.asList(
            "UserLogin", "ChangePassword", "ChangeAccessCode", "CheckAppVersion", "UpdateDoctorProfile",
            "UpdatePatientProfile", "GetAppointmentsAnalytics", "SearchPatient", "AddPatient", "AddAppointment",
            "ScheduleAppointment", "RescheduleAppointment_New", "RescheduleAppointment", "GetAppointmentsByType",
            "CancelAppointment", "UpdateAppointmentStatus", "AddFreeSlots", "DeleteAppointmentSlots"));
    // These two are sent with the API user and password only; all others also carry the session token.
    private static final Set<String> NO_TOKEN_APIS = new LinkedHashSet<>(Arrays.asList("UserLogin", "ResetPasswordAndAccessCode"));

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;

    private final String apiUser;
    private final String apiPassword;
    private final JsonObject appVersion;
    private final JsonObject profileConfiguration;
    private final JsonObject clinic;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Patient> patients = new LinkedHashMap<>();
    private final Map<String, Appointment> appointments = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private int nextPatientNo = 1001;
    private int nextAppointmentNo = 5001;
    private int nextPictureNo = 1;

    private static class Account {
        String email, password, accessCode, userRecordId, organizationId, roles, acceptTnC;
        JsonObject profile;
    }

    private static class Patient {
        String id, clinicId, firstName, middleName, lastName, dob, age, gender, mobile;

        String fullName() {
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{firstName, middleName, lastName}) {
                if (part != null && !part.trim().isEmpty()) {
                    if (sb.length() > 0) sb.append(' ');
                    sb.append(part.trim());
                }
            }
            return sb.toString();
        }
    }

    private static class Appointment {
        String id, idDem, doctorId, clinicId, organizationId, status = FREE;
        LocalDateTime start, end, systemDateTime;
        String patientId = "", patientName = "", purpose = "", visitType = "", location = "", doctorName = "";
        String mobile = "", gender = "", dob = "";

        boolean isFree() {
            return FREE.equals(status);
        }

        void clearPatient() {
            status = FREE;
            patientId = "";
            patientName = "";
            purpose = "";
            visitType = "";
            mobile = "";
            gender = "";
            dob = "";
        }
    }

    /** Outcome of one call: an HTTP status and the JSON body. */
    private static class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private BackendServer(int port, JsonObject seed) throws IOException {
        apiUser = str(seed, "apiUser");
        apiPassword = str(seed, "apiPassword");
        appVersion = seed.getAsJsonObject("appVersion");
        profileConfiguration = seed.getAsJsonObject("profileConfiguration");
        clinic = seed.getAsJsonObject("clinic");
        for (JsonElement element : seed.getAsJsonArray("accounts")) {
            JsonObject a = element.getAsJsonObject();
            Account account = new Account();
            account.email = str(a, "EmailId");
            account.password = str(a, "Password");
            account.accessCode = str(a, "AccessCode");
            account.userRecordId = str(a, "UserRecordId");
            account.organizationId = str(a, "Organizationid");
            account.roles = str(a, "Roles");
            account.acceptTnC = str(a, "AcceptTnC");
            account.profile = a.getAsJsonObject("DoctorProfile").deepCopy();
            accounts.put(account.email.toLowerCase(Locale.ROOT), account);
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backendstub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port, loadSeed());
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The mails the server "sent" (new password / access code after a reset), oldest first. */
    public synchronized List<String> sentMails() {
        return new ArrayList<>(outbox);
    }

    /** Sets the app version the server knows as current (CheckAppVersion compares against it). */
    public synchronized void setAppVersion(String versionName, int versionCode) {
        appVersion.addProperty("VersionName", versionName);
        appVersion.addProperty("VersionCode", versionCode);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        final BackendServer backend = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println(backend.baseUrl());
    }

    private static JsonObject loadSeed() throws IOException {
        String override = System.getProperty("backendstub.seed");
        if (override != null && !override.isEmpty()) {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(override)), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in != null) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        for (String candidate : new String[]{"stubs/backend/backendstub/seed.json", "backend/backendstub/seed.json", "backendstub/seed.json"}) {
            Path path = Paths.get(candidate);
            if (Files.isRegularFile(path)) {
                return JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        throw new IOException("seed.json not found on the class path (backendstub/seed.json) nor under stubs/backend/backendstub/");
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith(IMAGE_PATH) && "GET".equals(exchange.getRequestMethod())) {
                servePicture(exchange, path.substring(IMAGE_PATH.length()));
                return;
            }
            Matcher matcher = API_PATH.matcher(path);
            if (!matcher.matches()) {
                send(exchange, new Reply(404, envelope(0, "Not found", null)));
                return;
            }
            String apiName = matcher.group(2);
            String method = exchange.getRequestMethod();
            if (!GET_APIS.contains(apiName) && !POST_APIS.contains(apiName)) {
                send(exchange, new Reply(404, envelope(0, "Unknown API " + apiName, null)));
                return;
            }
            if (!(GET_APIS.contains(apiName) ? "GET" : "POST").equals(method)) {
                send(exchange, new Reply(405, envelope(0, "Method " + method + " not allowed for " + apiName, null)));
                return;
            }
            JsonObject params = new JsonObject();
            readForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                if (body.startsWith("{")) {
                    try {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                            params.add(e.getKey(), e.getValue());
                        }
                    } catch (JsonParseException | IllegalStateException e) {
                        send(exchange, new Reply(400, envelope(0, "The request body is not valid JSON", null)));
                        return;
                    }
                } else if (!body.isEmpty()) {
                    readForm(body, params);
                }
            }
            Reply reply;
            synchronized (this) {
                reply = call(apiName, exchange.getRequestHeaders().getFirst("Authorization"), params);
            }
            send(exchange, reply);
        } catch (RuntimeException e) {
            send(exchange, new Reply(500, envelope(0, "Server error: " + e, null)));
        } finally {
            exchange.close();
        }
    }

    private static void readForm(String raw, JsonObject into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.addProperty(key, value);
        }
    }

    private void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void servePicture(HttpExchange exchange, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = pictures.get(name);
        }
        if (bytes == null) {
            send(exchange, new Reply(404, envelope(0, "Not found", null)));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject envelope(int success, String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("success", success);
        body.addProperty("message", message);
        if (data != null) body.add("data", data);
        return body;
    }

    private static Reply ok(String message, JsonElement data) {
        return new Reply(200, envelope(1, message, data == null ? new JsonPrimitive("") : data));
    }

    private static Reply fail(String message) {
        return new Reply(200, envelope(0, message, new JsonPrimitive("")));
    }

    private static Reply unauthorised() {
        return new Reply(401, envelope(0, "Not authorised. Please log in again.", null));
    }

    /** Checks the Basic header: "API user:API password" for login/reset, plus ":token" for all else. */
    private Reply call(String apiName, String authorization, JsonObject p) {
        String[] parts = decodeAuthorization(authorization);
        if (parts == null || parts.length < 2 || !apiUser.equals(parts[0]) || !apiPassword.equals(parts[1])) {
            return unauthorised();
        }
        if (NO_TOKEN_APIS.contains(apiName)) {
            return "UserLogin".equals(apiName) ? userLogin(p) : resetPasswordAndAccessCode(p);
        }
        Account account = parts.length == 3 ? sessions.get(parts[2]) : null;
        if (account == null) {
            return unauthorised();
        }
        switch (apiName) {
            case "ChangePassword": return changePassword(account, p);
            case "ChangeAccessCode": return changeAccessCode(account, p);
            case "CheckAppVersion": return checkAppVersion(p);
            case "AcceptTermsCondition": return acceptTermsCondition(account, p);
            case "GetProfileConfiguration": return getProfileConfiguration(account, p);
            case "UpdateDoctorProfile": return updateDoctorProfile(account, p);
            case "AddPatient": return addPatient(p);
            case "UpdatePatientProfile": return updatePatientProfile(p);
            case "SearchPatient": return searchPatient(p);
            case "ScheduleAppointment": return scheduleAppointment(account, p);
            case "AddFreeSlots": return addFreeSlots(account, p);
            case "DeleteAppointmentSlots": return deleteAppointmentSlots(account, p);
            case "AddAppointment": return addAppointment(account, p);
            case "GetAppointmentsByType": return getAppointmentsByType(p);
            case "CancelAppointment": return cancelAppointment(account, p);
            case "UpdateAppointmentStatus": return updateAppointmentStatus(account, p);
            case "RescheduleAppointment_New": return rescheduleToSlot(account, p);
            case "RescheduleAppointment": return rescheduleToStart(account, p);
            case "GetAppointmentsAnalytics": return getAppointmentsAnalytics(p);
            default: return new Reply(404, envelope(0, "Unknown API " + apiName, null));
        }
    }

    private static String[] decodeAuthorization(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        String encoded = header.substring(6).trim();
        byte[] decoded;
        try {
            decoded = Base64.getUrlDecoder().decode(encoded);
        } catch (IllegalArgumentException e) {
            try {
                decoded = Base64.getDecoder().decode(encoded);
            } catch (IllegalArgumentException e2) {
                return null;
            }
        }
        return new String(decoded, StandardCharsets.UTF_8).split(":", 3);
    }

    // ---------------------------------------------------------------- accounts

    private Reply userLogin(JsonObject p) {
        String email = str(p, "EmailId").trim();
        String password = str(p, "Password");
        if (email.isEmpty() || password.isEmpty()) {
            return fail("Please enter your e-mail and password.");
        }
        int[] positions = new int[3];
        String[] digits = new String[3];
        for (int i = 0; i < 3; i++) {
            positions[i] = toInt(str(p, "AccessCodeIndex" + (i + 1)), -1);
            digits[i] = str(p, "AccessCodeValue" + (i + 1)).trim();
            if (positions[i] < 1 || positions[i] > 6) {
                return fail("The access code positions must be numbers from 1 to 6.");
            }
        }
        if (positions[0] == positions[1] || positions[0] == positions[2] || positions[1] == positions[2]) {
            return fail("The access code positions must be three different positions.");
        }
        Account account = accounts.get(email.toLowerCase(Locale.ROOT));
        boolean valid = account != null && account.password.equals(password);
        for (int i = 0; valid && i < 3; i++) {
            valid = digits[i].length() == 1 && account.accessCode.length() >= positions[i]
                    && account.accessCode.charAt(positions[i] - 1) == digits[i].charAt(0);
        }
        if (!valid) {
            return fail("Invalid login details. Please check your e-mail, password and access code.");
        }
        String token = newToken();
        sessions.put(token, account);
        return ok("Login successful", loginData(account, token));
    }

    private JsonObject loginData(Account account, String token) {
        JsonObject data = new JsonObject();
        data.addProperty("demRecordIdRef", account.userRecordId);
        data.addProperty("Roles", account.roles);
        data.addProperty("tr", "");
        data.addProperty("AcceptTnC", account.acceptTnC);
        data.addProperty("Organizationid", account.organizationId);
        data.addProperty("SiteTheme", "");
        data.addProperty("Speciality", str(account.profile, "SpecialtyEHR"));
        data.addProperty("AuthToken", token);
        data.add("DoctorProfile", profileOf(account));
        return data;
    }

    private JsonObject profileOf(Account account) {
        JsonObject profile = account.profile.deepCopy();
        profile.addProperty("EmailID", account.email);
        profile.add("Clinic", clinic.deepCopy());
        return profile;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private Reply resetPasswordAndAccessCode(JsonObject p) {
        String email = str(p, "LoginID").trim();
        String type = str(p, "Type");
        Account account = accounts.get(email.toLowerCase(Locale.ROOT));
        if (email.isEmpty()) {
            return fail("Please enter your e-mail.");
        }
        if (account == null) {
            return fail("No account is registered with " + email + ".");
        }
        String mail;
        String message;
        if ("ResetPassword".equalsIgnoreCase(type)) {
            account.password = randomText("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789", 10);
            mail = "To " + account.email + ": your new password is " + account.password;
            message = "A new password has been sent to " + account.email + ".";
        } else if ("ResetAccessCode".equalsIgnoreCase(type)) {
            account.accessCode = randomText("0123456789", 6);
            mail = "To " + account.email + ": your new access code is " + account.accessCode;
            message = "A new access code has been sent to " + account.email + ".";
        } else {
            return fail("Unknown reset type.");
        }
        outbox.add(mail);
        System.out.println("[backendstub] mail " + mail);
        return ok(message, null);
    }

    private String randomText(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private Reply changePassword(Account account, JsonObject p) {
        if (!account.userRecordId.equals(str(p, "UserRecordId"))) {
            return fail("Unknown user.");
        }
        if (!account.password.equals(str(p, "OldPassword"))) {
            return fail("The current password is not correct.");
        }
        String newPassword = str(p, "NewPassword");
        if (newPassword.trim().length() < 6) {
            return fail("The new password must have at least 6 characters.");
        }
        account.password = newPassword;
        return ok("Your password has been changed.", null);
    }

    private Reply changeAccessCode(Account account, JsonObject p) {
        if (!account.userRecordId.equals(str(p, "UserRecordId"))) {
            return fail("Unknown user.");
        }
        if (!account.accessCode.equals(str(p, "OldAccessCode"))) {
            return fail("The current access code is not correct.");
        }
        String newCode = str(p, "NewAccessCode");
        if (!newCode.matches("\\d{6}")) {
            return fail("The new access code must be six digits.");
        }
        account.accessCode = newCode;
        return ok("Your access code has been changed.", null);
    }

    private Reply checkAppVersion(JsonObject p) {
        int code = toInt(str(p, "VersionCode"), 0);
        String name = str(p, "VersionName").trim();
        if (code <= 0 && name.isEmpty()) {
            return fail("The app version was not given.");
        }
        boolean older = code > 0
                ? code < appVersion.get("VersionCode").getAsInt()
                : compareVersions(name, str(appVersion, "VersionName")) < 0;
        if (older) {
            return ok("A newer version is available", new JsonPrimitive(str(appVersion, "UpdateMessage")));
        }
        return ok("The app is up to date", new JsonPrimitive(""));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? toInt(x[i], 0) : 0;
            int v = i < y.length ? toInt(y[i], 0) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    private Reply acceptTermsCondition(Account account, JsonObject p) {
        if (!doctorId(account).equals(str(p, "DoctorID"))) {
            return fail("Unknown doctor.");
        }
        account.acceptTnC = "1";
        return ok("Terms and conditions accepted.", null);
    }

    // ---------------------------------------------------------------- profile

    private Reply getProfileConfiguration(Account account, JsonObject p) {
        String clinicId = str(p, "ClinicID");
        if (!clinicId.equals(account.organizationId) && !clinicId.equals(clinicId())) {
            return fail("Clinic not found.");
        }
        return ok("Profile configuration", profileConfiguration.deepCopy());
    }

    private Reply updateDoctorProfile(Account account, JsonObject p) {
        if (!doctorId(account).equals(str(p, "DoctorRecordId"))) {
            return fail("Unknown doctor.");
        }
        if (str(p, "FirstName").trim().isEmpty()) {
            return fail("Please enter the first name.");
        }
        String gender = choice(profileConfiguration.getAsJsonArray("Gender"), str(p, "Gender"));
        if (gender == null) {
            return fail("Please choose a gender from the list.");
        }
        String title = str(p, "Title").isEmpty() ? "" : choice(profileConfiguration.getAsJsonArray("Title"), str(p, "Title"));
        if (title == null) {
            return fail("Please choose a title from the list.");
        }
        int slots = toInt(str(p, "SlotsDuration"), -1);
        if (slots < 1 || slots > 240) {
            return fail("The slot duration must be a number of minutes.");
        }
        String discountText = str(p, "Discount").trim();
        int discount = discountText.isEmpty() ? 0 : toInt(discountText, -1);
        if (discount < 0 || discount > 100) {
            return fail("The discount must be from 0 to 100.");
        }
        String pictureUrl = str(account.profile, "ProfilePicture");
        String picture = str(p, "ProfilePictureByteStream");
        if (!picture.trim().isEmpty()) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(picture.trim().replace('-', '+').replace('_', '/'));
            } catch (IllegalArgumentException e) {
                return fail("The profile picture could not be read.");
            }
            if (bytes.length == 0) {
                return fail("The profile picture could not be read.");
            }
            String file = "doctor-" + doctorId(account) + "-" + (nextPictureNo++) + ".jpg";
            pictures.put(file, bytes);
            pictureUrl = baseUrl() + IMAGE_PATH + file;
        }
        JsonObject profile = account.profile;
        profile.addProperty("Title", title);
        for (String key : new String[]{"FirstName", "MiddleName", "LastName", "MobileNumber", "LandlineNumber",
                "SpecialtyEHR", "Specialization", "RegistrationNumber", "DoctorDegree", "ConsultationFees", "Experience"}) {
            profile.addProperty(key, str(p, key).trim());
        }
        profile.addProperty("Gender", gender);
        profile.addProperty("SlotsDuration", Integer.toString(slots));
        profile.addProperty("Discount", Integer.toString(discount));
        profile.addProperty("ProfilePicture", pictureUrl);
        return ok("Profile updated.", profileOf(account));
    }

    /** Returns the list's own spelling of value (compared ignoring case), or null when not listed. */
    private static String choice(JsonArray list, String value) {
        for (JsonElement element : list) {
            String listed = element.isJsonObject() ? str(element.getAsJsonObject(), "Value") : element.getAsString();
            if (listed.equalsIgnoreCase(value.trim())) return listed;
        }
        return null;
    }

    // ---------------------------------------------------------------- patients

    private Reply addPatient(JsonObject p) {
        if (!clinicId().equals(str(p, "ClinicId"))) {
            return fail("Clinic not found.");
        }
        Patient patient = new Patient();
        patient.clinicId = clinicId();
        patient.middleName = "";
        patient.lastName = "";
        Reply invalid = fillPatient(patient, p);
        if (invalid != null) {
            return invalid;
        }
        patient.id = "PAT-" + (nextPatientNo++);
        patients.put(patient.id, patient);
        return ok("Patient added.", new JsonPrimitive("PatientID:" + patient.id));
    }

    private Reply updatePatientProfile(JsonObject p) {
        Patient patient = patients.get(str(p, "PatientID"));
        if (patient == null || !patient.clinicId.equals(str(p, "ClinicId"))) {
            return fail("Patient not found.");
        }
        Patient edited = new Patient();
        edited.id = patient.id;
        edited.clinicId = patient.clinicId;
        edited.middleName = str(p, "MiddleName").trim();
        edited.lastName = str(p, "LastName").trim();
        Reply invalid = fillPatient(edited, p);
        if (invalid != null) {
            return invalid;
        }
        patients.put(edited.id, edited);
        return ok("Patient profile updated.", null);
    }

    /** Checks and copies the patient fields both AddPatient and UpdatePatientProfile send. */
    private static Reply fillPatient(Patient patient, JsonObject p) {
        String firstName = str(p, "FirstName").trim();
        String mobile = str(p, "MobileNumber").trim();
        String gender = str(p, "Gender").trim();
        String dob = str(p, "DOB").trim();
        String age = str(p, "Age").trim();
        if (firstName.isEmpty()) return fail("Please enter the patient's name.");
        if (mobile.isEmpty()) return fail("Please enter the patient's mobile number.");
        if (gender.isEmpty()) return fail("Please choose the patient's gender.");
        if (!dob.isEmpty()) {
            LocalDate born = parseDob(dob);
            if (born == null || born.isAfter(LocalDate.now())) return fail("Please enter a valid date of birth (dd-MM-yyyy).");
        } else if (age.isEmpty()) {
            return fail("Please enter the date of birth or the age.");
        }
        patient.firstName = firstName;
        patient.mobile = mobile;
        patient.gender = gender;
        patient.dob = dob;
        patient.age = age;
        return null;
    }

    private Reply searchPatient(JsonObject p) {
        String clinicId = str(p, "ClinicId");
        String term = str(p, "SearchTerm").trim().toLowerCase(Locale.ROOT);
        List<Patient> found = new ArrayList<>();
        for (Patient patient : patients.values()) {
            if (!clinicId.isEmpty() && !clinicId.equals(patient.clinicId)) continue;
            if (term.isEmpty() || patient.fullName().toLowerCase(Locale.ROOT).contains(term)
                    || patient.mobile.toLowerCase(Locale.ROOT).contains(term)) {
                found.add(patient);
            }
        }
        found.sort((a, b) -> a.fullName().compareToIgnoreCase(b.fullName()));
        JsonArray data = new JsonArray();
        for (Patient patient : found) {
            JsonObject o = new JsonObject();
            o.addProperty("PatientID", patient.id);
            o.addProperty("FirstName", patient.firstName);
            o.addProperty("MiddleName", patient.middleName);
            o.addProperty("LastName", patient.lastName);
            o.addProperty("DOB", patient.dob);
            o.addProperty("Age", ageText(patient));
            o.addProperty("Gender", patient.gender);
            o.addProperty("MobileNumber", patient.mobile);
            o.addProperty("ClinicId", patient.clinicId);
            data.add(o);
        }
        return ok(found.size() + " patient(s) found", data);
    }

    /** The age as sent, or worked out from the date of birth as "<n> Years|Months|Days". */
    private static String ageText(Patient patient) {
        if (!patient.age.isEmpty()) return patient.age;
        LocalDate born = parseDob(patient.dob);
        if (born == null) return "";
        Period period = Period.between(born, LocalDate.now());
        if (period.getYears() >= 1) return period.getYears() + " Years";
        if (period.getMonths() >= 1) return period.getMonths() + " Months";
        return period.getDays() + " Days";
    }

    /** Age in whole years on the given day, or -1 when neither date of birth nor age in years is known. */
    private static int ageOn(String dob, String age, LocalDate day) {
        LocalDate born = parseDob(dob);
        if (born != null) return Math.max(0, Period.between(born, day).getYears());
        String[] parts = age.trim().split("\\s+");
        if (parts.length == 0 || toInt(parts[0], -1) < 0) return -1;
        String unit = parts.length > 1 ? parts[1].toLowerCase(Locale.ROOT) : "years";
        return unit.startsWith("y") ? toInt(parts[0], -1) : 0;
    }

    private static LocalDate parseDob(String dob) {
        if (dob == null || dob.trim().isEmpty()) return null;
        try {
            return LocalDate.parse(dob.trim(), DateTimeFormatter.ofPattern("d-M-yyyy", Locale.US));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- slots

    private Reply scheduleAppointment(Account account, JsonObject p) {
        if (!doctorId(account).equals(str(p, "DoctorID"))) {
            return fail("Unknown doctor.");
        }
        if (!clinicId().equals(str(p, "ClinicID"))) {
            return fail("Clinic not found.");
        }
        LocalDateTime startDay = parseDateTime(str(p, "StartDate"), false);
        if (startDay == null) {
            return fail("Please choose a valid start date.");
        }
        LocalDate first = startDay.toLocalDate();
        int count = toInt(str(p, "Frequency"), -1);
        if (count < 1) {
            return fail("Please choose how many times the schedule repeats.");
        }
        String mode = str(p, "FrequencyMode").trim().toLowerCase(Locale.ROOT);
        LocalDate last;
        if (mode.startsWith("week")) {
            // A week runs Sunday to Saturday, so one week ends on the Saturday of the start date's week.
            last = first.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)).plusWeeks(count - 1);
        } else if (mode.startsWith("month")) {
            last = first.plusMonths(count - 1).with(TemporalAdjusters.lastDayOfMonth());
        } else if (mode.startsWith("day") || mode.startsWith("dai")) {
            last = first.plusDays(count - 1);
        } else if (mode.startsWith("year")) {
            last = first.plusYears(count - 1).with(TemporalAdjusters.lastDayOfYear());
        } else {
            return fail("Unknown repeat mode " + str(p, "FrequencyMode") + ".");
        }
        Set<DayOfWeek> days = new LinkedHashSet<>();
        for (String name : str(p, "WorkingDays").split(",")) {
            if (name.trim().isEmpty()) continue;
            DayOfWeek day = dayOf(name.trim());
            if (day == null) {
                return fail("Unknown day " + name.trim() + ".");
            }
            days.add(day);
        }
        if (days.isEmpty()) {
            return fail("Please choose at least one day.");
        }
        LocalTime from = parseClock(str(p, "StartTime"), str(p, "StartTimeAMPM"));
        LocalTime to = parseClock(str(p, "EndTime"), str(p, "EndTimeAMPM"));
        if (from == null || to == null) {
            return fail("Please choose valid start and end times.");
        }
        if (!to.isAfter(from)) {
            return fail("The end time must be after the start time.");
        }
        String location = str(p, "Location").trim();
        if (location.isEmpty()) {
            return fail("Please choose a location.");
        }
        String doctorName = str(p, "DoctorName").trim().isEmpty() ? str(account.profile, "FirstName") : str(p, "DoctorName").trim();
        LocalDateTime now = LocalDateTime.now();
        int made = 0;
        for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
            if (days.contains(day.getDayOfWeek())) {
                made += createFreeSlots(account, day.atTime(from), day.atTime(to), location, doctorName, now);
            }
        }
        if (made == 0) {
            return fail("No free slots were created: the chosen times are already taken, have passed or are shorter than one slot.");
        }
        return ok(made + " free slots created from " + first.format(SHOWN_DATE) + " to " + last.format(SHOWN_DATE) + ".", null);
    }

    private static DayOfWeek dayOf(String name) {
        for (DayOfWeek day : DayOfWeek.values()) {
            String full = day.name().toLowerCase(Locale.ROOT);
            String n = name.toLowerCase(Locale.ROOT);
            if (full.equals(n) || (n.length() >= 2 && full.startsWith(n))) return day;
        }
        return null;
    }

    private static LocalTime parseClock(String time, String amPm) {
        String text = (time.trim() + (amPm.trim().isEmpty() ? "" : " " + amPm.trim())).toUpperCase(Locale.US)
                .replace("A.M.", "AM").replace("P.M.", "PM");
        for (String pattern : new String[]{"h:mm a", "h:mm:ss a", "H:mm", "H:mm:ss"}) {
            try {
                return LocalTime.parse(text, formatter(pattern));
            } catch (DateTimeParseException e) {
                // next pattern
            }
        }
        return null;
    }

    private Reply addFreeSlots(Account account, JsonObject p) {
        if (!doctorId(account).equals(str(p, "DoctorRecordId"))) {
            return fail("Unknown doctor.");
        }
        LocalDateTime start = parseDateTime(str(p, "AppointmentStart"), false);
        LocalDateTime end = parseDateTime(str(p, "AppointmentEnd"), true);
        if (start == null || end == null) {
            return fail("Please choose a valid start and end time.");
        }
        if (!end.isAfter(start)) {
            return fail("The end time must be after the start time.");
        }
        String location = str(p, "Location").trim();
        if (location.isEmpty()) {
            return fail("Please choose a location.");
        }
        String doctorName = str(p, "DoctorName").trim().isEmpty() ? str(account.profile, "FirstName") : str(p, "DoctorName").trim();
        int made = createFreeSlots(account, start, end, location, doctorName, null);
        if (made == 0) {
            return fail("No free slots were added: the time is already taken or shorter than one slot ("
                    + slotMinutes(account) + " minutes).");
        }
        return ok(made + " free slots added.", null);
    }

    /** Splits [from, to) into slots of the doctor's length; skips slots that overlap any stored one. */
    private int createFreeSlots(Account account, LocalDateTime from, LocalDateTime to, String location, String doctorName,
                                LocalDateTime notBefore) {
        int minutes = slotMinutes(account);
        int made = 0;
        for (LocalDateTime s = from; !s.plusMinutes(minutes).isAfter(to); s = s.plusMinutes(minutes)) {
            LocalDateTime e = s.plusMinutes(minutes);
            if (notBefore != null && s.isBefore(notBefore)) continue;
            if (overlapping(doctorId(account), s, e, false, null).size() > 0) continue;
            Appointment slot = newAppointment(account);
            slot.start = s;
            slot.end = e;
            slot.location = location;
            slot.doctorName = doctorName;
            made++;
        }
        return made;
    }

    private Appointment newAppointment(Account account) {
        Appointment a = new Appointment();
        a.id = Integer.toString(nextAppointmentNo++);
        a.idDem = "DEM" + a.id;
        a.doctorId = doctorId(account);
        a.clinicId = clinicId();
        a.organizationId = account.organizationId;
        a.doctorName = str(account.profile, "FirstName");
        a.systemDateTime = LocalDateTime.now().withNano(0);
        appointments.put(a.id, a);
        return a;
    }

    /** Stored appointments of the doctor overlapping [start, end); only booked ones when bookedOnly. */
    private List<Appointment> overlapping(String doctorId, LocalDateTime start, LocalDateTime end, boolean bookedOnly,
                                          Set<String> except) {
        List<Appointment> list = new ArrayList<>();
        for (Appointment a : appointments.values()) {
            if (!a.doctorId.equals(doctorId) || (bookedOnly && a.isFree()) || (except != null && except.contains(a.id))) continue;
            if (a.start.isBefore(end) && start.isBefore(a.end)) list.add(a);
        }
        return list;
    }

    private void removeFreeSlots(String doctorId, LocalDateTime start, LocalDateTime end) {
        for (Appointment a : overlapping(doctorId, start, end, false, null)) {
            if (a.isFree()) appointments.remove(a.id);
        }
    }

    /** Gives the time of a booked appointment back as free slots of the doctor's length. */
    private void release(Account account, Appointment a) {
        appointments.remove(a.id);
        createFreeSlots(account, a.start, a.end, a.location, a.doctorName, null);
    }

    private Reply deleteAppointmentSlots(Account account, JsonObject p) {
        if (!doctorId(account).equals(str(p, "DoctorRecordId"))) {
            return fail("Unknown doctor.");
        }
        if (!str(p, "ClinicID").isEmpty() && !clinicId().equals(str(p, "ClinicID"))) {
            return fail("Clinic not found.");
        }
        String id = str(p, "AppointmentId").trim();
        LocalDateTime start = parseDateTime(str(p, "StartDate"), false);
        LocalDateTime end = parseDateTime(str(p, "EndDate"), true);
        if (id.isEmpty() && (start == null || end == null)) {
            return fail("Please choose a valid start and end time.");
        }
        if (start != null && end != null && !end.isAfter(start)) {
            return fail("The end time must be after the start time.");
        }
        List<String> doomed = new ArrayList<>();
        if (!id.isEmpty()) {
            Appointment slot = appointments.get(id);
            if (slot == null || !slot.doctorId.equals(doctorId(account))) {
                return fail("Slot not found.");
            }
            if (!slot.isFree()) {
                return fail("This slot is booked; cancel the appointment instead.");
            }
            doomed.add(slot.id);
        }
        if (start != null && end != null) {
            for (Appointment a : appointments.values()) {
                if (a.isFree() && a.doctorId.equals(doctorId(account)) && !a.start.isBefore(start) && !a.end.isAfter(end)
                        && !doomed.contains(a.id)) {
                    doomed.add(a.id);
                }
            }
        }
        if (doomed.isEmpty()) {
            return fail("No free slots found in the chosen time.");
        }
        for (String d : doomed) {
            appointments.remove(d);
        }
        return ok(doomed.size() + " free slot(s) deleted.", null);
    }

    // ---------------------------------------------------------------- appointments

    private Reply addAppointment(Account account, JsonObject p) {
        if (!doctorId(account).equals(str(p, "DoctorRecordId"))) {
            return fail("Unknown doctor.");
        }
        String patientName = str(p, "AppointmentPatientName").trim();
        if (patientName.isEmpty()) {
            return fail("Please enter the patient's name.");
        }
        String patientId = str(p, "AppointmentPatientId").trim();
        Patient patient = patientId.isEmpty() ? null : patients.get(patientId);
        if (!patientId.isEmpty() && patient == null) {
            return fail("Patient not found.");
        }
        String slotId = str(p, "AppointmentId").trim();
        Appointment slot = null;
        LocalDateTime start;
        LocalDateTime end;
        LocalDateTime sentEnd = parseDateTime(str(p, "AppointmentEnd"), false);
        if (!slotId.isEmpty()) {
            slot = appointments.get(slotId);
            if (slot == null || !slot.doctorId.equals(doctorId(account)) || !slot.isFree()) {
                return fail("This slot is no longer free. Please choose another one.");
            }
            start = slot.start;
            end = sentEnd != null && sentEnd.isAfter(slot.end) ? sentEnd : slot.end;
        } else {
            start = parseDateTime(str(p, "AppointmentStart"), false);
            end = sentEnd;
            if (start == null || end == null) {
                return fail("Please choose a valid start and end time.");
            }
            if (!end.isAfter(start)) {
                return fail("The end time must be after the start time.");
            }
        }
        if (!overlapping(doctorId(account), start, end, true, null).isEmpty()) {
            return fail("The chosen time overlaps another appointment.");
        }
        Appointment a;
        if (slot != null) {
            a = slot;
            for (Appointment other : overlapping(doctorId(account), start, end, false, Collections.singleton(slot.id))) {
                appointments.remove(other.id);
            }
        } else {
            removeFreeSlots(doctorId(account), start, end);
            a = newAppointment(account);
        }
        a.start = start;
        a.end = end;
        a.status = "Confirmed";
        a.patientId = patientId;
        a.patientName = patientName;
        a.purpose = str(p, "AppointmentPurpose").trim();
        a.visitType = str(p, "AppointmentType").trim();
        if (!str(p, "Location").trim().isEmpty()) a.location = str(p, "Location").trim();
        if (!str(p, "DoctorName").trim().isEmpty()) a.doctorName = str(p, "DoctorName").trim();
        a.mobile = !str(p, "PatientMobileNumber").trim().isEmpty() ? str(p, "PatientMobileNumber").trim()
                : patient != null ? patient.mobile : "";
        a.gender = !str(p, "PatientGender").trim().isEmpty() ? str(p, "PatientGender").trim()
                : patient != null ? patient.gender : "";
        a.dob = !str(p, "PatientDOB").trim().isEmpty() ? str(p, "PatientDOB").trim() : patient != null ? patient.dob : "";
        a.systemDateTime = LocalDateTime.now().withNano(0);
        return ok("Appointment booked for " + start.format(SHOWN) + ".", null);
    }

    private Reply getAppointmentsByType(JsonObject p) {
        List<Appointment> found = new ArrayList<>();
        Reply invalid = select(p, found);
        if (invalid != null) {
            return invalid;
        }
        found.sort((a, b) -> {
            int c = b.start.compareTo(a.start);
            return c != 0 ? c : b.id.compareTo(a.id);
        });
        JsonArray list = new JsonArray();
        for (Appointment a : found) {
            list.add(toJson(a));
        }
        JsonObject data = new JsonObject();
        data.add("AppointList", list);
        return ok(found.size() + " appointment(s) found", data);
    }

    /**
     * Shared filter of GetAppointmentsByType and GetAppointmentsAnalytics: doctor, clinic, patient
     * (each when given), statuses listed in AppointmentType, StartDate <= start <= EndDate.
     */
    private Reply select(JsonObject p, List<Appointment> into) {
        LocalDateTime from = parseDateTime(str(p, "StartDate"), false);
        LocalDateTime to = parseDateTime(str(p, "EndDate"), true);
        if (from == null || to == null) {
            return fail("Please choose a valid start and end date.");
        }
        List<String> statuses = new ArrayList<>();
        for (String s : str(p, "AppointmentType").split(",")) {
            if (!s.trim().isEmpty()) statuses.add(s.trim().toLowerCase(Locale.ROOT));
        }
        if (statuses.isEmpty()) {
            return fail("Please choose the appointment types.");
        }
        String doctorId = str(p, "DoctorID");
        String clinicId = str(p, "ClinicID");
        String patientId = str(p, "PatientID");
        for (Appointment a : appointments.values()) {
            if (!doctorId.isEmpty() && !doctorId.equals(a.doctorId)) continue;
            if (!clinicId.isEmpty() && !clinicId.equals(a.clinicId)) continue;
            if (!patientId.isEmpty() && !patientId.equals(a.patientId)) continue;
            if (!statuses.contains(a.status.toLowerCase(Locale.ROOT))) continue;
            if (a.start.isBefore(from) || a.start.isAfter(to)) continue;
            into.add(a);
        }
        return null;
    }

    private JsonObject toJson(Appointment a) {
        Patient patient = a.patientId.isEmpty() ? null : patients.get(a.patientId);
        JsonObject o = new JsonObject();
        o.addProperty("AppointmentId", a.id);
        o.addProperty("AppointmentIdDEM", a.idDem);
        o.addProperty("AppointmentStart", a.start.format(ISO));
        o.addProperty("AppointmentEnd", a.end.format(ISO));
        o.addProperty("DoctorRecordId", a.doctorId);
        o.addProperty("AppointmentPatientName", a.patientName);
        o.addProperty("AppointmentStatus", a.status);
        o.addProperty("AppointmentPatientId", a.patientId);
        o.addProperty("AppointmentPurpose", a.purpose);
        o.addProperty("VisitType", a.visitType);
        o.addProperty("Location", a.location);
        o.addProperty("DoctorName", a.doctorName);
        o.addProperty("SystemDateTime", a.systemDateTime.format(ISO));
        o.addProperty("OrganizationId", a.organizationId);
        o.addProperty("PatientMobileNumber", !a.mobile.isEmpty() || patient == null ? a.mobile : patient.mobile);
        o.addProperty("NameAddress", patient != null ? patient.fullName() : a.patientName);
        return o;
    }

    private Appointment booked(Account account, String id) {
        Appointment a = appointments.get(id == null ? "" : id.trim());
        return a != null && !a.isFree() && a.doctorId.equals(doctorId(account)) ? a : null;
    }

    private Reply cancelAppointment(Account account, JsonObject p) {
        Appointment a = booked(account, str(p, "AppointmentId"));
        if (a == null) {
            return fail("Appointment not found, or it is not booked.");
        }
        release(account, a);
        return ok("Appointment cancelled.", null);
    }

    private Reply updateAppointmentStatus(Account account, JsonObject p) {
        Appointment a = booked(account, str(p, "AppointmentId"));
        if (a == null) {
            return fail("Appointment not found, or it is not booked.");
        }
        String status = null;
        for (String s : BOOKED) {
            if (s.equalsIgnoreCase(str(p, "Status").trim())) status = s;
        }
        if (status == null) {
            return fail("Unknown status " + str(p, "Status") + ".");
        }
        a.status = status;
        a.systemDateTime = LocalDateTime.now().withNano(0);
        return ok("Appointment status changed to " + status + ".", null);
    }

    private Reply rescheduleToSlot(Account account, JsonObject p) {
        Appointment old = booked(account, str(p, "oldAppointmentId"));
        if (old == null) {
            return fail("Appointment not found, or it is not booked.");
        }
        Appointment slot = appointments.get(str(p, "newAppointmentId").trim());
        if (slot == null || !slot.isFree() || !slot.doctorId.equals(old.doctorId)) {
            return fail("The chosen slot is no longer free. Please choose another one.");
        }
        slot.status = "Confirmed";
        slot.patientId = old.patientId;
        slot.patientName = old.patientName;
        slot.purpose = str(p, "purpose").trim().isEmpty() ? old.purpose : str(p, "purpose").trim();
        slot.visitType = old.visitType;
        slot.mobile = old.mobile;
        slot.gender = old.gender;
        slot.dob = old.dob;
        slot.systemDateTime = LocalDateTime.now().withNano(0);
        release(account, old);
        return ok("Appointment moved to " + slot.start.format(SHOWN) + ".", null);
    }

    private Reply rescheduleToStart(Account account, JsonObject p) {
        if (!str(p, "DoctorID").isEmpty() && !doctorId(account).equals(str(p, "DoctorID"))) {
            return fail("Unknown doctor.");
        }
        List<Appointment> moving = new ArrayList<>();
        for (String id : str(p, "AppointmentIDs").split(",")) {
            if (id.trim().isEmpty()) continue;
            Appointment a = booked(account, id);
            if (a == null) {
                return fail("Appointment " + id.trim() + " not found, or it is not booked.");
            }
            moving.add(a);
        }
        LocalDateTime from = parseDateTime(str(p, "StartDate"), false);
        if (from == null) {
            return fail("Please choose a valid start time.");
        }
        int slots = toInt(str(p, "TimeSpan"), 0);
        if (slots < 1) {
            return fail("Please choose the number of slots.");
        }
        if (moving.isEmpty()) {
            // No ids (the scheduler's menu sends none): the doctor's appointments of AppointmentType
            // that start from StartDate to EndDate, or to the end of that day when EndDate is empty.
            LocalDateTime to = str(p, "EndDate").trim().isEmpty() ? from.toLocalDate().atTime(23, 59, 59)
                    : parseDateTime(str(p, "EndDate"), true);
            for (Appointment a : appointments.values()) {
                if (!a.isFree() && a.doctorId.equals(doctorId(account)) && a.status.equalsIgnoreCase(str(p, "AppointmentType").trim())
                        && !a.start.isBefore(from) && (to == null || !a.start.isAfter(to))) {
                    moving.add(a);
                }
            }
        }
        if (moving.isEmpty()) {
            return fail("No appointments to move from the chosen start time.");
        }
        // Each appointment moves later by TimeSpan slots of the doctor's length (IntervalMode "Slot").
        long minutes = (long) slots * slotMinutes(account);
        Set<String> ids = new LinkedHashSet<>();
        for (Appointment a : moving) ids.add(a.id);
        List<LocalDateTime[]> targets = new ArrayList<>();
        for (Appointment a : moving) {
            LocalDateTime[] range = {a.start.plusMinutes(minutes), a.end.plusMinutes(minutes)};
            if (!overlapping(a.doctorId, range[0], range[1], true, ids).isEmpty()) {
                return fail("The new time overlaps another appointment.");
            }
            targets.add(range);
        }
        String status = "Confirmed";
        for (String s : BOOKED) {
            if (s.equalsIgnoreCase(str(p, "AppointmentType").trim())) status = s;
        }
        for (Appointment a : moving) {
            release(account, a);
        }
        for (int i = 0; i < moving.size(); i++) {
            Appointment a = moving.get(i);
            removeFreeSlots(a.doctorId, targets.get(i)[0], targets.get(i)[1]);
            a.start = targets.get(i)[0];
            a.end = targets.get(i)[1];
            a.status = status;
            if (!str(p, "Comments").trim().isEmpty()) a.purpose = str(p, "Comments").trim();
            a.systemDateTime = LocalDateTime.now().withNano(0);
            appointments.put(a.id, a);
        }
        return ok(moving.size() + " appointment(s) moved " + minutes + " minutes later.", null);
    }

    // ---------------------------------------------------------------- analytics

    private Reply getAppointmentsAnalytics(JsonObject p) {
        List<Appointment> found = new ArrayList<>();
        Reply invalid = select(p, found);
        if (invalid != null) {
            return invalid;
        }
        if (found.isEmpty()) {
            return ok("No appointments in this period", new JsonPrimitive(""));
        }
        List<int[]> bands = new ArrayList<>();
        JsonElement groups = p.get("AgeGroup");
        if (groups != null && groups.isJsonArray()) {
            for (JsonElement g : groups.getAsJsonArray()) {
                if (!g.isJsonObject()) continue;
                bands.add(new int[]{toInt(str(g.getAsJsonObject(), "LowerLimit"), 0), toInt(str(g.getAsJsonObject(), "UpperLimit"), 0)});
            }
        }
        if (bands.isEmpty()) {
            for (int lower = 0; lower < 100; lower += 20) bands.add(new int[]{lower, lower + 20});
        }
        int[] bandTotals = new int[bands.size()];
        int male = 0, female = 0, unspecified = 0;
        Map<LocalDate, Integer> perDay = new TreeMap<>();
        for (Appointment a : found) {
            Patient patient = a.patientId.isEmpty() ? null : patients.get(a.patientId);
            String gender = !a.gender.isEmpty() ? a.gender : patient != null ? patient.gender : "";
            if ("male".equalsIgnoreCase(gender)) male++;
            else if ("female".equalsIgnoreCase(gender)) female++;
            else unspecified++;
            String dob = !a.dob.isEmpty() ? a.dob : patient != null ? patient.dob : "";
            int age = ageOn(dob, patient != null ? patient.age : "", a.start.toLocalDate());
            for (int i = 0; age >= 0 && i < bands.size(); i++) {
                boolean last = i == bands.size() - 1;
                if (age >= bands.get(i)[0] && (age < bands.get(i)[1] || last)) {
                    bandTotals[i]++;
                    break;
                }
            }
            perDay.merge(a.start.toLocalDate(), 1, Integer::sum);
        }
        JsonObject data = new JsonObject();
        JsonArray genderRatio = new JsonArray();
        genderRatio.add(genderItem("Male", male));
        genderRatio.add(genderItem("Female", female));
        genderRatio.add(genderItem("Unspecified", unspecified));
        data.add("GenderRatio", genderRatio);
        JsonArray ageBands = new JsonArray();
        for (int i = 0; i < bands.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("Age", bands.get(i)[0] + "-" + bands.get(i)[1]);
            o.addProperty("Total", bandTotals[i]);
            ageBands.add(o);
        }
        data.add("AgeBandRatio", ageBands);
        JsonArray dayWise = new JsonArray();
        for (Map.Entry<LocalDate, Integer> e : perDay.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("Count", e.getValue());
            o.addProperty("Date", e.getKey().atStartOfDay().format(ISO));
            dayWise.add(o);
        }
        data.add("AppointmentDayWise", dayWise);
        JsonArray total = new JsonArray();
        JsonObject t = new JsonObject();
        t.addProperty("Total", found.size());
        total.add(t);
        data.add("TotalAppointment", total);
        return ok("Analytics for " + found.size() + " appointment(s)", data);
    }

    private static JsonObject genderItem(String gender, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("gender", gender);
        o.addProperty("total", Integer.toString(total));
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private static String doctorId(Account account) {
        return str(account.profile, "DoctorRecordId");
    }

    private String clinicId() {
        return str(clinic, "ClinicRecordId");
    }

    private static int slotMinutes(Account account) {
        int minutes = toInt(str(account.profile, "SlotsDuration"), 10);
        return minutes > 0 ? minutes : 10;
    }

    /** A member as text ("" when missing or null); numbers and booleans give their plain text. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int toInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static DateTimeFormatter formatter(String pattern) {
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern).toFormatter(Locale.US);
    }

    /**
     * Reads the app's forms: "MM-dd-yyyy hh:mm:ss AM", "MM-dd-yyyy HH:mm:ss", "MM-dd-yyyy" and ISO.
     * A date alone means the start of the day, or its last second when endOfDay.
     */
    private static LocalDateTime parseDateTime(String text, boolean endOfDay) {
        String s = text == null ? "" : text.trim().replaceAll("\\s+", " ").toUpperCase(Locale.US)
                .replace("A.M.", "AM").replace("P.M.", "PM");
        if (s.isEmpty()) return null;
        for (String pattern : DATE_TIME_PATTERNS) {
            try {
                return LocalDateTime.parse(s, formatter(pattern));
            } catch (DateTimeParseException e) {
                // next pattern
            }
        }
        for (String pattern : DATE_PATTERNS) {
            try {
                LocalDate day = LocalDate.parse(s, formatter(pattern));
                return endOfDay ? day.atTime(23, 59, 59) : day.atStartOfDay();
            } catch (DateTimeParseException e) {
                // next pattern
            }
        }
        return null;
    }
}
