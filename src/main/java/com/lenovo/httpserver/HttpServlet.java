/*
 * Defines the servlet contract of HttpServer: a servlet claims a path prefix and implements
 * service. service reads a Request that the server built and answers through a Response bound to
 * the connection's output. Response writes one head with Content-Length and Connection: close,
 * then a body from a string, bytes or a stream. It refuses a second response.
 */
package com.lenovo.httpserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A handler of the requests under one path of an HttpServer.
 */
public abstract class HttpServlet {

    private final String path;

    /**
     * HttpServer.findServlet matches this as a plain string prefix of request paths.
     */
    protected HttpServlet(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Runs on a worker thread. If it returns without sending, the server answers 500, and the
     * server logs any exception it throws.
     */
    protected abstract void service(Request request, Response response) throws IOException;

    public static class Request {
        private final String method;
        private final String path;
        private final Map<String, String> parameters;
        private final Map<String, String> headers;
        private final InputStream body;
        private final String remoteAddress;

        Request(String method, String path, Map<String, String> parameters, Map<String, String> headers,
                InputStream body, String remoteAddress) {
            this.method = method;
            this.path = path;
            this.parameters = parameters;
            this.headers = headers;
            this.body = body;
            this.remoteAddress = remoteAddress;
        }

        public String getMethod() {
            return method;
        }

        public String getPath() {
            return path;
        }

        /**
         * The URL-decoded query value, or null when absent.
         */
        public String getParameter(String name) {
            return parameters.get(name);
        }

        /**
         * Header names are matched in lower case.
         */
        public String getHeader(String name) {
            return headers.get(name.toLowerCase());
        }

        public long getContentLength() {
            String length = getHeader("Content-Length");
            // 0 when the header is missing.
            return length == null ? 0 : Long.parseLong(length.trim());
        }

        /**
         * The request body, ending after Content-Length bytes.
         */
        public InputStream getInputStream() {
            return body;
        }

        public String getRemoteAddress() {
            return remoteAddress;
        }
    }

    public static class Response {
        private final OutputStream out;
        private boolean sent;

        Response(OutputStream out) {
            this.out = out;
        }

        public boolean isSent() {
            return sent;
        }

        public void send(int status, String contentType, String body) throws IOException {
            // Encoded first so Content-Length counts bytes: "é" is one char but two bytes.
            send(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] body) throws IOException {
            writeHead(status, contentType, body.length);
            out.write(body);
            out.flush();
        }

        public void send(int status, String contentType, InputStream body, long length) throws IOException {
            writeHead(status, contentType, length);
            // Copies at most length bytes in 64 KiB chunks, so 100000 goes out as 65536 then
            // 34464. If the stream ends first, copying stops early, and the stream is not closed
            // here.
            byte[] buffer = new byte[64 * 1024];
            long left = length;
            while (left > 0) {
                int n = body.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
            out.flush();
        }

        private void writeHead(int status, String contentType, long length) throws IOException {
            // The sent flag allows one head per response, so a second send throws
            // IllegalStateException.
            if (sent) {
                throw new IllegalStateException("response already sent");
            }
            sent = true;
            // The status text is "OK" below 400 and "Error" otherwise.
            String head = "HTTP/1.1 " + status + " " + (status < 400 ? "OK" : "Error") + "\r\n"
                    + "Content-Type: " + contentType + "\r\n"
                    + "Content-Length: " + length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        }
    }
}
