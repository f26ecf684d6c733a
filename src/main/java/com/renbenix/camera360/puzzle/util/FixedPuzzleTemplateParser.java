package com.renbenix.camera360.puzzle.util;

import android.graphics.PointF;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.util.Xml.Encoding;

import com.renbenix.camera360.puzzle.model.FixedPuzzlePhotoItem;
import com.renbenix.camera360.puzzle.model.FixedPuzzleTemplate;
import com.renbenix.lib.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class FixedPuzzleTemplateParser {
    static final String TEMPLATE = "template";
    static final String ID = "id";
    static final String NAME = "name";
    static final String WIDTH = "width";
    static final String ITEM = "item";
    static final String TYPE = "type";
    static final String POSITION = "position";
    static final String RATIO = "ratio";

    /**
     * Hold only the item currently open and are overwritten by each new item, so one parser
     * instance can run one parse at a time.
     */
    private FixedPuzzlePhotoItem currentItem;
    private List<PointF> radioPositions;

    public void parse(final FixedPuzzleTemplate fixedPuzzleTemplate, String xmlFile) {
        // Emptying the item list first lets the same template be parsed again without keeping
        // items from an earlier run.
        fixedPuzzleTemplate.clearPuzzlePhotoItems();
        RootElement root = new RootElement(TEMPLATE);
        root.getChild(ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                fixedPuzzleTemplate.setId(Integer.parseInt(body));
            }
        });
        root.getChild(NAME).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                fixedPuzzleTemplate.setName(body);
            }
        });
        root.getChild(WIDTH).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                fixedPuzzleTemplate.setWidth(Integer.parseInt(body));
            }
        });
        root.getChild(RATIO).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                fixedPuzzleTemplate.setHwRadio(Double.parseDouble(body));
            }
        });
        Element item = root.getChild(ITEM);
        item.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentItem = new FixedPuzzlePhotoItem();
                radioPositions = new ArrayList<PointF>();
            }

            @Override
            public void end() {
                // Uses the template's width and height as they stand when this item closes, so any
                // element that sets them has to appear before the items in the file.
                currentItem.setPosPointsRadio(radioPositions, fixedPuzzleTemplate.getWidth(), fixedPuzzleTemplate.getHeight());
                fixedPuzzleTemplate.addPuzzlePhotoItem(currentItem);
            }
        });
        item.getChild(TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentItem.setType(Integer.valueOf(body));
            }
        });
        item.getChild(POSITION).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Each position body is one "x,y" pair, e.g. "0.5,0.25" gives PointF(0.5, 0.25); a
                // body without a comma throws ArrayIndexOutOfBoundsException, and several position
                // elements add several points in file order.
                String[] ratios = body.split(",");
                float x = Float.parseFloat(ratios[0]), y = Float.parseFloat(ratios[1]);
                radioPositions.add(new PointF(x, y));
            }
        });

        InputStream in = null;
        try {
            in = FileLoader.getInputStream(xmlFile);
            Xml.parse(in, Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Reached even when opening failed, in which case in is still null when it is handed
            // to closeSilently.
            Util.closeSilently(in);
        }
    }
}
