/*
 * Base for per-effect extra parameters: subclasses render an engine parameter string, serialize to
 * JSON and copy themselves, and toString returns the JSON form.
 */
package com.renbenix.camera360.photoedit.effect;

import com.renbenix.camera360.effect.model.entity.Effect;

/**
 * @Desc 滤镜辅助参数接口
 * 
 */
public abstract class EffectAppend implements Cloneable {

	public abstract String getEffectAppendParam(boolean isPreview,
			int picSysOri, Effect eff);

	public abstract String toJson();

	public abstract EffectAppend makeCopy();

	@Override
	public String toString() {
		return toJson();
	}
}
