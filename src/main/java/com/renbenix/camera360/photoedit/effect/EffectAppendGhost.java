/*
 * Holds four ghost-overlay settings, loads them from JSON or random values, and writes them back
 * as JSON. It also renders them, with the effect texture's PNG path, into a semicolon-separated
 * parameter string, but only for non-preview requests.
 */
package com.renbenix.camera360.photoedit.effect;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.photoedit.TextureManager;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 重影参数
 * 
 */
public class EffectAppendGhost extends EffectAppend {
	private static final String POSXBL = "posXbl";
	private static final String POSYBL = "posYbl";
	private static final String ZOOMBL = "zoomBL";
	private static final String IALPHA = "iAlpha";

	/**
	 * These defaults apply only when the constructor is used directly; build overwrites all four.
	 */
	private int posXbl = 50;
	private int posYbl = 50;
	private int zoomBL = 40;
	private int iAlpha = 30;

	public EffectAppendGhost() {
		super();
	}

	/**
	 * A null string, an unparsable one, or one missing any key gives random values: posXbl and
	 * posYbl in 0 to 99, zoomBL in 20 to 49, iAlpha in 20 to 39. A partly read JSON object is
	 * fully overwritten in the catch.
	 */
	public static EffectAppendGhost build(String json) {
		EffectAppendGhost ghost = new EffectAppendGhost();
		if (json == null) {
			Random random = new Random();
			ghost.posXbl = random.nextInt(100);
			ghost.posYbl = random.nextInt(100);
			ghost.zoomBL = 20 + random.nextInt(30);
			ghost.iAlpha = 20 + random.nextInt(20);
			return ghost;
		}
		try {
			JSONObject obj = new JSONObject(json);
			ghost.posXbl = obj.getInt(POSXBL);
			ghost.posYbl = obj.getInt(POSYBL);
			ghost.zoomBL = obj.getInt(ZOOMBL);
			ghost.iAlpha = obj.getInt(IALPHA);
		} catch (JSONException e) {
			Random random = new Random();
			ghost.posXbl = random.nextInt(100);
			ghost.posYbl = random.nextInt(100);
			ghost.zoomBL = 20 + random.nextInt(30);
			ghost.iAlpha = 20 + random.nextInt(20);
		}
		return ghost;
	}

	@Override
	public String getEffectAppendParam(boolean isPreview, int picSysOri,
			Effect eff) {
		// Preview requests get null, so EffectFactory.getGPUCmd, which always asks with isPreview
		// true, never adds ghost parameters.
		if (eff == null || isPreview) {
			return null;
		}

		Texture tex = eff.getTexture();
		String path = null;
		if (Texture.isLegal(tex)) {
			path = TextureManager.getTexturePath(tex);
			// A missing texture path, or one not ending in .png, yields no parameters at all.
			if (path == null || !path.endsWith(".png")) {
				return null;
			}
		}
		StringBuilder sb = new StringBuilder();
		// With the defaults the result reads
		// direct=0;posxbl=50;posybl=50;zoombl=40;alpha=30;pngfile= followed by the texture path.
		sb.append("direct=").append(0).append(";").append("posxbl=")
				.append(posXbl).append(";posybl=").append(posYbl)
				.append(";zoombl=").append(zoomBL).append(";alpha=")
				.append(iAlpha).append(";pngfile=").append(path);
		return sb.toString();
	}

	@Override
	public EffectAppend makeCopy() {
		try {
			return (EffectAppendGhost) super.clone();
		} catch (CloneNotSupportedException e) {
			// Falls back to fresh random values rather than the current ones.
			return build(null);
		}
	}

	@Override
	public String toJson() {
		JSONObject result = new JSONObject();
		try {
			result.put(POSXBL, posXbl);
			result.put(POSYBL, posYbl);
			result.put(ZOOMBL, zoomBL);
			result.put(IALPHA, iAlpha);
			return result.toString();
		} catch (JSONException e) {
		}
		return null;
	}
}
