/*
 * Stand-in for the studio's booking server, which can't be had here. It answers the calls this
 * app makes (SOAP services, the token endpoint, the liability waiver upload and push device
 * registration) from the data in stubs/booking-data.xml, and keeps what it receives in memory.
 *
 * Run alone (JDK only): java stubs/server/booking/BookingServer.java [port] [data file]
 */
package booking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class BookingServer {

    private static final String NAMESPACE = "urn:fma:booking";
    private static final String ERROR_UNHANDLED = "9999";
    private static final String ERROR_NO_CLIENT = "201";
    private static final int DEFAULT_PAGE_SIZE = 100;
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern JSON_PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern WAIVER_PATH = Pattern.compile("/api/sites/(-?\\d+)/liabilitywaiver");

    /** A waiver file as it was received. */
    public static class Waiver {
        public final int siteId;
        public final String fileName;
        public final byte[] data;

        Waiver(int siteId, String fileName, byte[] data) {
            this.siteId = siteId;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final HttpServer server;
    private final LocalDate today = LocalDate.now();
    private final Element studio;
    private final List<Element> staff;
    private final List<Element> sessionTypes;
    private final List<Element> classes;
    private final List<Element> enrollments;
    private final List<Element> clients;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> pushDevices = new ConcurrentHashMap<>();
    private final List<Waiver> waivers = new CopyOnWriteArrayList<>();
    private final List<String> passwordMails = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        BookingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/booking-data.xml"));
        System.out.println("Booking server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    /**
     * Starts the server on 127.0.0.1 at the port, 0 for any free one.
     */
    public static BookingServer start(int port, Path dataFile) throws Exception {
        return new BookingServer(port, dataFile);
    }

    private BookingServer(int port, Path dataFile) throws Exception {
        Element data;
        try (InputStream in = Files.newInputStream(dataFile)) {
            data = parse(in).getDocumentElement();
        }
        studio = children(data, "studio").get(0);
        staff = children(data, "staff");
        sessionTypes = children(data, "sessionType");
        classes = children(data, "class");
        enrollments = children(data, "enrollment");
        clients = children(data, "client");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Waiver> getWaivers() {
        return waivers;
    }

    /** @return the client id each registered push token belongs to */
    public Map<String, String> getPushDevices() {
        return pushDevices;
    }

    /** @return the addresses a new password was mailed to */
    public List<String> getPasswordMails() {
        return passwordMails;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Matcher waiver = WAIVER_PATH.matcher(path);
            if (path.startsWith("/soap/")) {
                send(exchange, 200, "text/xml; charset=utf-8", soap(body));
            } else if (path.equals("/api/token") && "POST".equals(exchange.getRequestMethod())) {
                token(exchange, json(body));
            } else if (waiver.matches() && "POST".equals(exchange.getRequestMethod())) {
                waiver(exchange, Integer.parseInt(waiver.group(1)), body);
            } else if (path.equals("/api/push/devices") && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> device = json(body);
                pushDevices.put(device.get("Token"), device.get("ClientId"));
                send(exchange, 200, "application/json", "{\"Token\":\"" + device.get("Token") + "\",\"ClientId\":\"" + device.get("ClientId") + "\"}");
            } else if (path.startsWith("/api/push/devices/") && "DELETE".equals(exchange.getRequestMethod())) {
                boolean known = pushDevices.remove(path.substring("/api/push/devices/".length())) != null;
                send(exchange, known ? 200 : 404, "application/json", "{\"Message\":\"" + (known ? "Unregistered" : "No such device") + "\"}");
            } else {
                send(exchange, 404, "application/json", "{\"Message\":\"No such resource: " + path + "\"}");
            }
        } catch (Exception e) {
            send(exchange, 500, "application/json", "{\"Message\":\"" + e + "\"}");
        }
    }

    // ---- JSON API

    private void token(HttpExchange exchange, Map<String, String> request) throws IOException {
        Element client = null;
        if (request.containsKey("FacebookToken")) {
            client = find(clients, "facebookToken", request.get("FacebookToken"));
        } else {
            Element known = find(clients, "username", request.get("Username"));
            boolean subscriberOk = !request.containsKey("SubscriberId") || studio.getAttribute("siteId").equals(request.get("SubscriberId"));
            if (known != null && known.getAttribute("password").equals(request.get("Password")) && subscriberOk) {
                client = known;
            }
        }
        if (client == null) {
            send(exchange, 401, "application/json", "{\"Message\":\"Invalid credentials\"}");
        } else {
            String token = UUID.randomUUID().toString();
            tokens.put(token, client.getAttribute("username"));
            send(exchange, 200, "application/json", "{\"AccessToken\":\"" + token + "\",\"TokenType\":\"Bearer\"}");
        }
    }

    private void waiver(HttpExchange exchange, int siteId, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType == null ? null : contentType.replaceFirst(".*boundary=", "");
        String[] names = new String[1];
        byte[] file = boundary == null ? null : multipartFile(body, boundary, "Data", names);
        if (file == null) {
            send(exchange, 400, "application/json", "{\"Message\":\"No file in part Data\"}");
            return;
        }
        waivers.add(new Waiver(siteId, names[0], file));
        send(exchange, 200, "application/json", "{\"SiteId\":" + siteId + ",\"FileName\":\"" + names[0] + "\",\"Length\":" + file.length + "}");
    }

    /**
     * @return the bytes of the named part, its file name in fileName[0]; null when it is missing
     */
    private static byte[] multipartFile(byte[] body, String boundary, String partName, String[] fileName) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (int start = text.indexOf(delimiter); start >= 0; start = text.indexOf(delimiter, start + 1)) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int end = text.indexOf("\r\n" + delimiter, start + 1);
            if (headersEnd < 0 || end < 0) {
                break;
            }
            String headers = text.substring(start, headersEnd);
            if (headers.contains("name=\"" + partName + "\"")) {
                Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                fileName[0] = name.find() ? name.group(1) : partName;
                return Arrays.copyOfRange(body, headersEnd + 4, end);
            }
        }
        return null;
    }

    /** Reads a flat JSON object of strings. */
    private static Map<String, String> json(byte[] body) {
        Map<String, String> values = new HashMap<>();
        Matcher pair = JSON_PAIR.matcher(new String(body, StandardCharsets.UTF_8));
        while (pair.find()) {
            Matcher escape = Pattern.compile("\\\\(u([0-9a-fA-F]{4})|.)").matcher(pair.group(2));
            StringBuffer value = new StringBuffer();
            while (escape.find()) {
                String c = escape.group(2) != null ? String.valueOf((char) Integer.parseInt(escape.group(2), 16)) : escape.group(1);
                escape.appendReplacement(value, Matcher.quoteReplacement(c));
            }
            escape.appendTail(value);
            values.put(pair.group(1), value.toString());
        }
        return values;
    }

    // ---- SOAP

    private String soap(byte[] body) throws Exception {
        Element action = firstChild(first(parse(new ByteArrayInputStream(body)).getDocumentElement(), "Body"));
        String name = action.getLocalName();
        Element request = first(action, "Request");
        StringBuilder result = new StringBuilder();
        try {
            checkCredentials(request);
            switch (name) {
                case "GetGymInfo": gymInfo(result); break;
                case "GetStaff": staff(request, result); break;
                case "GetSessionTypes": sessionTypes(request, result); break;
                case "GetClasses": classes(classes, request, result); break;
                case "GetEnrollments": classes(enrollments, request, result); break;
                case "SendUserNewPassword": newPassword(request, result); break;
                default: throw new IllegalArgumentException("Unknown action " + name);
            }
        } catch (RuntimeException e) {
            result.setLength(0);
            status(result, "InvalidParameters", ERROR_UNHANDLED, e.getMessage());
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + name + "Response xmlns=\"" + NAMESPACE + "\"><" + name + "Result>" + result
                + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
    }

    private void checkCredentials(Element request) {
        Element credentials = first(request, "SourceCredentials");
        if (credentials == null
                || !studio.getAttribute("sourceName").equals(text(credentials, "SourceName"))
                || !studio.getAttribute("sourcePassword").equals(text(credentials, "Password"))
                || !studio.getAttribute("siteId").equals(text(first(credentials, "SiteIDs"), "int"))) {
            throw new IllegalArgumentException("Invalid source credentials");
        }
    }

    private void gymInfo(StringBuilder result) {
        Element contact = first(studio, "contact");
        Element settings = first(studio, "settings");
        status(result, "Success", "200", "");
        result.append("<Contact>").append(element("Title", contact.getAttribute("title")))
                .append(element("Website", contact.getAttribute("website")))
                .append(element("SiteID", studio.getAttribute("siteId"))).append("</Contact>");
        result.append("<Settings>").append(element("FeedbackEmail", settings.getAttribute("feedbackEmail")))
                .append(element("HideScheduleFilter", settings.getAttribute("hideScheduleFilter")))
                .append(element("GeofenceEnabled", settings.getAttribute("geofenceEnabled"))).append("</Settings><Tabs>");
        for (Element tab : children(studio, "tab")) {
            result.append("<Tab>").append(element("Name", tab.getAttribute("name"))).append(element("Type", tab.getAttribute("type"))).append("<ProgramIDs>");
            for (String program : tab.getAttribute("programs").trim().split("\\s+")) {
                result.append(element("int", program));
            }
            result.append("</ProgramIDs></Tab>");
        }
        result.append("</Tabs>");
    }

    /** Staff of the given types who teach a class or an enrollment from the given time on. */
    private void staff(Element request, StringBuilder result) {
        List<String> types = values(request, "StaffTypes");
        LocalDateTime from = dateTime(text(request, "StartDateTime"));
        status(result, "Success", "200", "");
        result.append("<StaffMembers>");
        for (Element member : staff) {
            if ((types.isEmpty() || types.contains(member.getAttribute("type"))) && teachesFrom(member.getAttribute("id"), from)) {
                result.append("<Staff>").append(element("ID", member.getAttribute("id")))
                        .append(element("FirstName", member.getAttribute("firstName")))
                        .append(element("LastName", member.getAttribute("lastName"))).append("</Staff>");
            }
        }
        result.append("</StaffMembers>");
    }

    private boolean teachesFrom(String staffId, LocalDateTime from) {
        List<Element> all = new ArrayList<>(classes);
        all.addAll(enrollments);
        for (Element item : all) {
            if (item.getAttribute("staff").equals(staffId) && (from == null || !start(item).isBefore(from))) {
                return true;
            }
        }
        return false;
    }

    private void sessionTypes(Element request, StringBuilder result) {
        List<String> programs = values(request, "ProgramIDs");
        status(result, "Success", "200", "");
        result.append("<SessionTypes>");
        for (Element type : sessionTypes) {
            if (programs.isEmpty() || programs.contains(type.getAttribute("program"))) {
                result.append(sessionType(type));
            }
        }
        result.append("</SessionTypes>");
    }

    /** The classes in the time range of the given programs, ordered by start time, one page. */
    private void classes(List<Element> source, Element request, StringBuilder result) {
        LocalDateTime from = dateTime(text(request, "StartDateTime"));
        LocalDateTime to = dateTime(text(request, "EndDateTime"));
        List<String> programs = values(request, "ProgramIDs");
        int pageSize = text(request, "PageSize") == null ? DEFAULT_PAGE_SIZE : Integer.parseInt(text(request, "PageSize"));
        int pageIndex = text(request, "CurrentPageIndex") == null ? 0 : Integer.parseInt(text(request, "CurrentPageIndex"));
        List<Element> matching = new ArrayList<>();
        for (Element item : source) {
            LocalDateTime start = start(item);
            String program = byId(sessionTypes, item.getAttribute("sessionType")).getAttribute("program");
            if ((from == null || !start.isBefore(from)) && (to == null || start.isBefore(to))
                    && (programs.isEmpty() || programs.contains(program))) {
                matching.add(item);
            }
        }
        matching.sort(Comparator.comparing(this::start));
        status(result, "Success", "200", "");
        result.append(element("PageSize", String.valueOf(pageSize))).append(element("CurrentPageIndex", String.valueOf(pageIndex)))
                .append(element("TotalPageCount", String.valueOf((matching.size() + pageSize - 1) / pageSize))).append("<Classes>");
        for (Element item : matching.subList(Math.min(matching.size(), pageIndex * pageSize), Math.min(matching.size(), (pageIndex + 1) * pageSize))) {
            Element teacher = byId(staff, item.getAttribute("staff"));
            result.append("<Class>").append(element("ID", item.getAttribute("id"))).append(element("Name", item.getAttribute("name")))
                    .append(element("StartDateTime", DATE_TIME.format(start(item))))
                    .append(element("EndDateTime", DATE_TIME.format(start(item).toLocalDate().atTime(LocalTime.parse(item.getAttribute("end"))))))
                    .append("<Staff>").append(element("ID", teacher.getAttribute("id")))
                    .append(element("FirstName", teacher.getAttribute("firstName")))
                    .append(element("LastName", teacher.getAttribute("lastName"))).append("</Staff>")
                    .append(sessionType(byId(sessionTypes, item.getAttribute("sessionType")))).append("</Class>");
        }
        result.append("</Classes>");
    }

    /** Gives the client with that email a new password and mails it. */
    private void newPassword(Element request, StringBuilder result) {
        String email = text(request, "UserEmail");
        Element client = null;
        for (Element candidate : clients) {
            if (candidate.getAttribute("email").equalsIgnoreCase(email)) {
                client = candidate;
            }
        }
        if (client == null) {
            status(result, "FailedAction", ERROR_NO_CLIENT, "No client has the email address " + email + ".");
        } else {
            client.setAttribute("password", UUID.randomUUID().toString().substring(0, 8));
            passwordMails.add(client.getAttribute("email"));
            status(result, "Success", "200", "A new password was sent to " + client.getAttribute("email") + ".");
        }
    }

    private static String sessionType(Element type) {
        return "<SessionType>" + element("ID", type.getAttribute("id")) + element("Name", type.getAttribute("name"))
                + element("ProgramID", type.getAttribute("program")) + "</SessionType>";
    }

    private static void status(StringBuilder result, String status, String errorCode, String message) {
        result.append(element("Status", status)).append(element("ErrorCode", errorCode)).append(element("Message", message));
    }

    private LocalDateTime start(Element item) {
        return today.plusDays(Integer.parseInt(item.getAttribute("day"))).atTime(LocalTime.parse(item.getAttribute("start")));
    }

    // ---- XML helpers

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) {
                found.add((Element) node);
            }
        }
        return found;
    }

    private static Element first(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static Element firstChild(Element parent) {
        return first(parent, null);
    }

    private static String text(Element parent, String name) {
        Element element = first(parent, name);
        return element == null ? null : element.getTextContent().trim();
    }

    private static List<String> values(Element parent, String listName) {
        List<String> values = new ArrayList<>();
        for (Element item : children(first(parent, listName), null)) {
            values.add(item.getTextContent().trim());
        }
        return values;
    }

    private static LocalDateTime dateTime(String text) {
        return text == null || text.isEmpty() ? null : LocalDateTime.parse(text);
    }

    private static Element find(List<Element> elements, String attribute, String value) {
        for (Element element : elements) {
            if (element.getAttribute(attribute).equals(value)) {
                return element;
            }
        }
        return null;
    }

    private static Element byId(List<Element> elements, String id) {
        Element found = find(elements, "id", id);
        if (found == null) {
            throw new IllegalArgumentException("No item " + id);
        }
        return found;
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    // ---- HTTP helpers

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
