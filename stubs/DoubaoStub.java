// Stand-in for Doubao (Volcengine Ark) chat completions (doubao.base-url) that the mobile program asks.
// Not a model: it builds its answer from the messages it gets, by two plain rules:
//   - a message saying "只需要回答X或Y" is the instruction: the answer is the option (as written there,
//     brackets and all) that the other messages name, the longer first; when they name neither, the last option;
//   - otherwise the answer is "总结：" and the messages other than the one asking for a summary ("总结").
// Run: java stubs/DoubaoStub.java [port]   (default 9112)
//   POST {base}/chat/completions  header Authorization: Bearer KEY, {"model","messages":[{"role","content"}]}
//        -> {"choices":[{"message":{"role":"assistant","content":ANSWER}}],...}; no key gives 401
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DoubaoStub {

    private static final Pattern CONTENT = Pattern.compile("\"content\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"");

    private static final Pattern OPTIONS = Pattern.compile("只需要回答(.+?)或(.+?)(?:[，。,；;]|$)");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9112;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", DoubaoStub::chat);
        server.start();
        System.out.println("Doubao chat completions stand-in on 127.0.0.1:" + port);
    }

    private static void chat(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (!exchange.getRequestURI().getPath().endsWith("/chat/completions")) {
            send(exchange, 404, "{\"error\":{\"code\":\"NotFound\",\"message\":\"unknown path\"}}");
            return;
        }
        // Any non-empty Bearer value is accepted here, unlike Ark, which checks the key and
        // answers 401 for an unknown one.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
            send(exchange, 401, "{\"error\":{\"code\":\"AuthenticationError\",\"message\":\"the API key is missing\"}}");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        List<String> messages = new ArrayList<>();
        Matcher m = CONTENT.matcher(body);
        while (m.find()) {
            messages.add(unescape(m.group(1)));
        }
        String answer = answer(messages);
        System.out.println(messages + " -> " + answer);
        Matcher model = Pattern.compile("\"model\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        // The reply carries no usage field, unlike Ark's chat completions, which report token
        // counts beside choices.
        send(exchange, 200, "{\"id\":\"" + UUID.randomUUID() + "\",\"object\":\"chat.completion\",\"model\":\""
                + (model.find() ? model.group(1) : "") + "\",\"choices\":[{\"index\":0,\"message\":{\"role\":\"assistant\",\"content\":\""
                + escape(answer) + "\"},\"finish_reason\":\"stop\"}]}");
    }

    static String answer(List<String> messages) {
        for (String instruction : messages) {
            Matcher m = OPTIONS.matcher(instruction);
            if (m.find()) {
                String first = m.group(1), last = m.group(2);
                String content = String.join("\n", messages.stream().filter(s -> s != instruction).toList());
                String a = bare(first).length() >= bare(last).length() ? first : last;
                String b = a == first ? last : first;
                return content.contains(bare(a)) ? a : content.contains(bare(b)) ? b : last;
            }
        }
        String asked = messages.stream().filter(s -> s.contains("总结")).findFirst().orElse(null);
        return "总结：" + String.join(" ", messages.stream().filter(s -> s != asked).toList());
    }

    private static String bare(String option) {
        return option.replace("【", "").replace("】", "");
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) {
                out.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'u' -> {
                    out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                }
                default -> out.append(n);
            }
        }
        return out.toString();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
