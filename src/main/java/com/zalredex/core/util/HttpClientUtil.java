/*
 * Sends GET or POST requests with Apache HttpClient and returns the response body as text. doGet
 * and doPost only build the request, putting params in the URL or in a form body, then pass it
 * with the headers to execute, which opens a fresh default client for each call and closes it with
 * the response.
 */
package com.zalredex.core.util;

import com.zalredex.util.Util;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTTP 请求: answers the reply's body as UTF-8 text, whatever its status.
 */
public class HttpClientUtil {

    /**
     * The parameters go into the query string.
     */
    public String doGet(String url, Map<String, Object> params, Map<String, String> headers) throws IOException, URISyntaxException {
        URIBuilder builder = new URIBuilder(url);
        if (params != null) {
            // A null value is sent as an empty string, because null2String maps null to "".
            params.forEach((name, value) -> builder.addParameter(name, Util.null2String(value)));
        }
        return execute(new HttpGet(builder.build()), headers);
    }

    /**
     * The parameters go into a form body (application/x-www-form-urlencoded, UTF-8).
     */
    public String doPost(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
        HttpPost post = new HttpPost(url);
        List<NameValuePair> pairs = new ArrayList<>();
        if (params != null) {
            params.forEach((name, value) -> pairs.add(new BasicNameValuePair(name, Util.null2String(value))));
        }
        post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
        return execute(post, headers);
    }

    private String execute(HttpRequestBase request, Map<String, String> headers) throws IOException {
        if (headers != null) {
            // setHeader replaces any header of the same name already on the request.
            headers.forEach(request::setHeader);
        }
        // try-with-resources closes the response first, then the client, after the body has been
        // read into a String.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            // A reply without an entity, such as a 204, gives the empty string rather than null.
            return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}
