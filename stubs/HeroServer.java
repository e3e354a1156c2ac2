// Stand-in for the server at https://srv26.server.example:8444, which can't be had here. It answers
// the five calls that the app's Api makes, computed from the plain tables in a data folder (one
// tab-separated file a table, the first line naming the fields), over TLS with the key in server.p12,
// whose certificate is the app's res/raw/hero_cert.
// Run: java stubs/HeroServer.java [data folder, default stubs/data]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class HeroServer {
    private static final char[] PASSWORD = "herogst".toCharArray();
    private static final Pattern FIELD =
            Pattern.compile("\\s*\"(\\w+)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[-\\w.]+)\\s*(,|$)");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("Stand-in server on https://srv26.server.example:8444");
    }

    public static HttpsServer start(Path data) throws Exception {
        HeroServer hero = new HeroServer();
        for (String table : List.of("tablets", "gestori", "cisterne", "pompe", "erogazioni")) {
            hero.tables.put(table, readTable(data.resolve(table + ".tsv")));
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("stubs/server.p12"))) { ks.load(in, PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8444), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        hero.handle(server, "/gst/enroll", List.of("gst"), hero::enroll);
        hero.handle(server, "/login-gestore", List.of("user", "pass"), hero::login);
        hero.handle(server, "/cisterne", List.of("imp"), req -> hero.list("cisterne", req));
        hero.handle(server, "/pompe", List.of("imp"), req -> hero.list("pompe", req));
        hero.handle(server, "/erogazioni", List.of("imp", "aut"), req -> hero.list("erogazioni", req));
        server.start();
        return server;
    }

    private static List<Map<String, String>> readTable(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file);
        String[] names = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) row.put(names[i], i < cells.length ? cells[i] : "");
            rows.add(row);
        }
        return rows;
    }

    /** Serves POST path: a body without the needed fields gets ok:false, other methods 404. */
    private void handle(HttpsServer server, String path, List<String> needed,
                        Function<Map<String, String>, String> answer) {
        server.createContext(path, ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> req = parse(body);
            if (!path.equals(ex.getRequestURI().getPath()) || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "{\"ok\":false,\"error\":\"Non trovato\"}");
            } else if (req == null || !req.keySet().containsAll(needed)) {
                send(ex, 400, "{\"ok\":false,\"error\":\"Richiesta non valida\"}");
            } else {
                send(ex, 200, answer.apply(req));
            }
        });
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (var out = ex.getResponseBody()) { out.write(bytes); }
    }

    private String enroll(Map<String, String> req) {
        return tables.get("tablets").stream().filter(r -> r.get("gst").equals(req.get("gst"))).findFirst()
                .map(r -> "{\"ok\":true,\"abi\":" + r.get("abi") + "}")
                .orElse("{\"ok\":false,\"error\":\"Tablet non abilitato\"}");
    }

    private String login(Map<String, String> req) {
        return tables.get("gestori").stream()
                .filter(r -> r.get("user").equals(req.get("user")) && r.get("pass").equals(req.get("pass")))
                .findFirst()
                .map(r -> "{\"ok\":true,\"gestore\":{\"cod\":" + value(r.get("cod")) + ",\"user\":"
                        + quote(r.get("user")) + ",\"liv\":" + value(r.get("liv")) + "}}")
                .orElse("{\"ok\":false,\"error\":\"Utente o password errati\"}");
    }

    /** The rows of the request's impianto, newest first where rows have a ts; aut other than 0 keeps that driver's. */
    private String list(String table, Map<String, String> req) {
        String aut = req.getOrDefault("aut", "0");
        return tables.get(table).stream()
                .filter(r -> r.get("imp").equals(req.get("imp")) && ("0".equals(aut) || aut.equals(r.get("aut"))))
                .sorted(Comparator.comparingLong((Map<String, String> r) -> Long.parseLong(r.getOrDefault("ts", "0"))).reversed())
                .map(r -> r.entrySet().stream().map(e -> quote(e.getKey()) + ":" + value(e.getValue()))
                        .collect(Collectors.joining(",", "{", "}")))
                .collect(Collectors.joining(",", "{\"ok\":true,\"list\":[", "]}"));
    }

    /** A flat JSON object as field to value (strings unquoted), or null when the body is none. */
    private static Map<String, String> parse(String body) {
        String s = body.strip();
        if (!s.startsWith("{") || !s.endsWith("}")) return null;
        Map<String, String> out = new HashMap<>();
        Matcher m = FIELD.matcher(s.substring(1, s.length() - 1));
        int at = 0;
        while (m.lookingAt()) {
            String v = m.group(2);
            out.put(m.group(1), v.startsWith("\"") ? v.substring(1, v.length() - 1).replaceAll("\\\\(.)", "$1") : v);
            at = m.end();
            m.region(at, m.regionEnd());
        }
        return at == m.regionEnd() ? out : null;
    }

    /** Numbers and booleans go out as JSON numbers and booleans, the rest as strings. */
    private static String value(String cell) {
        return NUMBER.matcher(cell).matches() || cell.equals("true") || cell.equals("false") ? cell : quote(cell);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
