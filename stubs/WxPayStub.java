// Stand-in for the WeChat Pay order query the mobile program polls (wx.pay.domain + order-search-uri).
// Not the real service: no order is ever paid here, every signed query answers trade_state NOTPAY.
// Run: java stubs/WxPayStub.java [port]   (default 9102)
//   GET /v3/pay/transactions/out-trade-no/{out_trade_no}?mchid=...
//       with "Authorization: WECHATPAY2-SHA256-RSA2048 mchid=...,signature=..." -> {"trade_state":"NOTPAY",...}
//       without it -> 401 {"code":"SIGN_ERROR"}
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class WxPayStub {

    private static final String PATH = "/v3/pay/transactions/out-trade-no/";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9102;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, WxPayStub::query);
        server.start();
        System.out.println("WeChat Pay stand-in on 127.0.0.1:" + port);
    }

    private static void query(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String query = exchange.getRequestURI().getQuery();
        String mchid = query == null ? null : query.replaceFirst("^.*mchid=([^&]*).*$", "$1");
        // Only the header's form is checked here, unlike WeChat Pay, which verifies the signature
        // against the merchant's certificate.
        if (auth == null || !auth.startsWith("WECHATPAY2-SHA256-RSA2048 ") || !auth.contains("signature=\"") || mchid == null) {
            answer(exchange, 401, "{\"code\":\"SIGN_ERROR\",\"message\":\"签名错误\"}");
            return;
        }
        String outTradeNo = exchange.getRequestURI().getPath().substring(PATH.length());
        System.out.println("query " + outTradeNo + ": NOTPAY");
        answer(exchange, 200, String.format("{\"mchid\":\"%s\",\"out_trade_no\":\"%s\",\"trade_state\":\"NOTPAY\",\"trade_state_desc\":\"订单未支付\"}",
                mchid, outTradeNo));
    }

    /**
     * No Wechatpay-Signature headers are set here, unlike WeChat Pay, which signs every response.
     */
    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
