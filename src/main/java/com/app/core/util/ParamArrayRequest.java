/*
 * Used by ListScreen subclasses, which override getParams in an anonymous subclass and pass
 * ListScreen's showRows and showError as the two listeners.
 */
package com.app.core.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;

// POSTs getParams() form-encoded (Volley's JsonArrayRequest would ignore them) and parses a JSONArray reply
public class ParamArrayRequest extends Request<JSONArray> {
    private final Response.Listener<JSONArray> listener;

    public ParamArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset named in the Content-Type header, falling back
            // to utf-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A body that is not a JSON array, such as an object or malformed text, becomes a
            // ParseError, which Volley hands to the error listener instead.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        listener.onResponse(response);
    }
}
