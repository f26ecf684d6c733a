/*
 * Builds template and frame lists from the app's assets. Each method lists one asset folder,
 * creates an object for each matching entry and wraps asset-relative paths with FileLoader's
 * ASSETS scheme, so later reads go through FileLoader. Nothing is parsed or decoded here;
 * templates load their content later. An IOException is printed and the list built so far is
 * returned.
 */
package com.renbenix.camera360.puzzle.model;

import android.content.res.AssetManager;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.puzzle.util.FileLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PuzzleTemplateFactory {

    /**
     * Ends with a separator so the folder constants below can be appended straight to it.
     */
    public static final String PUZZLE_PATH = "puzzle" + File.separator;

    public static final String FIXED_PATH = PUZZLE_PATH + "fixed";    // 固定的拼图
    public static final String FRAME_PATH = PUZZLE_PATH + "frame";            // 拼图框
    public static final String POSTER_PATH = PUZZLE_PATH + "poster";

    /**
     * Only static methods are used, so no instance is created.
     */
    private PuzzleTemplateFactory() {

    }

    public static List<FixedPuzzleTemplate> getFixedPuzzleTemplateList(int supportCount) {

        // For supportCount 4, this gives "puzzle/fixed/4".
        String path = FIXED_PATH + File.separator + supportCount;

        List<FixedPuzzleTemplate> list = new ArrayList<FixedPuzzleTemplate>();

        AssetManager manager = PgCameraApplication.getAppInstance().getAssets();

        try {

            String[] allFiles = manager.list(path);

            for (int i = 0; i < allFiles.length; i++) {

                String xmlName = allFiles[i];

                // Matches any name ending in "xml", with or without a dot before it.
                if (xmlName.endsWith("xml")) {

                    FixedPuzzleTemplate puzzle = new FixedPuzzleTemplate();

                    String xmlPath = path + File.separator + xmlName;
                    // The icon sits beside the XML with the same base name, so "a.xml" becomes
                    // "a.png"; replace changes every ".xml" in the path.
                    String iconPath = xmlPath.replace(".xml", ".png");

                    // For fixed templates the template path is the XML file itself, while poster
                    // templates use a folder.
                    puzzle.setTemplatePath(FileLoader.Scheme.ASSETS.wrap(xmlPath));
                    puzzle.setTemplateIconNormalPath(FileLoader.Scheme.ASSETS.wrap(iconPath));
                    puzzle.setTemplateIconPressedPath(FileLoader.Scheme.ASSETS.wrap(iconPath));
                    puzzle.setSupportCount(supportCount);

                    list.add(puzzle);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    public static List<PosterPuzzleTemplate> getPosterPuzzleTemplateList(int supportCount) {

        String path = POSTER_PATH + File.separator + supportCount;

        List<PosterPuzzleTemplate> list = new ArrayList<PosterPuzzleTemplate>();

        AssetManager manager = PgCameraApplication.getAppInstance().getAssets();
        try {

            String[] allFiles = manager.list(path);

            // Each entry is taken as a template folder, with no filter on its name.
            for (int i = 0; i < allFiles.length; i++) {

                String folderName = allFiles[i];

                PosterPuzzleTemplate puzzle = new PosterPuzzleTemplate();

                String folderPath = path + File.separator + folderName;

                // PosterPuzzleTemplate appends "thumbnail.post" and "PuzzleInfo.xml" to this
                // folder path.
                puzzle.setTemplatePath(FileLoader.Scheme.ASSETS.wrap(folderPath));
                puzzle.setSupportCount(supportCount);

                list.add(puzzle);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    public static List<PuzzleFrame> getPuzzleFrameList() {

        String path = FRAME_PATH;

        List<PuzzleFrame> list = new ArrayList<PuzzleFrame>();

        AssetManager manager = PgCameraApplication.getAppInstance().getAssets();
        try {

            String[] allFiles = manager.list(path);

            for (int i = 0; i < allFiles.length; i++) {

                String pngName = allFiles[i];

                if (pngName.endsWith("png")) {

                    String pngPath = path + File.separator + pngName;

                    PuzzleFrame frame = new PuzzleFrame();

                    String assetsPath = FileLoader.Scheme.ASSETS.wrap(pngPath);

                    // The "0.png" entry gets no frame path and a zero size, and it uses its own
                    // image as the icon, so getFrameInputStream returns null for it.
                    if (pngName.equals("0.png")) {
                        frame.setFrameWidth(0);
                        frame.setFrameHeight(0);
                        frame.setFrameIconPressedPath(assetsPath);
                        frame.setFrameIconNormalPath(assetsPath);
                    } else {
                        // Other frames take their icon from a companion file, so "x.png" gives
                        // "x_icon.jpg"; their width and height stay 0 here.
                        String iconPath = assetsPath.replace(".png", "_icon.jpg");
                        frame.setFramePath(assetsPath);
                        frame.setFrameIconPressedPath(iconPath);
                        frame.setFrameIconNormalPath(iconPath);
                    }

                    list.add(frame);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }
}
