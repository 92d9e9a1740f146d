/*
 * Sends form POST requests and returns the reply body. Every request shares one static cookie
 * store, so cookies set by a reply travel with later requests from any caller.
 */
package com.lorlevan.net;

import com.lorlevan.utils.StreamTools;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 表单 POST；全应用共用一个 cookie，登录的会话带到之后的请求
 */
public class MyHttpClient {

    private static final CookieStore COOKIES = new BasicCookieStore();

    /**
     * @return 状态码 200 时的回复正文，否则 null
     */
    public static String doPost(String url, List<NameValuePair> parameters) {
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            client.setCookieStore(COOKIES);
            HttpPost httpPost = new HttpPost(url);
            if (parameters != null) {
                // Parameters are URL-encoded as UTF-8; with null parameters the POST has no body.
                httpPost.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
            }
            HttpResponse response = client.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                return StreamTools.readStream(response.getEntity().getContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
