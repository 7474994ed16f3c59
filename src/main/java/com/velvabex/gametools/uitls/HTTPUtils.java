/*
 * Wraps a Volley request queue to send GET and POST requests and report results through small
 * listener interfaces, each of which gets either a parsed result or a JSONObject meant to hold an
 * "errMsg" key. init must run first, because every request is added to the shared static
 * requestQueue. Relative paths are resolved against one of two base URLs chosen by EnableDebugURL,
 * and the "WithAppid" variants add an appid header read from GTStorage. One POST variant accepts
 * replies that are either plain JSON or AES-encrypted Base64 that AESUtil decrypts with
 * GTUser.AESKEY.
 */
package com.velvabex.gametools.uitls;

import android.app.Application;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.user.GTUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPUtils {
    private static String BaseURL = "https://game.service.example";
    private static String TestBaseURL = "https://testgame.service.example";
    /**
     * Read on every getUrl call, so switching it affects only URLs built afterwards.
     */
    public static boolean EnableDebugURL = false;


    /**
     * onSuccess gets the parsed reply object; onFail gets an error object built by the request's
     * error branch.
     */
    public interface HttpListener {
        void onSuccess(JSONObject json);

        void onFail(JSONObject json);
    }

    /**
     * Used where the reply should reach the caller as raw text.
     */
    public interface StringRequestListener {
        void onSuccess(String data);

        void onFail(JSONObject json);
    }

    /**
     * onSuccess receives the same directory and file name the body was written to.
     */
    public interface DownloadListener {
        void onSuccess(String path, String filename);

        void onFail(JSONObject json);
    }

    /**
     * Stays null until init runs; the POST methods then return without calling the listener, so
     * init must run before any request is made.
     */
    protected static RequestQueue requestQueue;


    /**
     * Each call builds a new queue and replaces the previous one; requests already added stay on
     * the old queue.
     */
    public static synchronized void init(Application application) {
        requestQueue = Volley.newRequestQueue(application);
    }

    /**
     * A missing leading slash is added, so "user/info" becomes the base URL plus "/user/info"; a
     * suffix that already starts with "/" is appended unchanged.
     */
    public static String getUrl(String suffix) {
        if (!suffix.startsWith("/")) {
            suffix = "/" + suffix;
        }
        return (EnableDebugURL ? TestBaseURL : BaseURL) + suffix;
    }

    public static synchronized RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Read fresh for every request; when nothing is stored the header is sent with an empty value.
     */
    private static String getAppId() {
        return GTStorage.getStorage("INTERNAL_STORAGE_APPID", "");
    }


    /**
     * Perform a GET request to a URL, sending the appid header
     *
     * @param url full URL or path relative to the base URL
     */
    public static void httpGetWithAppid(String url, HttpListener listener) {
        Map<String, String> header = new HashMap<>();
        header.put("appid", getAppId());
        httpGet(url, header, listener);
    }

    /**
     * With encodeRes true the body is read as a raw string so it can be either JSON or encrypted
     * text; with false it goes to the JSON-only httpPost. The url is used as given in both
     * branches.
     */
    public static void httpPostWithAppid(String url, JSONObject param, boolean encodeRes, HttpListener listener) {
        if (encodeRes) {
            if (requestQueue == null) return;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (listener != null) {
                        try {
                            // Text wrapped in braces is taken as plain JSON and anything else as
                            // Base64 ciphertext. Any failure on either path, including bad Base64,
                            // a wrong key, bad padding or text that is not a JSON object, ends in
                            // onFail with errMsg "decrypt fail".
                            if (response.startsWith("{") && response.endsWith("}")) {
                                listener.onSuccess(new JSONObject(response));
                            } else {
                                String jsonString = AESUtil.decrypt(response, GTUser.AESKEY);
                                listener.onSuccess(new JSONObject(jsonString));
                            }
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            // The exception message is also logged under tag "HTTP" before the
                            // listener hears of the failure.
                            Logger.d("HTTP", e.getMessage());
                            JSONObject err = new JSONObject();
                            try {
                                err.put("errMsg", "decrypt fail");
                            } catch (JSONException ex) {
                                ex.printStackTrace(System.out);
                            }
                            listener.onFail(err);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null) {
                        JSONObject err = new JSONObject();
                        try {
                            // When the Volley error has no message, put with a null value leaves
                            // no errMsg key, so the listener can receive an empty object.
                            err.put("errMsg", error.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace(System.out);
                        }
                        listener.onFail(err);
                    }
                }
            }) {
                // These headers replace Volley's defaults instead of merging with them, unlike the
                // JSON requests below.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("appid", getAppId());
                    return params;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // A null param sends no body at all.
                        return param != null ? param.toString().getBytes("utf-8") : null;
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }
                    return null;
                }
            };
            // Adding the request to the queue
            requestQueue.add(stringRequest);
        } else {
            Map<String, String> header = new HashMap<>();
            header.put("appid", getAppId());
            httpPost(url, param, header, listener);
        }
    }

    public static void httpPostWithAppid(String url, JSONObject param, HttpListener listener) {
        Map<String, String> header = new HashMap<>();
        header.put("appid", getAppId());
        httpPost(url, param, header, listener);
    }

    public static void httpPost(String url, JSONObject param, HttpListener listener) {
        httpPost(url, param, null, listener);
    }

    /**
     * JsonObjectRequest serialises param as the body and parses the reply as a JSONObject, so a
     * reply that is not a JSON object comes through the error branch and onFail. Volley delivers
     * both callbacks on the main thread.
     */
    public static void httpPost(String url, JSONObject param, Map<String, String> header, HttpListener listener) {
        if (requestQueue == null) return;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, param, response -> {
            if (listener != null) {
                listener.onSuccess(response);
            }
        }, error -> {
            if (listener != null) {
                JSONObject err = new JSONObject();
                try {
                    err.put("errMsg", error.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                listener.onFail(err);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Caller headers are written last, so a caller entry for Content-Type overrides
                // the JSON default set just before.
                Map<String, String> params = new HashMap<>(super.getHeaders());
                params.put("Content-Type", "application/json");
                if (header != null) {
                    for (String key : header.keySet()) {
                        params.put(key, header.get(key));
                    }
                }
                return params;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Perform a GET request to a URL
     *
     * @param url full URL or path relative to the base URL
     */
    public static void httpGet(String url, HttpListener listener) {
        httpGet(url, null, listener);
    }

    /**
     * Passes the response body on as text without parsing it; the url is not resolved against the
     * base URL.
     */
    public static void httpGet(String url, StringRequestListener listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    JSONObject err = new JSONObject();
                    try {
                        err.put("errMsg", error.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace(System.out);
                    }
                    listener.onFail(err);
                }
            }
        });
        requestQueue.add(stringRequest);
    }

    public static void httpGet(String url, Map<String, String> header, HttpListener listener) {
        // Anything not starting with "http" counts as a relative path, so "/user/info" goes to the
        // current base URL plus that path while a full address passes unchanged.
        String fullURL = !url.startsWith("http") ? getUrl(url) : url;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, fullURL, null, response -> {
            if (listener != null) {
                listener.onSuccess(response);
            }
        }, error -> {
            if (listener != null) {
                JSONObject err = new JSONObject();
                try {
                    err.put("errMsg", error.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                listener.onFail(err);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(super.getHeaders());
                params.put("Content-Type", "application/json");
                if (header != null) {
                    for (String key : header.keySet()) {
                        params.put(key, header.get(key));
                    }
                }
                return params;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the body of a GET request and writes it to path/filename, calling onSuccess with the
     * same two values once the file is closed.
     */
    public static void downlaodFile(String url, String path, String filename, DownloadListener listener) {
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                data -> {
                    //写入文件
                    try {
                        // An existing file is overwritten; a missing directory or a write error
                        // raises an IOException that becomes onFail with its message.
                        try (FileOutputStream outputStream = new FileOutputStream(new File(path, filename))) {
                            outputStream.write(data.getBytes(StandardCharsets.ISO_8859_1));
                        }
                        if (listener != null) {
                            listener.onSuccess(path, filename);
                        }
                    } catch (IOException e) {
                        e.printStackTrace(System.out);
                        if (listener != null) {
                            JSONObject err = new JSONObject();
                            try {
                                err.put("errMsg", e.getMessage());
                            } catch (JSONException jsonE) {
                                jsonE.printStackTrace(System.out);
                            }
                            listener.onFail(err);
                        }
                    }
                }, volleyError -> {
            volleyError.printStackTrace(System.out);
            if (listener != null) {
                JSONObject err = new JSONObject();
                try {
                    err.put("errMsg", volleyError.getMessage());
                } catch (JSONException jsonE) {
                    jsonE.printStackTrace(System.out);
                }
                listener.onFail(err);
            }
        }) {
            // ISO-8859-1 keeps one char per byte, so the file gets the response's bytes unchanged.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The response's cache headers are passed along so Volley handles the download
                // like its other cacheable responses.
                return Response.success(new String(response.data, StandardCharsets.ISO_8859_1), HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }
}
