/*
 * Serves HTTP on the device's local IP. start binds a listening socket and runs an acceptor thread
 * that hands each connection to a cached pool. On that pool, handle parses one request, picks the
 * servlet whose path is the longest prefix of the request path, and closes the socket after one
 * response. Servlets live in a copy-on-write list, so each lookup iterates a snapshot even while
 * servlets are being added. start and stop are synchronized over the shared socket and pool
 * fields.
 */
package com.lenovo.httpserver;

import android.content.Context;

import com.lenovo.anyshare.sdk.internal.Logger;
import com.lenovo.anyshare.sdk.internal.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP/1.1 server on this device's network address: one request per connection, each on a
 * thread of its own, handed to the servlet whose path is the longest prefix of the request path.
 */
public class HttpServer {

    private static final String TAG = "HttpServer";

    private final List<HttpServlet> servlets = new CopyOnWriteArrayList<HttpServlet>();
    private ServerSocket serverSocket;
    private ExecutorService workers;

    public HttpServer(Context context) {
    }

    public synchronized void start(int port) {
        if (serverSocket != null) {
            return;
        }
        try {
            ServerSocket socket = new ServerSocket();
            try {
                // Address reuse is set before bind, where it takes effect, so a restart can bind
                // the port again while old connections linger.
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(InetAddress.getByName(NetworkUtils.getLocalIpAddress()), port));
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
                // Rethrown to the outer catch, which logs and returns with serverSocket still
                // null, so isRunning stays false.
                throw e;
            }
            serverSocket = socket;
        } catch (IOException e) {
            Logger.e(TAG, "can not listen on port " + port + ": " + e);
            return;
        }
        workers = Executors.newCachedThreadPool();
        // These are local copies: stop nulls the fields, but this acceptor keeps using the socket
        // and pool it started with.
        final ServerSocket socket = serverSocket;
        final ExecutorService pool = workers;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                handle(client);
                            }
                        });
                    } catch (Exception e) {
                        // closed by stop()
                    }
                }
            }
        }, "HttpServer-" + port);
        // A daemon thread, so the acceptor alone does not keep the process alive.
        acceptor.setDaemon(true);
        acceptor.start();
        Logger.info(TAG, "listening on " + socket.getLocalSocketAddress());
    }

    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            // Closing makes the blocked accept throw, and the loop then sees isClosed and ends.
            // shutdownNow interrupts any handlers still running.
            serverSocket.close();
        } catch (IOException e) {
            Logger.e(TAG, "close: " + e);
        }
        workers.shutdownNow();
        serverSocket = null;
        workers = null;
    }

    public synchronized boolean isRunning() {
        return serverSocket != null;
    }

    public void addServlet(HttpServlet servlet) {
        servlets.add(servlet);
    }

    private HttpServlet findServlet(String path) {
        HttpServlet best = null;
        for (HttpServlet servlet : servlets) {
            // Matching is a plain string prefix. With servlets "/" and "/file", the path "/file/a"
            // picks "/file" and "/x" picks "/". Of two equal paths the first added wins, and no
            // match returns null.
            if (path.startsWith(servlet.getPath())
                    && (best == null || servlet.getPath().length() > best.getPath().length())) {
                best = servlet;
            }
        }
        return best;
    }

    private void handle(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] requestLine = readLine(in).split(" ");
            // A blank or malformed request line, as at end of stream, closes the connection
            // without sending any response.
            if (requestLine.length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            // Headers end at the empty line, or at end of stream, where readLine also returns
            // empty. Names are lower-cased to match getHeader. Lines with no name before a colon
            // are dropped, and a repeated header keeps its last value.
            while ((line = readLine(in)).length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            String target = requestLine[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> parameters = parseQuery(q < 0 ? "" : target.substring(q + 1));
            String length = headers.get("content-length");
            // A missing Content-Length means an empty body, and the limit keeps the servlet from
            // reading past this request.
            InputStream body = new LimitedInputStream(in, length == null ? 0 : Long.parseLong(length.trim()));
            HttpServlet.Request request = new HttpServlet.Request(requestLine[0], path, parameters, headers,
                    body, socket.getInetAddress().getHostAddress());
            HttpServlet.Response response = new HttpServlet.Response(out);
            HttpServlet servlet = findServlet(path);
            try {
                if (servlet == null) {
                    response.send(404, "text/plain", "no servlet for " + path);
                } else {
                    servlet.service(request, response);
                }
            } catch (Exception e) {
                Logger.e(TAG, "servlet failed on " + path + ": " + e);
            }
            // A servlet that threw or returned before sending gets a 500 here, while one that had
            // already sent keeps its own response.
            if (!response.isSent()) {
                response.send(500, "text/plain", "no response");
            }
        } catch (IOException e) {
            Logger.d(TAG, "connection: " + e);
        } finally {
            // Each connection carries one request, so the socket is closed whatever happened,
            // matching the Connection: close header.
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Reads byte by byte up to LF or end of stream and drops every CR. ISO-8859-1 then maps
        // each byte to one char.
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<String, String>();
        // "a=1&b&c=x%20y" gives a=1 and c="x y": pairs without '=' or with an empty name are
        // skipped, and an empty query gives no parameters.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                parameters.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    private static final class LimitedInputStream extends FilterInputStream {
        private long left;

        LimitedInputStream(InputStream in, long length) {
            super(in);
            left = length;
        }

        @Override
        public int read() throws IOException {
            if (left <= 0) {
                return -1;
            }
            int c = super.read();
            if (c >= 0) {
                left--;
            }
            return c;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (left <= 0) {
                return -1;
            }
            // Reads are clamped to what is left. With 10 bytes left, a request for 65536 asks for
            // only 10, and later reads return -1.
            int n = super.read(b, off, (int) Math.min(len, left));
            if (n > 0) {
                left -= n;
            }
            return n;
        }
    }
}
