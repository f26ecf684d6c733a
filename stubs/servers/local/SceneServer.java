/*
 * Stand-in: the scene template server on this machine (scene.photo-app.example).
 *  - /Interface/ChildTemplate.aspx?version=..&language=..&...: the feed, XML Root/Type/Child with
 *    ChildId, TemplateId, Title, DetailLogo (the cover's address), DownloadCount, NeedPay, Hot, New
 *    and Closed, one Child for each template the server holds.
 *  - /files/<key>.jpg|png|xml: a template's cover, frame and parameters, with their Content-Length;
 *    fetching the frame counts a download.
 * Templates live under Servers.dataDir("scene"), keyed by a 14-digit name; a first start publishes
 * two, with plain placeholder pictures (a coloured cover; a frame with a clear window).
 */
package local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Register publishes the two starter templates only when the data directory is empty, then sends
 * every request for the host to serve, which is synchronized so that feed reads and download-count
 * updates happen one at a time. The feed lists just the keys that have a .properties record, in
 * name order, and a file is served only for a 14-digit key with an existing file. Only the png
 * frame raises the downloads count. Publish writes the record last, and its child number is the
 * file count at that moment: 3 for the first template (jpg, png, xml), then 7 for the second.
 */
public final class SceneServer {

    static final String HOST = "scene.photo-app.example";
    private static final Pattern FILE = Pattern.compile("/files/(\\d{14})\\.(jpg|png|xml)");

    private SceneServer() {
    }

    public static void register() throws IOException {
        if (dir().list().length == 0) {
            publish("20130301120000", "Seaside", new Color(0x2e86c1));
            publish("20130415093000", "Garden", new Color(0x28b463));
        }
        Servers.host(HOST, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    private static File dir() {
        return Servers.dataDir("scene");
    }

    private static synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher file = FILE.matcher(path);
        if (path.equals("/Interface/ChildTemplate.aspx")) {
            Http.send(ex, 200, "text/xml; charset=utf-8", feed().getBytes(StandardCharsets.UTF_8));
        } else if (file.matches() && new File(dir(), file.group(1) + "." + file.group(2)).isFile()) {
            String key = file.group(1);
            if (file.group(2).equals("png")) {
                Properties p = info(key);
                p.setProperty("downloads", String.valueOf(Integer.parseInt(p.getProperty("downloads", "0")) + 1));
                save(key, p);
            }
            String type = file.group(2).equals("xml") ? "text/xml" : "image/" + (file.group(2).equals("jpg") ? "jpeg" : "png");
            Http.send(ex, 200, type, Files.readAllBytes(new File(dir(), key + "." + file.group(2)).toPath()));
        } else {
            Http.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String feed() throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Root>\n<Type>\n");
        String[] names = dir().list();
        Arrays.sort(names);
        for (String name : names) {
            if (!name.endsWith(".properties")) {
                continue;
            }
            String key = name.substring(0, name.indexOf('.'));
            Properties p = info(key);
            sb.append("<Child><ChildId>").append(p.getProperty("child")).append("</ChildId>")
                    .append("<TemplateId>").append(key).append("</TemplateId>")
                    .append("<Title>").append(p.getProperty("title")).append("</Title>")
                    .append("<DetailLogo>http://").append(HOST).append("/files/").append(key).append(".jpg</DetailLogo>")
                    .append("<DownloadCount>").append(p.getProperty("downloads", "0")).append("</DownloadCount>")
                    .append("<NeedPay>No</NeedPay><Hot>No</Hot>")
                    .append("<New>").append(p.getProperty("new", "Yes")).append("</New>")
                    .append("<Closed>").append(p.getProperty("closed", "No")).append("</Closed></Child>\n");
        }
        return sb.append("</Type>\n</Root>\n").toString();
    }

    /** Writes a template: cover, frame with a clear window, its parameters and its record. */
    private static void publish(String key, String title, Color color) throws IOException {
        BufferedImage cover = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = cover.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 150, 150);
        g.dispose();
        ImageIO.write(cover, "jpg", new File(dir(), key + ".jpg"));
        BufferedImage frame = new BufferedImage(760, 450, BufferedImage.TYPE_INT_ARGB);
        g = frame.createGraphics();
        g.setColor(color.darker());
        g.fillRect(0, 0, 760, 450);
        g.setComposite(java.awt.AlphaComposite.Clear);
        g.fillRect(126, 40, 508, 369);
        g.dispose();
        ImageIO.write(frame, "png", new File(dir(), key + ".png"));
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<template>\n    <name>" + title + "</name>\n"
                + "    <name_cn>" + title + "</name_cn>\n"
                + "    <param>type=0;cutscale=508:369;cutdirect=5;pos=126,40,634,40,634,409,126,409;effect=none,0;rotate=1</param>\n"
                + "</template>\n";
        Files.write(new File(dir(), key + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        Properties p = new Properties();
        p.setProperty("title", title);
        p.setProperty("child", String.valueOf(dir().list().length));
        save(key, p);
    }

    private static Properties info(String key) throws IOException {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(new File(dir(), key + ".properties"));
        p.load(in);
        in.close();
        return p;
    }

    private static void save(String key, Properties p) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir(), key + ".properties"));
        p.store(out, "scene template");
        out.close();
    }
}
