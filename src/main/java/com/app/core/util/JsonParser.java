package com.app.core.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    private final String response;

    public JsonParser(String response) {
        this.response = response;
    }

    // never null: a reply that is not a JSON object gives an empty one
    public JSONObject getJsonObject() {
        if (response == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
