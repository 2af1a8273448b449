package com.yf.lib.util.net;

import com.yf.lib.util.gson.IsGson;

/**
 * The part every server response shares: a result code (0 is success) and a message that tells
 * what went wrong otherwise. Responses with data extend it; they print as their JSON, which is
 * how the app stores them (ConfigStore.setUserProfile).
 */
public class ServerResult extends IsGson {

    /**
     * Gson fills these fields by name from the JSON keys, so renaming a field stops it from being
     * read.
     */
    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
