// Stand-in for the WeChat open API (wx.api-url) that both programs call.
// Not the real service: it knows no users; it answers from what each request carries.
// Run: java stubs/WxStub.java [port]   (default 9111)
//   GET  /sns/jscode2session?appid&secret&js_code&grant_type -> {"openid","session_key"} made from appid and code;
//        a code works once (then errcode 40163), a missing appid/secret/code gives errcode 40013/41008
//   POST /cgi-bin/stable_token {"grant_type","appid","secret"}  -> {"access_token","expires_in":7200}
//   POST /wxa/getwxacodeunlimit?access_token= {"scene","page","width"} -> a PNG drawn from scene and page;
//        a token this stand-in did not give out gives errcode 40001, a missing scene errcode 40169
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WxStub {

    private static final Set<String> USED_CODES = ConcurrentHashMap.newKeySet();

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9111;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sns/jscode2session", WxStub::jscode2session);
        server.createContext("/cgi-bin/stable_token", WxStub::stableToken);
        server.createContext("/wxa/getwxacodeunlimit", WxStub::wxacode);
        server.start();
        System.out.println("WeChat open API stand-in on 127.0.0.1:" + port);
    }

    private static void jscode2session(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String appid = q.get("appid"), code = q.get("js_code");
        // Any non-blank secret is accepted here, while the real service checks the secret against
        // the appid.
        if (blank(appid) || blank(q.get("secret"))) {
            json(exchange, error(40013, "invalid appid"));
        } else if (blank(code)) {
            json(exchange, error(41008, "missing code"));
        } else if (!USED_CODES.add(appid + "|" + code)) {
            json(exchange, error(40163, "code been used"));
        } else {
            // The real service gives one openid per user and app whatever the code, but here the
            // openid comes from the code, so each fresh code looks like a new user.
            String openid = "o" + UUID.nameUUIDFromBytes((appid + "|" + code).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            System.out.println("jscode2session " + appid + " code " + code + " -> " + openid);
            json(exchange, "{\"openid\":\"" + openid + "\",\"session_key\":\"" + UUID.randomUUID() + "\"}");
        }
    }

    private static void stableToken(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        String appid = field(body, "appid");
        if (!"client_credential".equals(field(body, "grant_type"))) {
            json(exchange, error(40002, "invalid grant_type"));
        } else if (blank(appid) || blank(field(body, "secret"))) {
            json(exchange, error(40013, "invalid appid"));
        } else {
            // Each call issues a new token, unlike the real stable_token, which returns the same
            // one while it is still valid; tokens here also never expire despite expires_in.
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(token, appid);
            System.out.println("stable_token for " + appid);
            json(exchange, "{\"access_token\":\"" + token + "\",\"expires_in\":7200}");
        }
    }

    private static void wxacode(HttpExchange exchange) throws IOException {
        String token = query(exchange).get("access_token");
        String body = body(exchange);
        String scene = field(body, "scene"), page = field(body, "page");
        if (token == null || !TOKENS.containsKey(token)) {
            json(exchange, error(40001, "invalid credential, access_token is invalid or not latest"));
            return;
        }
        // Only a blank scene is rejected, whereas the real service also refuses a scene longer
        // than 32 characters.
        if (blank(scene)) {
            json(exchange, error(40169, "invalid length for scene"));
            return;
        }
        String width = field(body, "width");
        int size = Math.max(280, Math.min(1280, width == null ? 430 : Integer.parseInt(width)));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        g.setColor(Color.BLACK);
        // The dots form a pattern seeded from scene and page, not a code that can be scanned.
        Random dots = new Random((scene + "|" + page).hashCode());
        int cell = size / 24;
        for (int x = 2; x < 22; x++) {
            for (int y = 2; y < 18; y++) {
                if (dots.nextBoolean()) {
                    g.fillRect(x * cell, y * cell, cell, cell);
                }
            }
        }
        g.drawString("scene=" + scene, 2 * cell, 20 * cell);
        g.drawString("page=" + (page == null ? "(home)" : page), 2 * cell, 22 * cell);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        System.out.println("wxacode scene=" + scene + " page=" + page);
        send(exchange, "image/png", png.toByteArray());
    }

    private static String error(int code, String message) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + message + "\"}";
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A string or number field of a flat JSON object. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"((?:\\\\.|[^\"\\\\])*)\"|(-?[0-9.]+))").matcher(json);
        if (!m.find()) {
            return null;
        }
        return m.group(1) != null ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2);
    }

    private static void json(HttpExchange exchange, String text) throws IOException {
        send(exchange, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
