/*
 * xUtils ResponseParser that logs the raw body and parses it into the requested class with a
 * GsonFactory Gson. It treats the parsed object as a ServerResult and turns failures into
 * ResultException. Only results coded 0 or 1082 are returned, so resultClass must be a
 * ServerResult type.
 */
package com.yf.lib.util.net;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonSyntaxException;
import com.yf.lib.log.Logger;
import com.yf.lib.util.gson.GsonFactory;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * Response parser to convert json to object
 */

public class JsonResponseParser implements ResponseParser {
    public static final String TAG = "JsonResponseParser";

    public Object parse(Type resultType, Class<?> resultClass, String responseInfo) throws ResultException {
        Logger.infoAndRecord(TAG, "responseInfo=" + responseInfo);
        try {
            ServerResult result = (ServerResult) GsonFactory.createGson().fromJson(responseInfo, resultClass);
            // An empty body makes fromJson return null, which is reported as code 90002 with the
            // raw body as the message.
            if(result == null){
                throw new ResultException(90002, responseInfo);
            }
            if(result.getResult() == 1019 && ServerEventManager.getInstance().getListener() != null){
                // Code 1019 notifies the session listener, if one is registered, and the check
                // below still throws for it.
                ServerEventManager.getInstance().getListener().onSessionExpired();
            }
            // For example, code 1019 raises ResultException(1019, its message), while 0 and 1082
            // are returned to the caller.
            if(result.getResult() != 0 && result.getResult() != 1082){
                throw new ResultException(result.getResult(), result.getMessage());
            }
            return result;

        }catch (JsonSyntaxException exception){
            ThrowableExtension.printStackTrace(exception);
            // Malformed JSON gets the same 90002 code as an empty body.
            throw new ResultException(90002, responseInfo);
        }
    }

    /**
     * Empty, so responses pass through to parse without any separate check.
     */
    public void checkResponse(UriRequest uriRequest) {

    }
}
