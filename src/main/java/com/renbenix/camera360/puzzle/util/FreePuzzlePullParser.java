/*
 * Builds free puzzle data from two sources: a pull-parsed XML stream describing template slots,
 * and the asset folder of background thumbnails. getFreePuzzleTemplateInfos walks the stream event
 * by event, keeps the slot being read in a local, and appends it to the result when its
 * freepuzzleinfo tag closes. getFreePuzzleBgInfo lists the small background images and pairs each
 * with a path for its large counterpart, or with its own path when no large image exists.
 */
package com.renbenix.camera360.puzzle.util;

import android.content.res.AssetManager;
import android.util.Xml;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.puzzle.model.FreePuzzleBgBitmapItem;
import com.renbenix.camera360.puzzle.model.FreePuzzleTemplateInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FreePuzzlePullParser {
    public static final String BIG_BG_PATH = "bigbg";
    public static final String FILE_SUFFIX = "_pic_free_puzzle.xml";
    public static final String SMALL_BG_PATH = "smallbg";
    /**
     * Asset folder holding the smallbg and bigbg image folders.
     */
    public static final String FREE_PUZZLE_PATH = "puzzle" + File.separator + "free";

    public static List<FreePuzzleTemplateInfo> getFreePuzzleTemplateInfos(InputStream isXml) throws Exception {
        List<FreePuzzleTemplateInfo> templates = null;
        FreePuzzleTemplateInfo template = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(isXml, "UTF-8");
        // A fresh parser reports START_DOCUMENT first, so the result list is created before any
        // tag is seen and is never null on return.
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    templates = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if ("freepuzzleinfo".equals(parser.getName())) {
                        template = new FreePuzzleTemplateInfo();
                        // The id comes from the tag's first attribute by index, whatever that
                        // attribute is named; a missing attribute or non-numeric value throws out
                        // of the method.
                        template.setId(Integer.parseInt(parser.getAttributeValue(0)));
                    }
                    // Edge-ratio and rotation tags are read only after some freepuzzleinfo has
                    // opened; any that come earlier are skipped.
                    if (template != null) {
                        if ("leftradio".equals(parser.getName())) {
                            // nextText leaves the parser on this element's end tag, so the next
                            // call at the bottom of the loop moves past it and that end tag never
                            // reaches the switch.
                            template.setLeftRadio(Float.parseFloat(parser.nextText()));
                        } else if ("topradio".equals(parser.getName())) {
                            template.setTopRadio(Float.parseFloat(parser.nextText()));
                        } else if ("rightradio".equals(parser.getName())) {
                            template.setRightRadio(Float.parseFloat(parser.nextText()));
                        } else if ("bottomradio".equals(parser.getName())) {
                            template.setBottomRadio(Float.parseFloat(parser.nextText()));
                        } else if ("rotate".equals(parser.getName())) {
                            template.setRotateDegree(Float.parseFloat(parser.nextText()));
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("freepuzzleinfo".equals(parser.getName())) {
                        templates.add(template);
                    }
                    break;
            }
            event = parser.next();
        }
        return templates;
    }

    public static List<FreePuzzleBgBitmapItem> getFreePuzzleBgInfo() {
        List<FreePuzzleBgBitmapItem> freePuzzleBgBitmaps = new ArrayList<FreePuzzleBgBitmapItem>();
        final AssetManager am = PgCameraApplication.getAppInstance().getAssets();

        try {
            // Only names ending in jpg or png become items; any other entry in the folder is
            // ignored.
            String[] ids = am.list(FREE_PUZZLE_PATH + File.separator + SMALL_BG_PATH);
            for (int i = 0; i < ids.length; i++) {
                String name = ids[i];
                if (name.endsWith("jpg") || name.endsWith("png")) {
                    FreePuzzleBgBitmapItem bgBitmapInfo = new FreePuzzleBgBitmapItem();
                    String freePuzzleBgMinBitmapPath = FREE_PUZZLE_PATH + File.separator + SMALL_BG_PATH + File.separator + name;
                    bgBitmapInfo.setFreePuzzleBgMinBitmapPath(FileLoader.Scheme.ASSETS.wrap(freePuzzleBgMinBitmapPath));
                    if (!freePuzzleBgMinBitmapPath.contains("pure")) {
                        // Every "small" in the path becomes "big", e.g.
                        // "puzzle/free/smallbg/a.jpg" becomes "puzzle/free/bigbg/a.jpg", so a file
                        // name containing "small" is changed as well.
                        bgBitmapInfo.setFreePuzzleBgOrgBitmapPath(freePuzzleBgMinBitmapPath.replace("small", "big"));
                    } else {
                        // A plain colour has no large image: the small one stands in for it.
                        bgBitmapInfo.setFreePuzzleBgOrgBitmapPath(freePuzzleBgMinBitmapPath);
                        bgBitmapInfo.setIsHasOrgBitmap(false);
                    }
                    freePuzzleBgBitmaps.add(bgBitmapInfo);
                }
            }
        } catch (IOException e) {
            // Only the folder listing can fail here, so on an I/O error the method still returns,
            // with an empty list.
            e.printStackTrace();
        }
        return freePuzzleBgBitmaps;
    }


}
