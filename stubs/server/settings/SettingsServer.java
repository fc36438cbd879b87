package settings;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's settings server, which is not part of this project. Start it with
 * `java stubs/server/settings/SettingsServer.java [port] [data file]` (8080 and
 * stubs/server/settings.txt by default). GET ...amid=N answers from the data file: the AppMaster
 * rows whose AMID is above N and all TodayTrandingMaster rows, each list with its success flag
 * ("1" when it has rows, else "0"). The data file holds a row a line: the table, a space, the
 * row as a JSON object.
 */
public class SettingsServer {

    private static final Pattern AMID = Pattern.compile("\"?amid\"?[=:]\"?(\\d+)", Pattern.CASE_INSENSITIVE);

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Matcher asked = AMID.matcher(String.valueOf(exchange.getRequestURI().getQuery()));
            long above = asked.find() ? Long.parseLong(asked.group(1)) : 0;
            StringJoiner apps = new StringJoiner(",", "[", "]");
            StringJoiner trending = new StringJoiner(",", "[", "]");
            for (String line : Files.readAllLines(data)) {
                String[] row = line.split(" ", 2);
                if (row[0].equals("AppMaster")) {
                    Matcher amid = AMID.matcher(row[1]);
                    if (amid.find() && Long.parseLong(amid.group(1)) > above) {
                        apps.add(row[1]);
                    }
                } else if (row[0].equals("TodayTrandingMaster")) {
                    trending.add(row[1]);
                }
            }
            byte[] body = ("{\"AppDataSuccess\":\"" + (apps.length() > 2 ? 1 : 0) + "\",\"AppMaster\":" + apps
                    + ",\"TodayTrandingSuccess\":\"" + (trending.length() > 2 ? 1 : 0) + "\",\"TodayTrandingMaster\":" + trending
                    + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, Path.of(args.length > 1 ? args[1] : "stubs/server/settings.txt"));
        System.out.println("Settings server at http://localhost:" + port + "/settings?");
    }
}
