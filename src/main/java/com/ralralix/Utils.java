package com.ralralix;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Toasts and the HTTP calls to the app's servers.
 */
public class Utils {

    public static void toastS(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toastL(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The response body parsed as an object, or null when the request or the parse fails.
     */
    public static JSONObject getJSONFromUrl(String url) {
        String response = getStringFromUrl(url);
        try {
            return response == null ? null : new JSONObject(response);
        } catch (JSONException e) {
            Log.e("error", "" + e.getMessage());
            return null;
        }
    }

    /**
     * The response body of a GET, or null when the request fails.
     */
    public static String getStringFromUrl(String url) {
        try {
            return request(url, null);
        } catch (IOException e) {
            Log.e("error", "" + e.getMessage());
            return null;
        }
    }

    /**
     * POSTs the object as JSON and gives the response body, or an empty text when the request
     * fails.
     */
    public static String postObject(String url, JSONObject object) {
        try {
            return request(url, object.toString());
        } catch (IOException e) {
            Log.e("error", "" + e.getMessage());
            return "";
        }
    }

    private static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
