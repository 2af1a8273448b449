// Stand-in for xUtils 3's RequestParams: the URL, method, headers, query and body parameters and
// download options of one request sent by x.http().
package org.xutils.http;

import org.xutils.http.app.ParamsBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestParams {

    /** One header, query or body entry, kept in the order it was added. */
    public static final class Item {
        public final String name;
        public final Object value;
        public final String contentType;
        public final String fileName;
        public final boolean replace;

        Item(String name, Object value, String contentType, String fileName, boolean replace) {
            this.name = name;
            this.value = value;
            this.contentType = contentType;
            this.fileName = fileName;
            this.replace = replace;
        }
    }

    private String uri;
    private final ParamsBuilder builder;
    private final String[] signs;
    private HttpMethod method = HttpMethod.GET;
    private final List<Item> headers = new ArrayList<>();
    private final List<Item> queryParams = new ArrayList<>();
    private final List<Item> bodyParams = new ArrayList<>();
    private String bodyContent;
    private boolean asJsonContent;
    private boolean multipart;
    private String saveFilePath;
    private boolean autoRename;
    private boolean autoResume = true;
    private boolean cancelFast;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public RequestParams() {
        this(null, null, null, null);
    }

    public RequestParams(String uri) {
        this(uri, null, null, null);
    }

    public RequestParams(String uri, ParamsBuilder builder, String[] signs, String[] cacheKeys) {
        this.uri = uri;
        this.builder = builder;
        // cacheKeys is ignored because this stub has no response cache, while xUtils 3 builds a
        // cache key from them.
        this.signs = signs;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public ParamsBuilder getParamsBuilder() {
        return builder;
    }

    public String[] getSigns() {
        return signs;
    }

    /** Adds a header beside any of the same name. */
    public void addHeader(String name, String value) {
        headers.add(new Item(name, value, null, null, false));
    }

    /** Sets a header, replacing any of the same name. */
    public void setHeader(String name, String value) {
        // The earlier entries of the same name stay in getHeaders() and are only overridden when
        // the request is sent. xUtils 3 removes them from the list at once.
        headers.add(new Item(name, value, null, null, true));
    }

    public List<Item> getHeaders() {
        return Collections.unmodifiableList(headers);
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new Item(name, value, null, null, false));
    }

    public List<Item> getQueryStringParams() {
        return Collections.unmodifiableList(queryParams);
    }

    /** Goes to the body when the method carries one, to the query string otherwise. */
    public void addParameter(String name, Object value) {
        if (HttpMethod.permitsRequestBody(method) || value instanceof File) {
            addBodyParameter(name, value, null, null);
        } else {
            addQueryStringParameter(name, value == null ? null : String.valueOf(value));
        }
    }

    public void addBodyParameter(String name, String value) {
        addBodyParameter(name, value, null, null);
    }

    public void addBodyParameter(String name, File value) {
        addBodyParameter(name, value, null, value == null ? null : value.getName());
    }

    public void addBodyParameter(String name, Object value, String contentType) {
        addBodyParameter(name, value, contentType, null);
    }

    /** Every body parameter comes through here. A File, byte[] or stream value is sent as a file part. */
    public void addBodyParameter(String name, Object value, String contentType, String fileName) {
        bodyParams.add(new Item(name, value, contentType, fileName, false));
    }

    public List<Item> getBodyParams() {
        return Collections.unmodifiableList(bodyParams);
    }

    /** A raw request body, sent instead of the body parameters. */
    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public void setAsJsonContent(boolean asJsonContent) {
        this.asJsonContent = asJsonContent;
    }

    public boolean isAsJsonContent() {
        return asJsonContent;
    }

    /** The body as it is sent (the raw content, or the form-encoded body parameters) for logs. */
    public String getBodyContent() {
        if (bodyContent != null) {
            return bodyContent;
        }
        return encode(bodyParams);
    }

    public String getRawBodyContent() {
        return bodyContent;
    }

    /** Query and body parameters as one "name=value&..." text, for logs. */
    public String getStringParams() {
        List<Item> all = new ArrayList<>(queryParams);
        all.addAll(bodyParams);
        return encode(all);
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public boolean isMultipart() {
        return multipart;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    /** Save under the name the server gives (Content-Disposition), beside the save path. */
    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    /** Continue a partly saved download from its end instead of starting over. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isCancelFast() {
        return cancelFast;
    }

    /** Cancel breaks the connection at once instead of letting the transfer step finish. */
    public void setCancelFast(boolean cancelFast) {
        this.cancelFast = cancelFast;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /** "name=value&..." with both URL-encoded; file parts are shown by their file name. */
    public static String encode(List<Item> items) {
        StringBuilder sb = new StringBuilder();
        for (Item item : items) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = item.value instanceof File ? ((File) item.value).getName() : item.value;
            sb.append(urlEncode(item.name)).append('=').append(urlEncode(value == null ? "" : String.valueOf(value)));
        }
        return sb.toString();
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return method + " " + uri;
    }
}
