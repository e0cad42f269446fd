// Stand-in for the factory station (localhost:8083) that POST /pc/test submits a device to
// (factory-station.url). Not the real station: it stores nothing; it prints each submission and
// answers in the IsoDTO form with the fields it got.
// Run: java stubs/FactoryStationStub.java [port]   (default 8083)
//   GET /device/submitputstore?un=&mu=&hw=&sw=&bt=
//     -> {"rescode":200,"resmsg":"success","success":true,"data":{"un":"..","mu":"..","hw":"..","sw":"..","bt":".."}}
//     without un or mu -> {"rescode":500,"resmsg":"...","success":false,"data":null}
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class FactoryStationStub {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8083;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/device/submitputstore", FactoryStationStub::submit);
        server.start();
        System.out.println("Factory station stand-in on 127.0.0.1:" + port);
    }

    private static void submit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        System.out.println("submitputstore " + query);
        String answer;
        if (isBlank(query.get("un")) || isBlank(query.get("mu"))) {
            answer = "{\"rescode\":500,\"resmsg\":\"un and mu are required\",\"success\":false,\"data\":null}";
        } else {
            String data = query.entrySet().stream()
                    .map(e -> "\"" + json(e.getKey()) + "\":\"" + json(e.getValue()) + "\"")
                    .collect(Collectors.joining(",", "{", "}"));
            answer = "{\"rescode\":200,\"resmsg\":\"success\",\"success\":true,\"data\":" + data + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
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
}
