/*
 * Deserializes a value that may arrive either as a JSON string holding embedded JSON or as
 * ordinary JSON. It obtains the value's text, parses that text again with a GsonFactory Gson as
 * the requested type, and returns null when no text was obtained.
 */
package com.yf.lib.util.gson;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Type;

/**
 * Custom deserializer for ugly json
 */
public class UglyJsonDeserializer implements JsonDeserializer <Object>, Serializable {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String stringJson = null;
        try {
            // For a primitive this succeeds; the string "{\"a\":1}" yields the text {"a":1}, which
            // is then parsed as an object.
            stringJson =  json.getAsString();
        } catch (Exception e) {
            StringWriter jsonString = new StringWriter();
            try {
                // Objects and other non-primitives make getAsString throw, so the element is
                // written back out as compact JSON text instead.
                Streams.write(json, new JsonWriter(jsonString));
                jsonString.flush();
                stringJson = jsonString.toString();
            } catch (IOException ioException) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        if(stringJson != null) {
            // A plain number or string can still fail here with Gson's own exception if it doesn't
            // fit typeOfT.
            return GsonFactory.createGson().fromJson(stringJson, typeOfT);
        }
        return null;
    }
}
