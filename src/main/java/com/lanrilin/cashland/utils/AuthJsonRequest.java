package com.lanrilin.cashland.utils;

import com.a.a.k;
import com.a.a.m;
import com.a.a.n;
import com.a.a.p;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result combines the response body under "data" and the response headers under "headers" in one
 * JSONObject; requests carry only the stored token as "authorization".
 */
public class AuthJsonRequest extends n {

    final String charsetName = "utf-8";
    private p.b<JSONObject> successListener;

    private Map<String,String> headers;


    public AuthJsonRequest(int method, String url, Map<String,String> header,
                            p.b<JSONObject> successListener, p.a errorListener) {
        super(method, url, errorListener);
        this.successListener = successListener;
        this.headers = header;


    }

    // Wraps the response body and the response headers into one JSON object
    @Override
    protected p<JSONObject> a(k response) {
        try {
            // charsetName is passed together with response.c to pick the charset used to decode
            // the body bytes.
            String jsonString = new String(response.b,
                    com.a.a.a.g.a(response.c, charsetName));
            JSONObject json = new JSONObject();
            // The body must be a JSON object; an array or non-JSON text throws JSONException and
            // ends as an error result.
            json.put("data",new JSONObject(jsonString));
            json.put("headers", new JSONObject(response.c));
            return p.a(json,
                    com.a.a.a.g.a(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes an error result instead of escaping.
            return p.a(new m(e));
        } catch (JSONException je) {
            return p.a(new m(je));
        }
    }

    protected void notifySuccess(JSONObject response) {
        successListener.a(response);

    }

    @Override
    protected void b(Object response) {
        // Cast holds because a() only ever yields a JSONObject.
        notifySuccess((JSONObject) response);
    }



    // Sends the stored token as the authorization header
    @Override
    public Map<String, String> g() {
        // Built fresh on each call; the map passed to the constructor is not used here.
        Map<String, String> headers = new HashMap<String,String>();
        String token = TokenHolder.getToken();

        // Before any token is set this sends an empty string, never null.
        headers.put("authorization", token);
        return headers;
    }

    @Override
    protected Map<String,String> l() {
        // Returns the constructor's map itself, null if null was passed.
        return headers;
    }
}
