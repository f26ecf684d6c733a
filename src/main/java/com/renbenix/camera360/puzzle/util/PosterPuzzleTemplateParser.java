package com.renbenix.camera360.puzzle.util;

import android.graphics.PointF;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.util.Xml.Encoding;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.puzzle.model.PosterPuzzlePhotoItem;
import com.renbenix.camera360.puzzle.model.PosterPuzzleTemplate;
import com.renbenix.camera360.puzzle.model.PuzzleImageItem;
import com.renbenix.camera360.puzzle.model.PuzzleTextItem;
import com.renbenix.lib.util.Util;

import org.xml.sax.Attributes;

import java.io.InputStream;

public class PosterPuzzleTemplateParser {
    static final String TEMPLATE = "template";
    static final String ID = "id";

    static final String NAME = "name";
    static final String WIDTH = "width";
    static final String TYPE = "type";

    static final String HEIGHT = "height";
    static final String BG_COLOR = "backgroundColor";
    static final String BG_IMAGE_PATH = "backgroundImagePath";
    static final String IS_BG_TILE = "backgroundTile";
    static final String PHOTO_ITEMS = "photoItems";
    static final String PHOTO_ITEM = "photoItem";
    static final String MASK_PATH = "maskPath";
    static final String BG_INNER_FRAME = "backgroundImageInnerFrame";


    static final String IMG_ITEMS = "imageItems";
    static final String IMG_ITEM = "imageItem";
    static final String IMG_PATH = "imagePath";
    static final String FRAME_RECT = "frameRect";

    static final String TEXT_ITEMS = "textItems";
    static final String TEXT_ITEM = "textItem";
    static final String TEXT_CONTENT = "text";
    static final String TEXT_FORMAT = "format";
    static final String TEXT_LANGUAGE = "language";
    static final String TEXT_ALIGN = "align";
    static final String TEXT_FONT = "font";
    static final String TEXT_MIN_SIZE = "minimumFontSize";
    static final String TEXT_MAX_SIZE = "maximumFontSize";
    static final String TEXT_COLOR = "color";
    static final String TEXT_IS_SHADOW = "isShadow";
    static final String TEXT_SHADOW_OFFSET = "shadowOffset";
    static final String TEXT_SHADOW_COLOR = "shadowColor";
    static final String TEXT_MAX_COUNT = "maxCount";

    /**
     * Each of these fields is replaced when its kind of item opens and is read by that item's
     * child callbacks, so they only ever hold the item currently open and one parser instance can
     * run one parse at a time.
     */
    private PosterPuzzlePhotoItem currentPhotoItem;   //照片
    private PuzzleImageItem currentImgItem;      //image_path

    private PuzzleTextItem currentTextItem;             //文字

    public void parse(final PosterPuzzleTemplate posterPuzzleTemplate, String xmlFile) {
        // The three item lists are emptied first so a reused template ends up holding only this
        // file's items.
        posterPuzzleTemplate.clearPuzzlePhotoItems();
        posterPuzzleTemplate.clearImageItems();
        posterPuzzleTemplate.clearTextItems();

        RootElement root = new RootElement(TEMPLATE);
        root.getChild(ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Integer.parseInt here and in the other numeric callbacks throws on empty or
                // non-numeric text, which aborts the whole parse.
                posterPuzzleTemplate.setId(Integer.parseInt(body));
            }
        });
        root.getChild(NAME).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                posterPuzzleTemplate.setName(body);
            }
        });
        root.getChild(WIDTH).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                posterPuzzleTemplate.setWidth(Integer.parseInt(body));
            }
        });
        root.getChild(HEIGHT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                posterPuzzleTemplate.setHeight(Integer.parseInt(body));
            }
        });
        root.getChild(BG_COLOR).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // An empty backgroundColor element leaves the colour as it was; a non-empty body
                // is read as a decimal integer, unlike the hexadecimal text colour further down.
                if (body != null && body.length() > 0) {
                    posterPuzzleTemplate.setBgColor(Integer.parseInt(body));
                }
            }
        });
        root.getChild(BG_IMAGE_PATH).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                posterPuzzleTemplate.setBgImagePath(body);
            }
        });
        root.getChild(IS_BG_TILE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Only "true", in any letter case, gives true; any other text, including an empty
                // body, gives false.
                posterPuzzleTemplate.setBgTile(Boolean.parseBoolean(body));
            }
        });

        //photoItems
        Element e_photoItem = root.getChild(PHOTO_ITEMS).getChild(PHOTO_ITEM);
        // Registered on photoItem nested in photoItems only, since android.sax matches elements by
        // their place in the tree; a photoItem anywhere else is ignored.
        e_photoItem.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentPhotoItem = new PosterPuzzlePhotoItem();
            }

            @Override
            public void end() {
                // Added on close, so a photo item is in the template even if some of its child
                // elements were missing and left at their defaults.
                posterPuzzleTemplate.addPuzzlePhotoItem(currentPhotoItem);
            }
        });

        e_photoItem.getChild(PosterPuzzleTemplateParser.MASK_PATH).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentPhotoItem.maskPath = body;
            }
        });
        e_photoItem.getChild(PosterPuzzleTemplateParser.FRAME_RECT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Both brace kinds are stripped before splitting, so "{{10,20},{300,200}}" becomes
                // the four numbers 10,20,300,200: the first pair (10,20) and the second pair
                // (300,200) go to setPosPointsLT, and fewer than four numbers throws
                // ArrayIndexOutOfBoundsException.
                String[] rect = body.replaceAll("\\{", "").replaceAll("\\}", "").split(",");
                PointF inLfPoint = new PointF(Float.parseFloat(rect[0]), Float.parseFloat(rect[1]));
                PGLog.d("cx", "lfPoint:" + inLfPoint);
                PointF inWHPoint = new PointF(Float.parseFloat(rect[2]), Float.parseFloat(rect[3]));
                PGLog.d("cx", "whPoint:" + inWHPoint);
                currentPhotoItem.setPosPointsLT(inLfPoint, inWHPoint);
            }
        });

        e_photoItem.getChild(BG_IMAGE_PATH).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // This backgroundImagePath belongs to the photo item and is separate from the
                // template-level one above, again because listeners are bound to their parent
                // element.
                currentPhotoItem.backgroundImagePath = body;
            }
        });

        e_photoItem.getChild(BG_INNER_FRAME).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Same braced four-number layout as frameRect, here stored through setBgPosPoints.
                String[] rect = body.replaceAll("\\{", "").replaceAll("\\}", "").split(",");
                PointF bgLfPoint = new PointF(Float.parseFloat(rect[0]), Float.parseFloat(rect[1]));
                PointF bgWHPoint = new PointF(Float.parseFloat(rect[2]), Float.parseFloat(rect[3]));
                currentPhotoItem.setBgPosPoints(bgLfPoint, bgWHPoint);
            }
        });
        //imageItems
        Element e_imgItem = root.getChild(IMG_ITEMS).getChild(IMG_ITEM);
        // One PuzzleImageItem per imageItem inside imageItems, filled by the three child callbacks
        // below and added to the template when the element closes.
        e_imgItem.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentImgItem = new PuzzleImageItem();
            }

            @Override
            public void end() {
                posterPuzzleTemplate.addImageItem(currentImgItem);
            }
        });

        // The type element name is shared with text items; each registration applies only under
        // its own parent.
        e_imgItem.getChild(TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentImgItem.type = Integer.parseInt(body);
            }
        });

        e_imgItem.getChild(IMG_PATH).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentImgItem.imagePath = body;
            }
        });

        e_imgItem.getChild(FRAME_RECT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Parsed like the photo item's frameRect: braces removed, then two pairs of
                // numbers.
                String[] rect = body.replaceAll("\\{", "").replaceAll("\\}", "").split(",");
                PointF lfPoint = new PointF(Float.parseFloat(rect[0]), Float.parseFloat(rect[1]));
                PointF whPoint = new PointF(Float.parseFloat(rect[2]), Float.parseFloat(rect[3]));
                currentImgItem.setPosPointsLT(lfPoint, whPoint);
            }
        });

        //textItems

        Element e_textItem = root.getChild(TEXT_ITEMS).getChild(TEXT_ITEM);
        // One PuzzleTextItem per textItem inside textItems; its paint is not built here, so the
        // item still needs load before it can draw.
        e_textItem.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentTextItem = new PuzzleTextItem();
            }

            @Override
            public void end() {
                posterPuzzleTemplate.addTextItem(currentTextItem);
            }
        });

        e_textItem.getChild(TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Expected to hold one of PuzzleTextItem's TYPE_ constants, 1 to 3, though any
                // integer is accepted.
                currentTextItem.type = Integer.parseInt(body);
            }
        });

        e_textItem.getChild(PosterPuzzleTemplateParser.TEXT_CONTENT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentTextItem.text = body;
            }
        });

        e_textItem.getChild(PosterPuzzleTemplateParser.TEXT_FORMAT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentTextItem.format = body;
            }
        });

        e_textItem.getChild(PosterPuzzleTemplateParser.TEXT_LANGUAGE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentTextItem.language = body;
            }
        });

        e_textItem.getChild(PosterPuzzleTemplateParser.TEXT_ALIGN).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentTextItem.align = Integer.parseInt(body);
            }
        });

        e_textItem.getChild(PosterPuzzleTemplateParser.TEXT_FONT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentTextItem.font = body;
            }
        });

        e_textItem.getChild(PosterPuzzleTemplateParser.TEXT_MAX_SIZE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentTextItem.maxFontSize = Float.parseFloat(body);
            }
        });

        e_textItem.getChild(PosterPuzzleTemplateParser.TEXT_MIN_SIZE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentTextItem.minFontSize = Float.parseFloat(body);
            }
        });

        e_textItem.getChild(PosterPuzzleTemplateParser.TEXT_COLOR).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Colour text is hexadecimal, e.g. "FF0000" gives 16711680; parseInt with radix 16
                // rejects anything above 7FFFFFFF, so an eight-digit colour whose first byte is 80
                // or more throws.
                currentTextItem.textColor = Integer.parseInt(body, 16);
            }
        });

        e_textItem.getChild(PosterPuzzleTemplateParser.TEXT_IS_SHADOW).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Has to close before the shadow offset and colour elements of the same item,
                // since those callbacks check this flag when they run.
                currentTextItem.hasShadow = Boolean.parseBoolean(body);
            }
        });

        e_textItem.getChild(PosterPuzzleTemplateParser.TEXT_SHADOW_OFFSET).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Stored only if isShadow has already closed as true for this item; otherwise the
                // offset keeps the value 0 it has on a new item.
                if (currentTextItem.hasShadow) {
                    currentTextItem.shadowOffset = Integer.parseInt(body);
                }

            }
        });

        e_textItem.getChild(PosterPuzzleTemplateParser.TEXT_SHADOW_COLOR).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (currentTextItem.hasShadow) {
                    // Read as a decimal integer, unlike textColor, which is hexadecimal, and kept
                    // only when the shadow flag is already set.
                    currentTextItem.shadowColor = Integer.parseInt(body);
                }

            }
        });

        e_textItem.getChild(PosterPuzzleTemplateParser.TEXT_MAX_COUNT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentTextItem.maxCount = Integer.parseInt(body);
            }
        });

        e_textItem.getChild(PosterPuzzleTemplateParser.FRAME_RECT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                String[] rect = body.replaceAll("\\{", "").replaceAll("\\}", "").split(",");
                PointF lfPoint = new PointF(Float.parseFloat(rect[0]), Float.parseFloat(rect[1]));
                PointF whPoint = new PointF(Float.parseFloat(rect[2]), Float.parseFloat(rect[3]));
                // Same braced four-number layout as the other frameRect elements, applied to the
                // text item.
                currentTextItem.setPosPointsLT(lfPoint, whPoint);

            }
        });


        InputStream in = null;
        try {
            in = FileLoader.getInputStream(xmlFile);
            Xml.parse(in, Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            // Failures to open or parse the file, and number or index errors thrown inside any
            // listener, all leave parse as an unchecked RuntimeException wrapping the cause, and
            // the template keeps whatever was set before the failure.
            throw new RuntimeException(e);
        } finally {
            Util.closeSilently(in);
        }
    }
}
