/*
 * Builds Gson instances that read primitive number fields leniently and skip static or final
 * fields. Six deserializers each read the JSON value as text and parse it with the matching
 * wrapper parse method. When that parse fails they return zero, so the whole object still loads.
 * createGson builds a new instance on every call and registers these deserializers only for the
 * primitive types double, long, int, short, float and byte. Because of that, boxed fields such as
 * Long or Integer keep Gson's default, stricter handling.
 */
package com.yf.lib.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * Factory to create new Gson instances
 */

public class GsonFactory {

    private static final JsonDeserializer<Double> doubleDeserializer = new JsonDeserializer<Double>() {

        @Override
        public Double deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) {

            // Delegates to convert, which does the parsing and the zero fallback.
            return convert(json, typeOfT, context);
        }

        public Double convert(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) {

            try {
                // getAsString gives the text of a JSON number or the contents of a JSON string, so
                // both 2.5 and "2.5" parse. Only NumberFormatException is caught, so "abc" becomes
                // 0.0, while exceptions raised by getAsString itself still propagate.
                return Double.parseDouble(json.getAsString());
            } catch (NumberFormatException e) {
                return 0d;
            }
        }

    };

    private static final JsonDeserializer<Long> longDeserializer = new JsonDeserializer<Long>() {

        @Override
        public Long deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) {

            return convert(json, typeOfT, context);
        }

        public Long convert(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context) {
            try {
                // parseLong rejects decimals and exponents, so "3.7" or 1e3 becomes 0 rather than
                // being truncated.
                return Long.parseLong(json.getAsString());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }

    };

    private static final JsonDeserializer<Integer> intDeserializer = new JsonDeserializer<Integer>() {

        @Override
        public Integer deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) {

            return convert(json, typeOfT, context);
        }

        public Integer convert(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context) {
            try {
                // Values outside the int range also fail to parse; for example "3000000000" yields
                // 0.
                return Integer.parseInt(json.getAsString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

    };

    private static final JsonDeserializer<Byte> byteDeserializer = new JsonDeserializer<Byte>() {

        @Override
        public Byte deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) {

            return convert(json, typeOfT, context);
        }

        public Byte convert(JsonElement json, Type typeOfT,
                               JsonDeserializationContext context) {
            try {
                // Only -128..127 parses, so "200" yields 0.
                return Byte.parseByte(json.getAsString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

    };

    private static final JsonDeserializer<Short> shortDeserializer = new JsonDeserializer<Short>() {

        @Override
        public Short deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) {

            return convert(json, typeOfT, context);
        }

        public Short convert(JsonElement json, Type typeOfT,
                               JsonDeserializationContext context) {
            try {
                // Only -32768..32767 parses, so "40000" yields 0.
                return Short.parseShort(json.getAsString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

    };

    private static final JsonDeserializer<Float> floatDeserializer = new JsonDeserializer<Float>() {

        @Override
        public Float deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) {

            return convert(json, typeOfT, context);
        }

        public Float convert(JsonElement json, Type typeOfT,
                               JsonDeserializationContext context) {
            try {
                // parseFloat also accepts forms such as "1e3" and "NaN"; any other text yields 0.
                return Float.parseFloat(json.getAsString());
            } catch (NumberFormatException e) {
                return 0f;
            }
        }

    };

    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // A field is excluded if it has either modifier, so final instance fields are skipped as
        // well. Transient fields, which Gson's default would skip, are included again.
        builder.excludeFieldsWithModifiers(Modifier.STATIC | Modifier.FINAL);
        builder.registerTypeAdapter(double.class, doubleDeserializer)
                .registerTypeAdapter(long.class, longDeserializer)
                .registerTypeAdapter(int.class, intDeserializer)
                .registerTypeAdapter(short.class, shortDeserializer)
                .registerTypeAdapter(float.class, floatDeserializer)
                .registerTypeAdapter(byte.class, byteDeserializer);
        // No shared instance is kept; callers such as IsGson pay for building a new Gson on every
        // use.
        return builder.create();
    }

}
