/*
 * A Volley request that sends the token held by TokenHolder in an authorization header and hands a
 * JSON reply to the success listener. Volley calls getHeaders and getParams while building the
 * request. It then calls parseNetworkResponse with the raw reply, and after that deliverResponse
 * with the parsed result. Decode or JSON failures become a ParseError for the error listener given
 * at construction.
 */
package com.lanrilin.cashland.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the raw Request type, so deliverResponse receives a plain Object.
 */
public class AuthJsonRequest extends Request {

    final String charsetName = "utf-8";
    private Response.Listener<JSONObject> successListener;

    private Map<String,String> headers;


    /**
     * The header map is not sent as HTTP headers; getParams returns it as the request parameters.
     */
    public AuthJsonRequest(int method, String url, Map<String,String> header,
                            Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.successListener = successListener;
        this.headers = header;


    }

    // Wraps the response body and the response headers into one JSON object
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // charsetName is passed together with response.headers to pick the charset used to decode
            // the body bytes.
            String jsonString = new String(response.data,
                    com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers, charsetName));
            // For a body {"a":1} the result is {"data":{"a":1},"headers":{...}}, so listeners read
            // fields under "data".
            JSONObject json = new JSONObject();
            // A body that is not a JSON object, such as an array or empty text, throws
            // JSONException and becomes a ParseError.
            json.put("data",new JSONObject(jsonString));
            json.put("headers", new JSONObject(response.headers));
            // The cache entry is built from the reply's headers, so Volley can reuse the result by
            // its caching rules.
            return Response.success(json,
                    com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    protected void notifySuccess(JSONObject response) {
        successListener.onResponse(response);

    }

    @Override
    protected void deliverResponse(Object response) {
        // Cast holds because parseNetworkResponse() only ever yields a JSONObject.
        notifySuccess((JSONObject) response);
    }



    // Sends the stored token as the authorization header
    @Override
    public Map<String, String> getHeaders() {
        // A fresh map is built on each call, so authorization is the only header this request
        // adds.
        Map<String, String> headers = new HashMap<String,String>();
        // The token is read when Volley asks for headers, not at construction, so a token set
        // after the request was made is still sent.
        String token = TokenHolder.getToken();

        headers.put("authorization", token);
        return headers;
    }

    @Override
    protected Map<String,String> getParams() {
        return headers;
    }
}
