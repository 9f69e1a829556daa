/*
 * Sends a JSON body by HTTP POST and returns the whole response body as one string. Static
 * accessors supply two service base URLs and two fixed header token values. The constructor keeps
 * the activity and creates a Handler, stored in a static field that every instance shares.
 * startHttpPostRequest blocks the calling thread until the body is read. It writes the last
 * response and entity into static fields, so each call replaces the values left by any other call.
 */
package com.eldetia.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class HttpRequestHelper {

    private Activity mActivity;
    private Context mContext;
    static private String ACCOUNT_URL = "https://account.service.example";
    static private String SOCIAL_URL = "https://social.service.example";

    static public String getBaseURL() {
        return ACCOUNT_URL;
    }

    static public String getSocialURL() {
        return SOCIAL_URL;
    }

    static public String getAccountHeaderToken() {
        return "ABtSGVNKDFVRClpYAQkICAcPATBQKgc2B2pWYQVlWjQBZFJsVDAFOgc0BGUAaAViAW8=";
    }

    static public String getSocialHeaderToken() {
        return "ABtSEVNQDEhRGlpYAQ8IEAcVAVhQRgdJBxFWAQURWloBZlJyVDgFMgczBGAAYAVgAWdUYAFmAjc=";
    }

    private static final Header HEADER_CONTENT = new BasicHeader(
            "Content-Type", "application/json");

    /**
     * new Handler() binds to the calling thread's Looper and throws if that thread has none. Each
     * construction replaces the shared static handler.
     */
    public HttpRequestHelper(Activity activity, Context context) {
        mActivity = activity;
        mContext = context;
        mHandler = new Handler();
    }


    /**
     * These are shared by every instance. A call reads them back only within its own execution,
     * right after setting them.
     */
    private static HttpResponse httpResponse = null;
    private static HttpEntity httpEntity = null;

    private static Handler mHandler = null;


    public String startHttpPostRequest(String url,
                                                        String jsonStr, String tagStr) {
        InputStream inputStream = null;
        String result = "";
        mActivity.getSharedPreferences("account",
                Activity.MODE_PRIVATE);
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("Content-Type", "application/json");
        // The social token is sent whatever URL is passed, including the account base URL.
        httpPost.addHeader("ACCESS-AUTH-TOKEN", getSocialHeaderToken());


        // Each call gets its own client, whose connection manager is shut down in the finally
        // block.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // 发送Json请求数据
            httpPost.setEntity(new StringEntity(jsonStr, "UTF-8"));
            // 获取响应信息
            httpResponse = httpClient.execute(httpPost);
            httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line = null;
            // readLine drops line terminators, so a body of "{", "\"a\":1" and "}" on three lines
            // comes back as {"a":1}.
            while ((line = bufferedReader.readLine()) != null) {
                result = result + line;
            }
        } catch (Exception e) {
            // Any failure, such as an I/O error or a response without an entity, yields an empty
            // string. Callers therefore cannot tell a failure from an empty body.
            e.printStackTrace();
            result = "";
        } finally {
            // This runs on both success and failure. Errors raised while closing the stream are
            // ignored, so they never replace the result.
            httpClient.getConnectionManager().shutdown();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public void startUserHttpPostRequest(String url,
                                         String jsonStr, String tagStr, String token_code, String token_verified_code) {
    }


    public void startUserHttpGetRequest(String url,
                                        String tagStr, String token_code, String token_verified_code) {
    }


    public void httpGetRequest(String url) {
    }


}
