/*
 * Holds one decorative frame entry: normal and pressed icon paths, the frame image path and its
 * size, all filled by PuzzleTemplateFactory. getFrameInputStream opens the frame image through
 * FileLoader when a path is set.
 */
package com.renbenix.camera360.puzzle.model;

import com.renbenix.camera360.puzzle.util.FileLoader;

import java.io.IOException;
import java.io.InputStream;

public class PuzzleFrame {

    private String frameIconNormalPath;
    private String frameIconPressedPath;

    private String framePath;

    /**
     * The size stays 0 unless a setter changes it.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;

    public int getFrameHeight() {
        return frameHeight;
    }

    public String getFrameIconNormalPath() {
        return frameIconNormalPath;
    }

    public String getFrameIconPressedPath() {
        return frameIconPressedPath;
    }

    /**
     * Returns null when no frame path is set, as for the "0.png" entry the factory builds.
     * Otherwise the caller owns the returned stream and must close it.
     */
    public InputStream getFrameInputStream() throws IOException {
        if (null == framePath || framePath.length() == 0) {
            return null;
        }

        return FileLoader.getInputStream(framePath);
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public void setFrameIconNormalPath(String iconNormalPath) {
        this.frameIconNormalPath = iconNormalPath;
    }

    public void setFrameIconPressedPath(String iconPressedPath) {
        this.frameIconPressedPath = iconPressedPath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }
}
