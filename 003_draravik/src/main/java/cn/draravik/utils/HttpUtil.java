/*
 * Sends one-shot HTTP GET and POST calls through Apache HttpClient, opening a new default client
 * for every call and closing it, with the response, before returning. The four Map-based entry
 * points all route to doHttpRequest, which uses createHttpRequest to put the parameters in the
 * query string, a form body or a JSON body, and then adds headers with addHeaders. The three
 * JSONObject-based methods send a UTF-8 JSON body directly and differ only in what they return:
 * the body text, the raw bytes of a 200 response, or the status code together with the body. I/O
 * and URI errors surface as RuntimeException.
 */
package cn.draravik.utils;

import com.alibaba.fastjson2.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    /**
     * Mode tags that createHttpRequest compares with equals to decide whether parameters go into
     * the query string, a form body or a JSON body.
     */
    private final static String URL_CONCATENATION = "url-concatenation";
    private final static String FORM_URLENCODED = "form-urlencoded";
    private final static String JSON_BODY = "json";

    /**
     * Keys of the JSONObject built by postJsonCarryStatusCode; callers read the status with
     * STATUS_CODE and the body text, or null, with RESPONSE.
     */
    public static final String STATUS_CODE = "code";
    public static final String RESPONSE = "res";

    private HttpUtil() {}

    /**
     * Parameters are appended to the URL query, e.g. params {q: x} on path /s become /s?q=x; the
     * body of any status is returned as text, and null when the response has no entity.
     */
    public static String doGet(String url, Map<String, String> headers, Map<String, String> params) {
        return doHttpRequest(url, headers, params, HttpMethod.GET, URL_CONCATENATION);
    }

    /**
     * Sends params as a flat JSON object of strings, e.g. {id: "7"} becomes {"id":"7"}; a null map
     * sends {}.
     */
    public static String doPost(String url, Map<String, String> headers, Map<String, String> params) {
        return doHttpRequest(url, headers, params, HttpMethod.POST, JSON_BODY);
    }

    /**
     * POST with params only in the query string and no request body.
     */
    public static String doPostWithUrlParams(String url, Map<String, String> headers, Map<String, String> params) {
        return doHttpRequest(url, headers, params, HttpMethod.POST, URL_CONCATENATION);
    }

    /**
     * POST with params as a UTF-8 application/x-www-form-urlencoded body; a null or empty map
     * sends an empty form.
     */
    public static String doPostFormUrlencoded(String url, Map<String, String> headers, Map<String, String> params) {
        return doHttpRequest(url, headers, params, HttpMethod.POST, FORM_URLENCODED);
    }

    /**
     * Returns the response body as UTF-8 text whatever the status code, so an error response comes
     * back the same way as a success; null when there is no entity.
     */
    public static String doPostJson(String url, Map<String, String> headers, JSONObject jsonObject) {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost request = new HttpPost(url);
            addHeaders(request, headers);

            // Set JSON body
            StringEntity entity = new StringEntity(jsonObject.toString(),
                    ContentType.APPLICATION_JSON.withCharset(StandardCharsets.UTF_8));
            request.setEntity(entity);

            try (CloseableHttpResponse response = httpClient.execute(request)) {
                return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            }

        } catch (IOException e) {
            throw new RuntimeException("HTTP POST JSON request error", e);
        }
    }

    /**
     * Posts a JSON body and returns the raw response bytes.
     */
    public static byte[] postRtnBytes(String url, Map<String, String> headers, JSONObject jsonObject){
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost request = new HttpPost(url);
            addHeaders(request, headers);

            // Set JSON body
            StringEntity entity = new StringEntity(jsonObject.toString(),
                    ContentType.APPLICATION_JSON.withCharset(StandardCharsets.UTF_8));
            request.setEntity(entity);

            try (CloseableHttpResponse response = httpClient.execute(request)) {
                // Only status 200 is accepted; any other, including 201 or 204, raises
                // IOException, which the catch below wraps into RuntimeException.
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream is = response.getEntity().getContent();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    // Copies the entity stream in 4096-byte chunks until read returns -1, so the
                    // whole body is held in memory before it is returned.
                    while((len = is.read(buffer,0,buffer.length))!=-1){
                        bos.write(buffer,0,len);
                    }
                    bos.flush();
                    return bos.toByteArray();
                }else {
                    throw new IOException("HTTP error: " + response.getStatusLine().getStatusCode());
                }
            }

        } catch (IOException e) {
            throw new RuntimeException("HTTP POST JSON request error", e);
        }
    }


    /**
     * Unlike doPostJson, the status is reported alongside the body: e.g. a 404 with body "x" gives
     * {"code":404,"res":"x"}, and a response with no entity gives res holding null.
     */
    public static JSONObject postJsonCarryStatusCode(String url, Map<String, String> headers, JSONObject jsonObject) {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost request = new HttpPost(url);
            addHeaders(request, headers);

            // Set JSON body
            StringEntity entity = new StringEntity(jsonObject.toString(),
                    ContentType.APPLICATION_JSON.withCharset(StandardCharsets.UTF_8));
            request.setEntity(entity);

            try (CloseableHttpResponse response = httpClient.execute(request)) {
                int statusCode = response.getStatusLine().getStatusCode();
                if (response.getEntity() != null) {
                    String res = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                    return JSONObject.of(STATUS_CODE, statusCode, RESPONSE, res);
                } else {
                    return JSONObject.of(STATUS_CODE, statusCode, RESPONSE, null);
                }
            }

        } catch (IOException e) {
            throw new RuntimeException("HTTP POST JSON request error", e);
        }
    }


    /**
     * Builds the name/value pairs up front, though only form mode reads them; null or empty params
     * leave the list empty. Client and response are closed by try-with-resources even when reading
     * fails, and the wrapped error message carries the URL.
     */
    private static String doHttpRequest(String url, Map<String, String> headers, Map<String, String> params,
                                        HttpMethod method, String paramType) {
        List<NameValuePair> pairList = new ArrayList<>();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                pairList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpRequestBase request = createHttpRequest(url, method, params, pairList, paramType);
            addHeaders(request, headers);

            try (CloseableHttpResponse response = client.execute(request)) {
                HttpEntity entity = response.getEntity();
                return entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
            }
        } catch (IOException | URISyntaxException e) {
            throw new RuntimeException("HTTP request error: " + url, e);
        }
    }

    private static HttpRequestBase createHttpRequest(String url, HttpMethod method, Map<String, String> params,
                                                     List<NameValuePair> pairList, String paramType)
            throws URISyntaxException {
        // GET never carries a body; params are added to the query only in URL_CONCATENATION mode,
        // which is the only mode doGet passes.
        if (method == HttpMethod.GET) {
            URIBuilder uriBuilder = new URIBuilder(url);
            if (paramType.equals(URL_CONCATENATION) && params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    uriBuilder.addParameter(entry.getKey(), entry.getValue());
                }
            }
            return new HttpGet(uriBuilder.build());

        } else if (method == HttpMethod.POST) {
            HttpPost post;
            // URIBuilder keeps any query already in url and appends these params after it, so a
            // url ending in ?a=1 plus params {b: 2} ends in ?a=1&b=2.
            if (paramType.equals(URL_CONCATENATION) && params != null && !params.isEmpty()) {
                // Append the params to the query string
                URIBuilder uriBuilder = new URIBuilder(url);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    uriBuilder.addParameter(entry.getKey(), entry.getValue());
                }
                post = new HttpPost(uriBuilder.build());
            } else {
                post = new HttpPost(url);
            }
            // Form mode encodes pairList and JSON mode serializes params; URL_CONCATENATION sets
            // no entity, so that POST goes out without a body.
            if (paramType.equals(FORM_URLENCODED)) {
                post.setEntity(new UrlEncodedFormEntity(pairList, StandardCharsets.UTF_8));
            } else if (paramType.equals(JSON_BODY)) {
                JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
                StringEntity entity = new StringEntity(json.toString(),
                        ContentType.APPLICATION_JSON.withCharset(StandardCharsets.UTF_8));
                post.setEntity(entity);
            }
            return post;
        }
        // Reached only when method is neither GET nor POST, which with this two-value enum means a
        // null method.
        throw new IllegalArgumentException("Unsupported HTTP method: " + method);
    }

    /**
     * Uses addHeader, so each entry adds a header line instead of replacing one with the same
     * name; a null or empty map adds nothing.
     */
    private static void addHeaders(HttpRequestBase request, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    public enum HttpMethod {
        GET, POST
    }
}
