package com.dratetia.support.clutils.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP request: get/post, then headers and timeouts, an optional body, and the reply's
 * code, body and headers. The connection opens on first use and the reply is read when first
 * asked for. Failures are thrown as {@link HttpRequestException}.
 * <p>
 * When the system property {@code duobao.server} holds a base URL, it replaces the scheme, host and
 * port of every URL requested here; the path and query stay.
 */
public class HttpRequest {

    /**
     * An I/O failure of the request, unchecked.
     */
    public static class HttpRequestException extends RuntimeException {
        public HttpRequestException(IOException cause) {
            super(cause);
        }
    }

    private final URL url;
    private final String method;
    private HttpURLConnection connection;
    private OutputStream output;
    private String body;

    public static HttpRequest get(CharSequence url) {
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest post(CharSequence url) {
        return new HttpRequest(url, "POST");
    }

    public HttpRequest(CharSequence url, String method) {
        try {
            this.url = serverUrl(new URL(url.toString()));
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        this.method = method;
    }

    private static URL serverUrl(URL url) throws IOException {
        String server = System.getProperty("duobao.server");
        if (server == null || server.isEmpty()) return url;
        URL base = new URL(server);
        return new URL(base.getProtocol(), base.getHost(), base.getPort(), url.getFile());
    }

    private HttpURLConnection getConnection() {
        if (connection == null) {
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(method);
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        }
        return connection;
    }

    public HttpRequest connectTimeout(int timeout) {
        getConnection().setConnectTimeout(timeout);
        return this;
    }

    public HttpRequest readTimeout(int timeout) {
        getConnection().setReadTimeout(timeout);
        return this;
    }

    /**
     * Sets a request header; call it before send.
     */
    public HttpRequest header(String name, String value) {
        getConnection().setRequestProperty(name, value);
        return this;
    }

    public HttpRequest contentType(String value) {
        return header("Content-Type", value);
    }

    /**
     * Writes the bytes as (part of) the request body.
     */
    public HttpRequest send(byte[] data) {
        try {
            if (output == null) {
                getConnection().setDoOutput(true);
                output = connection.getOutputStream();
            }
            output.write(data);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        return this;
    }

    private void closeOutput() throws IOException {
        if (output != null) {
            output.close();
            output = null;
        }
    }

    public int code() {
        try {
            closeOutput();
            return getConnection().getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public boolean ok() {
        return code() == HttpURLConnection.HTTP_OK;
    }

    /**
     * A header of the reply, or null.
     */
    public String header(String name) {
        code();
        return connection.getHeaderField(name);
    }

    /**
     * The reply body as UTF-8 text (an error reply's body too); "" when there is none.
     */
    public String body() {
        if (body != null) return body;
        try {
            InputStream in = code() < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
            }
            body = bytes.toString("UTF-8");
            return body;
        } catch (IOException e) {
            connection.disconnect();
            throw new HttpRequestException(e);
        }
    }
}
