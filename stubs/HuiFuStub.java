// Stand-in for HuiFu's payment API (huifu-vendor.pay-api, refund-api, acct-payment-api).
// Not the real service: it moves no money and never reports a payment by itself. It answers each
// signed request from its own fields: a placed order is always unpaid (resp_code 00000100,
// trans_stat P); a person plays the payment notify by calling the mobile program's webhook.
// Run: java stubs/HuiFuStub.java [port]   (default 9103)
//   POST /v2/trade/payment/jspay           trade_type T_* -> data.pay_info, A_* -> data.qr_code
//   POST /v2/trade/payment/scanpay/refund  -> data.trans_stat S when ord_amt is a positive amount
//   POST /v2/trade/acctpayment/pay         -> resp_code 00000000 when the split names a huifu_id
// A request without sign, or without a field the call needs, is refused (resp_code 10000000).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HuiFuStub {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9103;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/trade/payment/jspay", HuiFuStub::pay);
        server.createContext("/v2/trade/payment/scanpay/refund", HuiFuStub::refund);
        server.createContext("/v2/trade/acctpayment/pay", HuiFuStub::acctPayment);
        server.start();
        System.out.println("HuiFu stand-in on 127.0.0.1:" + port);
    }

    private static void pay(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        // Here sign only has to be present, unlike HuiFu, which verifies it against the merchant's
        // public key and refuses a bad one.
        String missing = missing(body, "sign", "req_seq_id", "req_date", "huifu_id", "trade_type", "trans_amt", "notify_url");
        if (missing == null && !positive(field(body, "trans_amt"))) {
            missing = "trans_amt";
        }
        if (missing != null) {
            refuse(exchange, missing);
            return;
        }
        String tradeType = field(body, "trade_type");
        String seq = field(body, "req_seq_id");
        StringBuilder data = echo(body, "req_seq_id", "req_date", "huifu_id", "trade_type", "trans_amt")
                .append(",\"resp_code\":\"00000100\",\"resp_desc\":\"下单成功\",\"trans_stat\":\"P\"");
        if (tradeType.startsWith("T_")) {
            String payInfo = String.format("{\"appId\":\"%s\",\"timeStamp\":\"%d\",\"nonceStr\":\"%s\",\"package\":\"prepay_id=stub%s\",\"signType\":\"RSA\",\"paySign\":\"stub-%s\"}",
                    field(body, "sub_appid"), System.currentTimeMillis() / 1000, UUID.randomUUID().toString().replace("-", ""), seq, seq);
            data.append(",\"pay_info\":\"").append(payInfo.replace("\"", "\\\"")).append('"');
        } else {
            data.append(",\"qr_code\":\"stub-qr:").append(seq).append('"');
        }
        System.out.println("pay " + seq + " " + tradeType + " " + field(body, "trans_amt") + ": unpaid");
        answer(exchange, data);
    }

    private static void refund(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        String missing = missing(body, "sign", "req_seq_id", "req_date", "ord_amt");
        if (missing != null) {
            refuse(exchange, missing);
            return;
        }
        // Any positive ord_amt succeeds here, with no lookup of the original order, unlike HuiFu,
        // which refuses a refund beyond what is left of the paid amount.
        boolean ok = positive(field(body, "ord_amt"));
        System.out.println("refund " + field(body, "req_seq_id") + " of " + field(body, "org_req_seq_id") + ": " + (ok ? "S" : "F"));
        answer(exchange, echo(body, "req_seq_id", "req_date", "huifu_id", "ord_amt")
                .append(ok ? ",\"resp_code\":\"00000000\",\"resp_desc\":\"退款成功\",\"trans_stat\":\"S\""
                        : ",\"resp_code\":\"00000000\",\"resp_desc\":\"退款金额不正确\",\"trans_stat\":\"F\""));
    }

    private static void acctPayment(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        String missing = missing(body, "sign", "req_seq_id", "req_date", "out_huifu_id", "ord_amt", "huifu_id");
        if (missing == null && !positive(field(body, "ord_amt"))) {
            missing = "ord_amt";
        }
        if (missing != null) {
            refuse(exchange, missing);
            return;
        }
        // The split succeeds here without looking at any balance, unlike HuiFu, which fails it
        // when the paying account holds too little.
        System.out.println("account payment " + field(body, "ord_amt") + " to " + field(body, "huifu_id"));
        answer(exchange, echo(body, "req_seq_id", "req_date", "out_huifu_id", "ord_amt")
                .append(",\"resp_code\":\"00000000\",\"resp_desc\":\"交易成功\",\"trans_stat\":\"S\""));
    }

    private static String missing(String body, String... names) {
        for (String name : names) {
            String value = field(body, name);
            if (value == null || value.isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static boolean positive(String amount) {
        try {
            return new BigDecimal(amount).signum() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static StringBuilder echo(String body, String... names) {
        StringBuilder data = new StringBuilder();
        for (String name : names) {
            String value = field(body, name);
            if (value != null) {
                data.append(data.length() == 0 ? "" : ",").append('"').append(name).append("\":\"").append(value).append('"');
            }
        }
        return data;
    }

    private static void refuse(HttpExchange exchange, String name) throws IOException {
        System.out.println("refused: " + name + " missing or wrong");
        answer(exchange, new StringBuilder("\"resp_code\":\"10000000\",\"resp_desc\":\"" + name + " 缺失或有误\""));
    }

    /** A string or number value of the first "name" key anywhere in the JSON text. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"([^\"]*)\"|([-0-9.]+))").matcher(json);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, StringBuilder data) throws IOException {
        // The answer holds only data and no sign, unlike HuiFu's responses, which carry a sign for
        // the caller to verify.
        byte[] bytes = ("{\"data\":{" + data + "}}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
