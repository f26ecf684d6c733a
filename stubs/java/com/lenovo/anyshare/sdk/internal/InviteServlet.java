/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The zero-traffic invite page a friend's browser opens on the host's hotspot: a link to
 * the share address and a download of each file in the repository (the app's package).
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.httpserver.HttpServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InviteServlet extends HttpServlet {
    private final File repository;
    private final String shareUrl;

    public InviteServlet(Context context, File fileRepository, String shareUrl) {
        super("/");
        this.repository = fileRepository;
        this.shareUrl = shareUrl;
    }

    private File[] files() {
        if (repository.isDirectory()) {
            File[] files = repository.listFiles();
            return files != null ? files : new File[0];
        }
        return repository.isFile() ? new File[] {repository} : new File[0];
    }

    @Override
    protected void service(Request request, Response response) throws IOException {
        String path = request.getPath();
        if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            for (File file : files()) {
                if (file.getName().equals(name)) {
                    InputStream in = new FileInputStream(file);
                    try {
                        response.send(200, "application/vnd.android.package-archive", in, file.length());
                    } finally {
                        in.close();
                    }
                    return;
                }
            }
            response.send(404, "text/plain", "no file " + name);
            return;
        }
        StringBuilder page = new StringBuilder("<html><body>");
        if (!TextUtils.isEmpty(shareUrl)) {
            page.append("<p><a href=\"").append(TextUtils.htmlEncode(shareUrl)).append("\">")
                    .append(TextUtils.htmlEncode(shareUrl)).append("</a></p>");
        }
        for (File file : files()) {
            String name = TextUtils.htmlEncode(file.getName());
            page.append("<p><a href=\"/files/").append(name).append("\">").append(name).append("</a></p>");
        }
        response.send(200, "text/html; charset=utf-8", page.append("</body></html>").toString());
    }
}
