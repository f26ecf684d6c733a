/*
 * Maps a picture type code to the save strategy that writes that kind of picture, creating a fresh
 * strategy object on each call so no state is shared between saves.
 */
package com.renbenix.camera360.save;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.save.strategy.EditReplaceEffectImageSaveStrategy;
import com.renbenix.camera360.save.strategy.EditSuperimposeEffectImageSaveStrategy;
import com.renbenix.camera360.save.strategy.EffectImageSaveStrategy;
import com.renbenix.camera360.save.strategy.OriginalImageSaveStrategy;
import com.renbenix.camera360.save.strategy.PuzzleTemplateImageSaveStrategy;
import com.renbenix.camera360.save.strategy.SceneImageSaveStrategy;
import com.renbenix.camera360.save.strategy.SonyImageSaveStrategy;
import com.renbenix.camera360.save.strategy.SoundImageSaveStrategy;
import com.renbenix.camera360.save.strategy.VideoImageSaveStrategy;
import com.renbenix.Camera360Lib.log.GLogger;

public class ImageSaveStrategyFactory {
    // 获取相应模式的保存策略
    public static IImageSaveStrategy getImageSaveStrategy(int pictureType) {
        // The type is logged before choosing, so the log shows which code reached the factory.
        GLogger.i("ImageSaveStrategyFactory","getImageSaveStrategy : pictureType = " + pictureType);
        switch (pictureType) {
            case PictureInfo.PIC_TYPE_EFFECT:
                return new EffectImageSaveStrategy();
            case PictureInfo.PIC_TYPE_NO_EFFECT:
                return new OriginalImageSaveStrategy();
            case PictureInfo.PIC_TYPE_SOUND:
                return new SoundImageSaveStrategy();
            case PictureInfo.PIC_TYPE_SCENE:
                return new SceneImageSaveStrategy();
            case PictureInfo.PIC_TYPE_VIDEO:
                return new VideoImageSaveStrategy();
            case PictureInfo.PIC_TYPE_SONY_CAMERA:
                return new SonyImageSaveStrategy();
            // Puzzle and puzzle splice fall through to the same case, so both are written by one
            // template strategy.
            case PictureInfo.PIC_TYPE_PUZZLE:
            case PictureInfo.PIC_TYPE_PUZZLE_SPLICE:
                return new PuzzleTemplateImageSaveStrategy();
            case PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT:
                return new EditSuperimposeEffectImageSaveStrategy();
            case PictureInfo.PIC_TYPE_RPLACE_EFFECT:
                return new EditReplaceEffectImageSaveStrategy();
        }
        // Any type not listed, such as an unknown code, gets the effect strategy, the same one
        // PIC_TYPE_EFFECT gets, so the method never returns null.
        return new EffectImageSaveStrategy();
    }
}
