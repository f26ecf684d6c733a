package com.renbenix.camera360.save;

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
        GLogger.i("ImageSaveStrategyFactory","getImageSaveStrategy : pictureType = " + pictureType);
        // Every call builds a new strategy instance, and types 101 and 102 share one strategy
        // class.
        switch (pictureType) {
            case 0:
                return new EffectImageSaveStrategy();
            case 1:
                return new OriginalImageSaveStrategy();
            case 2:
                return new SoundImageSaveStrategy();
            case 3:
                return new SceneImageSaveStrategy();
            case 5:
                return new VideoImageSaveStrategy();
            case 6:
                return new SonyImageSaveStrategy();
            case 101:
            case 102:
                return new PuzzleTemplateImageSaveStrategy();
            case 201:
                return new EditSuperimposeEffectImageSaveStrategy();
            case 202:
                return new EditReplaceEffectImageSaveStrategy();
        }
        // Any type not listed above, including 4 and negative values, falls back to the effect
        // strategy.
        return new EffectImageSaveStrategy();
    }
}
