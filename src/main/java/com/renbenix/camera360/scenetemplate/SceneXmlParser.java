/*
 * Downloads a template feed over HTTP and turns it into a list of SceneTemplate objects. The
 * constructor fixes the feed URL once by filling the SceneTemplateUtil.TEMPLATE_URL pattern with
 * device, locale, network and cloud-user values plus today's date. parse() then opens that URL
 * with short timeouts and streams it through an android.sax listener tree. Listeners on the fields
 * of each Root/Type/Child element write into the shared currentItem. The Child end listener
 * appends that item to the result and starts a fresh one, so an item is complete only when its
 * Child element closes.
 */
package com.renbenix.camera360.scenetemplate;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.lib.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.renbenix.cloudshare.support.HelperConsole;
import org.xml.sax.SAXException;

public class SceneXmlParser {
    /**
     * Fixed at construction, so every parse() call fetches this same URL and the date segment
     * stays at the day the parser was built.
     */
    private URL feedUrl = null;
    /**
     * Item being filled by the text listeners; it is shared between all listeners, replaced after
     * each Child closes and reset at the start of parse().
     */
    private SceneTemplate currentItem;

    private static final String ROOT = "Root";
    private static final String TYPE = "Type";
    private static final String CHILD = "Child";
    private static final String CHILD_ID = "ChildId";
    private static final String TEMPLATE_ID = "TemplateId";
    private static final String TITLE = "Title";
    private static final String DETAIL_LOGO = "DetailLogo";
    private static final String DOWNLOAD_COUNT = "DownloadCount";
    private static final String NEED_PAY = "NeedPay";
    private static final String HOT = "Hot";
    private static final String NEW = "New";
    private static final String CLOSED = "Closed";
    /**
     * Both timeouts are in milliseconds (6 s); when one expires it surfaces as an IOException from
     * parse().
     */
    private static final int NETWORK_CONNECT_TIMEOUT = 6000;
    private static final int NETWORK_READ_TIMEOUT = 6000;

    public SceneXmlParser() throws MalformedURLException {
        // Formats the date as eight digits, year then month then day, with a fixed English locale
        // so the digits don't depend on the phone's locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        // String.format fills the pattern's placeholders in this order; a result that isn't a
        // valid URL throws MalformedURLException from the constructor.
        feedUrl = new URL(
                String.format(SceneTemplateUtil.TEMPLATE_URL,
                        Util.VERSION_CODE,
                        Util.PHONE_LOCALE,
                        Util.PACKAGE_NAME,
                        Util.PHONE_IMEI,
                        Util.NETWORK_TYPE,
                        HelperConsole.getCloudUserId(PgCameraApplication.getAppContext()),
                        sdf.format(new Date())));

    }

    /**
     * Opens a new connection on each call; the caller owns the returned stream and must close it.
     */
    private InputStream getInputStream() throws IOException {
        URLConnection conn = feedUrl.openConnection();
        conn.setConnectTimeout(NETWORK_CONNECT_TIMEOUT);
        conn.setReadTimeout(NETWORK_READ_TIMEOUT);
        return conn.getInputStream();
    }

    protected String getKeyFromURL(String url) {
        int index = url.lastIndexOf("/") + 1;
        return url.substring(index, url.indexOf(".jpg"));
    }

    public List<SceneTemplate> parse() throws IOException, SAXException {
        final List<SceneTemplate> list = new ArrayList<SceneTemplate>();
        // Reset so that a repeated parse on this instance doesn't carry fields over from an
        // earlier run.
        currentItem = new SceneTemplate();

        // Only elements on the path Root > Type > Child > field are matched and all other elements
        // are skipped; several Type and Child elements each produce their own items.
        RootElement root = new RootElement(ROOT);
        Element typeElement = root.getChild(TYPE);
        Element childElement = typeElement.getChild(CHILD);

        childElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // Location type 5 is set on every item parsed here.
                currentItem.setLocationType(5);
                list.add(currentItem);
                // A new instance is needed so that later fields don't overwrite the item just
                // added to the list.
                currentItem = new SceneTemplate();
            }
        });

        childElement.getChild(CHILD_ID).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                currentItem.setChildId(body);
            }
        });

        childElement.getChild(TEMPLATE_ID).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                currentItem.setTemplateId(body);
            }
        });

        childElement.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                currentItem.setTitle(body);
            }
        });

        childElement.getChild(DETAIL_LOGO).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                currentItem.setDetailLogo(body);
                // The key comes from the same logo URL through getKeyFromURL, so a logo URL
                // without ".jpg" throws at this point.
                currentItem.setKey(getKeyFromURL(body));
            }
        });

        childElement.getChild(DOWNLOAD_COUNT).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                currentItem.setDownloadCount(body);
            }
        });

        childElement.getChild(NEED_PAY).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                currentItem.setNeedPay(body);
            }
        });

        childElement.getChild(HOT).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                currentItem.setIsHot(body);
            }
        });

        childElement.getChild(NEW).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                currentItem.setIsNew(body);
            }
        });

        childElement.getChild(CLOSED).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                currentItem.setClosed(body);
            }
        });

        // All listeners are attached before the stream opens. The finally block closes the stream
        // even when parsing throws, and the list is returned only after a complete parse.
        InputStream in = getInputStream();
        try {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } finally {
            in.close();
        }
        return list;
    }
}
