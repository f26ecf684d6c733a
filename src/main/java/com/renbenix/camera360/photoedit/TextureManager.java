/*
 * Picks one .png or .jpg file from a texture's directory and returns its absolute path, or null
 * when the directory cannot be listed, holds no images, or holds several images and the rule is
 * neither FIRST nor RANDOM.
 */
package com.renbenix.camera360.photoedit;

import com.renbenix.camera360.effect.model.entity.texture.Texture;

import java.io.File;
import java.io.FilenameFilter;

public final class TextureManager {
    private TextureManager() {}

    public static String getTexturePath(Texture texture) {
        File[] files = new File(texture.textureDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.endsWith(".png") || s.endsWith(".jpg");
            }
        });
        if (files != null) {
            int count = files.length;
            if (count == 0) {
                return null;
            }
            if (count == 1) {
                return files[0].getAbsolutePath();
            }
            if (Texture.Rule.FIRST.value() == texture.type) {
                return files[0].getAbsolutePath();
            }
            if (Texture.Rule.RANDOM.value() == texture.type) {
                // The index is the current milliseconds mod the file count: at 1000 ms with 3
                // files, 1000 % 3 = 1 gives files[1]; the order listFiles returns is unspecified.
                return files[Long.valueOf(System.currentTimeMillis() % count).intValue()].getAbsolutePath();
            }
        }
        return null;
    }
}
