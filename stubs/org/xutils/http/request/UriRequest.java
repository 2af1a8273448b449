// Stand-in for xUtils 3's UriRequest: one request on the wire (HttpURLConnection) with its
// response, as x.http() sends it and as a response parser's checkResponse sees it.
package org.xutils.http.request;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.app.ParamsBuilder;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UriRequest implements Closeable {

    private final RequestParams params;
    private final String requestUri;
    private HttpURLConnection connection;
    private InputStream inputStream;

    public UriRequest(RequestParams params) throws Throwable {
        this.params = params;
        ParamsBuilder builder = params.getParamsBuilder();
        if (builder != null) {
            builder.buildParams(params);
            builder.buildSign(params, params.getSigns());
        }
        this.requestUri = buildUri(params);
    }

    private static String buildUri(RequestParams params) {
        if (params.getUri() == null) {
            throw new IllegalArgumentException("request uri is null");
        }
        List<RequestParams.Item> query = new ArrayList<>(params.getQueryStringParams());
        if (!HttpMethod.permitsRequestBody(params.getMethod())) {
            query.addAll(params.getBodyParams());
        }
        if (query.isEmpty()) {
            return params.getUri();
        }
        return params.getUri() + (params.getUri().contains("?") ? "&" : "?") + RequestParams.encode(query);
    }

    public String getRequestUri() {
        return requestUri;
    }

    public RequestParams getParams() {
        return params;
    }

    /**
     * Setting of the test and start host: "host1,host2=http://127.0.0.1:8080/app" sends the
     * requests for those hosts (outside services that can't be reached from here) to that address,
     * their path and query kept.
     */
    public static final String PROPERTY_REDIRECT = "xutils.redirect";

    /**
     * Only this stub reads the xutils.redirect property; xUtils itself connects to the host named
     * in the request's URI.
     */
    static String redirect(String uri) throws IOException {
        String setting = System.getProperty(PROPERTY_REDIRECT);
        int eq = setting == null ? -1 : setting.indexOf('=');
        if (eq < 0) {
            return uri;
        }
        URL url = new URL(uri);
        for (String host : setting.substring(0, eq).split(",")) {
            if (host.trim().equalsIgnoreCase(url.getHost())) {
                return setting.substring(eq + 1) + url.getFile();
            }
        }
        return uri;
    }

    /** Connects, sends headers and body, and reads the status line. */
    public void send(long resumeFrom) throws IOException {
        connection = (HttpURLConnection) new URL(redirect(requestUri)).openConnection();
        connection.setConnectTimeout(params.getConnectTimeout());
        connection.setReadTimeout(params.getReadTimeout());
        connection.setRequestMethod(params.getMethod().toString());
        for (RequestParams.Item header : params.getHeaders()) {
            String value = header.value == null ? "" : String.valueOf(header.value);
            if (header.replace) {
                connection.setRequestProperty(header.name, value);
            } else {
                connection.addRequestProperty(header.name, value);
            }
        }
        if (resumeFrom > 0) {
            connection.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
        }
        if (HttpMethod.permitsRequestBody(params.getMethod())) {
            writeBody();
        }
        connection.getResponseCode();
    }

    private void writeBody() throws IOException {
        byte[] body;
        String contentType;
        if (params.getRawBodyContent() != null) {
            body = params.getRawBodyContent().getBytes("UTF-8");
            contentType = params.isAsJsonContent() ? "application/json;charset=utf-8" : "text/plain;charset=utf-8";
        } else if (params.isMultipart() || hasFilePart()) {
            String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
            body = multipartBody(boundary);
            contentType = "multipart/form-data; boundary=" + boundary;
        } else {
            body = RequestParams.encode(params.getBodyParams()).getBytes("UTF-8");
            contentType = "application/x-www-form-urlencoded;charset=utf-8";
        }
        if (connection.getRequestProperty("Content-Type") == null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private boolean hasFilePart() {
        for (RequestParams.Item item : params.getBodyParams()) {
            if (isFilePart(item.value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFilePart(Object value) {
        return value instanceof File || value instanceof byte[] || value instanceof InputStream;
    }

    private byte[] multipartBody(String boundary) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Charset utf8 = Charset.forName("UTF-8");
        for (RequestParams.Item item : params.getBodyParams()) {
            out.write(("--" + boundary + "\r\n").getBytes(utf8));
            if (isFilePart(item.value)) {
                String fileName = item.fileName != null ? item.fileName
                        : item.value instanceof File ? ((File) item.value).getName() : item.name;
                String type = item.contentType != null ? item.contentType : "application/octet-stream";
                out.write(("Content-Disposition: form-data; name=\"" + item.name + "\"; filename=\"" + fileName + "\"\r\n"
                        + "Content-Type: " + type + "\r\n\r\n").getBytes(utf8));
                InputStream in = item.value instanceof File ? new FileInputStream((File) item.value)
                        : item.value instanceof byte[] ? new ByteArrayInputStream((byte[]) item.value) : (InputStream) item.value;
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
            } else {
                String type = item.contentType != null ? "Content-Type: " + item.contentType + "\r\n" : "";
                out.write(("Content-Disposition: form-data; name=\"" + item.name + "\"\r\n" + type + "\r\n").getBytes(utf8));
                out.write((item.value == null ? "" : String.valueOf(item.value)).getBytes(utf8));
            }
            out.write("\r\n".getBytes(utf8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(utf8));
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }

    public String getResponseHeader(String name) {
        return connection.getHeaderField(name);
    }

    /** The body length the server announced, or -1. */
    public long getContentLength() {
        return connection.getContentLengthLong();
    }

    /** The response body; for an error status, the error body (or an empty stream). */
    public InputStream getInputStream() throws IOException {
        if (inputStream == null) {
            if (connection.getResponseCode() >= 400) {
                InputStream error = connection.getErrorStream();
                inputStream = error != null ? error : new ByteArrayInputStream(new byte[0]);
            } else {
                inputStream = connection.getInputStream();
            }
        }
        return inputStream;
    }

    /** The charset named by Content-Type, UTF-8 if none. */
    public String getCharset() {
        String type = connection.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    @Override
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }
}
