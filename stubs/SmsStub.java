// Stand-in for the SMS sender the mobile program sends sign-in codes through (sms.url).
// Not the real service: it sends nothing, it keeps and prints the last code per phone.
// Run: java stubs/SmsStub.java [port]   (default 9101)
//   POST /sms/send  {"phoneNumber":"...","code":"..."}  -> {"statusCode":200}
//   GET  /sms/last?phoneNumber=...                     -> the last code sent to that phone
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsStub {

    private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9101;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sms/send", SmsStub::send);
        server.createContext("/sms/last", SmsStub::last);
        server.start();
        System.out.println("SMS stand-in on 127.0.0.1:" + port);
    }

    private static void send(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String phone = field(body, "phoneNumber");
        String code = field(body, "code");
        if (phone == null || code == null) {
            answer(exchange, "{\"statusCode\":400,\"message\":\"phoneNumber and code are required\"}");
            return;
        }
        LAST_CODES.put(phone, code);
        System.out.println("SMS to " + phone + ": code " + code);
        answer(exchange, "{\"statusCode\":200}");
    }

    private static void last(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String phone = query == null ? null : query.replaceFirst("^.*phoneNumber=([^&]*).*$", "$1");
        String code = phone == null ? null : LAST_CODES.get(phone);
        answer(exchange, code == null ? "" : code);
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
