/*
 * Holds a tilt-shift line's center, angle, band width and falloff, parses them from JSON and
 * clamps them into range. It formats them two ways: a preview string in normalized coordinates,
 * and an integer-percent string for full renders. getEffectAppendParam and toJson both call
 * redressValue first, so the stored fields are corrected as a side effect. setBgRect must come
 * before a preview request for the scaling to use the real aspect ratio.
 */
package com.renbenix.camera360.photoedit.effect;

import android.graphics.PointF;

import com.renbenix.camera360.effect.model.entity.Effect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线性特效辅助参数
 * 
 */
public class EffectAppendTiltShiftLine extends EffectAppend {
	private static final String X = "x";
	private static final String Y = "y";
	private static final String DEGREE = "degree";
	private static final String WIDTH = "width";
	private static final String PROG = "prog";

	private PointF centerPoint = new PointF(0.5f, 0.5f);
	private int degree = 90;
	private float width = 0.2f;
	private float progressive = 0.25f;
	private int bgW = 0;
	private int bgH = 0;

	protected EffectAppendTiltShiftLine() {
		super();
	}

	/**
	 * Keys are read in the order x and y, degree, prog, width. A missing or non-numeric key stops
	 * parsing, keeping the values already set and defaults for the rest; for example, with no
	 * degree key the parsed center is kept but degree stays 90.
	 */
	public static EffectAppendTiltShiftLine build(String json) {
		EffectAppendTiltShiftLine tilt = new EffectAppendTiltShiftLine();
		if (json == null) {
			return tilt;
		}
		try {
			JSONObject obj = new JSONObject(json);
			tilt.setCenterPoint((float) obj.getDouble(X),
					(float) obj.getDouble(Y));
			tilt.setDegree(obj.getInt(DEGREE));
			tilt.setProgressive((float) obj.getDouble(PROG));
			tilt.setWidth((float) obj.getDouble(WIDTH));
			return tilt;
		} catch (JSONException e) {
			return tilt;
		}
	}

	/**
	 * Repairs fields in place. Coordinates outside 0..1 reset to 0.5, and degree wraps into
	 * 0..359, so 450 becomes 90 and -90 becomes 270. Width or progressive above 1 or below 0.001
	 * reset to 0.2 and 0.05.
	 */
	private void redressValue() {
		if (null == centerPoint) {
			centerPoint = new PointF(0.5f, 0.5f);
		}

		if (centerPoint.x > 1 || centerPoint.x < 0) {
			centerPoint.x = 0.5f;
		}
		if (centerPoint.y > 1 || centerPoint.y < 0) {
			centerPoint.y = 0.5f;
		}
		if (degree >= 360) {
			degree %= 360;
		}
		while (degree < 0) {
			degree = 360 + degree;
		}
		if (width > 1 || width < 0.001f) {
			width = 0.2f;
		}
		if (progressive > 1 || progressive < 0.001f) {
			progressive = 0.05f;
		}
	}

	@Override
	public String getEffectAppendParam(boolean isPreview, int picSysOri,
			Effect eff) {
		redressValue();
		StringBuilder sb = new StringBuilder();
		if (isPreview) {
			sb.append("guassFrame=<PyramidLevel>2</PyramidLevel><StandLength>500</StandLength><StandAmount>5</StandAmount>;");
			sb.append("tiltShiftLineParam1=");
			// Each orientation maps the center differently: 180 emits (1-y, x), 90 emits (x, y)
			// and 270 emits (1-x, 1-y). 90 and 270 also add 270 to the angle modulo 360. Any other
			// orientation, including 0, emits (y, 1-x) with the angle unchanged.
			if (picSysOri == 180) {
				sb.append(1.0f - centerPoint.y).append(',')
						.append(centerPoint.x)
						.append(";tiltShiftLineParam2=").append(degree);
			} else if (picSysOri == 90) {
				sb.append(centerPoint.x).append(',').append(centerPoint.y)
						.append(";tiltShiftLineParam2=")
						.append((degree + 270) % 360);
			} else if (picSysOri == 270) {
				sb.append(1.0f - centerPoint.x).append(',')
						.append(1.0f - centerPoint.y)
						.append(";tiltShiftLineParam2=")
						.append((degree + 270) % 360);
			} else {
				sb.append(centerPoint.y).append(',').append(1.0f - centerPoint.x)
						.append(";tiltShiftLineParam2=").append(degree);
			}

			sb.append(',');
			// Fallback scale used when no background size is set. Otherwise it is the ratio of the
			// side matching the line's orientation to the diagonal: 300x400 at degree 90 gives
			// 400/500 = 0.8, so width 0.2 emits 0.08 and progressive 0.25 emits 0.2.
			float curDegHyp = 0.7071067f;
			if (bgW > 0 && bgH > 0) {
				float len = (float) Math.hypot(bgH, bgW);
				if (degree % 180 == 90) {
					curDegHyp = (float) bgH / len;
				} else {
					curDegHyp = (float) bgW / len;
				}
			}
			sb.append(curDegHyp * width / 2).append(',')
					.append(curDegHyp * progressive);
		} else {
			// Non-multiples of 90 are overwritten with 0 in the field itself, so later toJson
			// calls also report 0.
			if (degree % 90 != 0) {
				degree = 0;
			}

			// centerbl is a rounded percent: x 0.374 gives (int)(0.5 + 37.4) = 37, and the 100 -
			// forms give 63.
			if (picSysOri == 90) {
				if (degree == 0 || degree == 180) {
					sb.append("direct=1;centerbl=").append(
							(int) (0.5f + 100 * centerPoint.x));
				} else {
					sb.append("direct=0;centerbl=").append(
							(int) (0.5f + 100 * centerPoint.y));
				}
			} else if (picSysOri == 180) {
				if (degree == 0 || degree == 180) {
					sb.append("direct=0;centerbl=").append(
							(int) (0.5f + 100 * centerPoint.x));
				} else {
					sb.append("direct=1;centerbl=").append(
							100 - (int) (0.5f + 100 * centerPoint.y));
				}
			} else if (picSysOri == 270) {
				if (degree == 0 || degree == 180) {
					sb.append("direct=1;centerbl=").append(
							100 - (int) (0.5f + 100 * centerPoint.x));
				} else {
					sb.append("direct=0;centerbl=").append(
							100 - (int) (0.5f + 100 * centerPoint.y));
				}
			} else {
				if (degree == 0 || degree == 180) {
					sb.append("direct=0;centerbl=").append(
							100 - (int) (0.5f + 100 * centerPoint.x));
				} else {
					sb.append("direct=1;centerbl=").append(
							(int) (0.5f + 100 * centerPoint.y));
				}
			}
			sb.append(";sizebl=").append((int) (0.5f + 100 * width));
			sb.append(";tsblurlv=1;tstype=0;tscolor=2;tsstep=30");
		}
		return sb.toString();

	}

	@Override
	public EffectAppendTiltShiftLine makeCopy() {
		try {
			// Object.clone copies fields shallowly, so the copy shares the same PointF until
			// either side calls setCenterPoint.
			return (EffectAppendTiltShiftLine) super.clone();
		} catch (CloneNotSupportedException e) {
			return new EffectAppendTiltShiftLine();
		}
	}

	/**
	 * Takes width first, then height; a zero or negative size makes the preview use the fallback
	 * scale.
	 */
	public void setBgRect(int w, int h) {
		this.bgH = h;
		this.bgW = w;
	}

	public void setCenterPoint(float x, float y) {
		centerPoint = new PointF(x, y);
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public void setProgressive(float progressive) {
		this.progressive = progressive;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	@Override
	public String toJson() {
		// 修正数据
		redressValue();
		JSONObject result = new JSONObject();
		try {
			result.put(X, centerPoint.x);
			result.put(Y, centerPoint.y);
			result.put(DEGREE, degree);
			result.put(WIDTH, width);
			result.put(PROG, progressive);
			return result.toString();
		} catch (JSONException e) {
		}
		return null;
	}
}
