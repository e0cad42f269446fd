// Stand-in for the geocoding host (AMap web API form) the admin program asks for a store's
// longitude and latitude (map.url). Not the real service: it knows no places; the point it answers
// is worked out from the address text, so one address always gives the same point in China.
// Run: java stubs/GeoStub.java [port]   (default 9105)
//   GET /v3/geocode/geo?address=...&key=...
//     -> {"status":"1","info":"OK","count":"1","geocodes":[{"formatted_address":"...","location":"lng,lat"}]}
//     without key or address -> {"status":"0","info":"...","count":"0","geocodes":[]}
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GeoStub {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9105;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v3/geocode/geo", GeoStub::geo);
        server.start();
        System.out.println("Geocoding stand-in on 127.0.0.1:" + port);
    }

    private static void geo(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String address = query.get("address");
        if (query.get("key") == null || query.get("key").isEmpty()) {
            answer(exchange, "{\"status\":\"0\",\"info\":\"INVALID_USER_KEY\",\"count\":\"0\",\"geocodes\":[]}");
            return;
        }
        if (address == null || address.isBlank()) {
            answer(exchange, "{\"status\":\"0\",\"info\":\"INVALID_PARAMS\",\"count\":\"0\",\"geocodes\":[]}");
            return;
        }
        int h = address.hashCode();
        double lng = 100 + Math.floorMod(h, 2000000) / 100000.0;            // 100..120
        double lat = 25 + Math.floorMod(h / 2000000, 1500000) / 100000.0;   // 25..40
        String location = String.format(Locale.ROOT, "%.6f,%.6f", lng, lat);
        System.out.println("geocode " + address + " -> " + location);
        answer(exchange, "{\"status\":\"1\",\"info\":\"OK\",\"count\":\"1\",\"geocodes\":[{\"formatted_address\":\""
                + address.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"location\":\"" + location + "\"}]}");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
