/*
 * Parses a theme push payload and applies it to the locally stored theme choice through
 * ThemeXMLConsole's static getters, setters and removers. getDataBean builds the bean from JSON,
 * and notify then branches on its theme flag. A flag of 0 goes to dealDefaultTheme, which compares
 * the pushed scene id with the stored push default. Any other flag passes the scene id straight to
 * uploadModel and leaves the stored selection alone.
 */
package com.renbenix.camera360.push.business.theme;

import android.content.Context;

import com.renbenix.camera360.push.PushBean;
import com.renbenix.camera360.push.PushDataBean;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.theme.ThemeXMLConsole;

import org.json.JSONObject;

public class PushThemeBean implements PushDataBean {

    private static final String TAG = "newpush";
    private static final String KEY_THEME = "theme";
    private static final String KEY_DEFAULT = "defaultTheme";

    /**
     * Stays 0 unless getDataBean overwrites it, and notify treats only 0 as the default-theme
     * path.
     */
    private int theme = 0; //0，不支持该版本，用默认主题，1，支持该版本，用选中主题
    private int defaultScene;

    public int getDefaultScene() {
        return defaultScene;
    }

    public int getTheme() {
        return theme;
    }

    public PushThemeBean() {
        // This default survives only on beans built directly, since getDataBean either overwrites
        // it or returns null.
        defaultScene = 100084;

    }

    /**
     * Returns null instead of throwing when the JSON is malformed or either key is missing or not
     * an int, because getInt throws and the catch swallows it. Example:
     * {"theme":1,"defaultTheme":5} gives theme 1 and defaultScene 5.
     */
    public static PushThemeBean getDataBean(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            PushThemeBean data = new PushThemeBean();
            data.theme = jsonObject.getInt(KEY_THEME);
            data.defaultScene = jsonObject.getInt(KEY_DEFAULT);
            return data;
        } catch (Exception e) {
            GLogger.i(TAG, "push error:" + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Casts the payload to PushThemeBean without checking. The result is 0 on the upload branch,
     * otherwise whatever dealDefaultTheme returns.
     */
    public static int notify(Context context, PushBean pushBean, int id) {
        int result = 0;
        PushDataBean dataBean = pushBean.getData();
        pushBean.getNotifi();
        int theme = ((PushThemeBean) dataBean).getTheme();
        GLogger.v(TAG, "theme:" + theme);
        if (theme == 0) {
            result = dealDefaultTheme(context, ((PushThemeBean) dataBean).getDefaultScene());
        } else {
            // 静默更新场景资源
            ThemeXMLConsole consele = new ThemeXMLConsole();
            consele.uploadModel(context.getApplicationContext(), String.valueOf(((PushThemeBean) dataBean)
                    .getDefaultScene()), false);
        }
        return result;
    }

    /**
     * Returns 1 whenever an upload was attempted, even if uploadModel reported failure, and 2 when
     * the id was 0 or 99999 or already matched. Example: stored "42 " and pushed 42 trim to equal
     * strings, so nothing changes and 2 is returned.
     */
    private static int dealDefaultTheme(Context context, int defaultThemeId) {
        // 1：已更新默认主题，2：未更新
        int result = 2;
        GLogger.v(TAG, "defaultThemeId:" + defaultThemeId);
        if ((defaultThemeId == 0) || (defaultThemeId == 99999)) {// 无主题|原始主题,清空本地默认值,并用用户选择
            clearDefaultThemeCache();
        } else {
            boolean needUploadSelect = false;
            String pushDefaultTheme = ThemeXMLConsole.getPushDefault();
            if (pushDefaultTheme == null) {
                // 本地无默认主题情况
                needUploadSelect = true;
            } else {
                // 本地有默认主题情况
                if (!String.valueOf(defaultThemeId).equals(pushDefaultTheme.trim())) {
                    ThemeXMLConsole.removePushTheme();
                    needUploadSelect = true;
                }
            }
            if (needUploadSelect) {
                clearDefaultThemeCache();
                // 静默更新场景资源
                ThemeXMLConsole consele = new ThemeXMLConsole();
                boolean isSuccess = consele.uploadModel(context.getApplicationContext(),
                        String.valueOf(defaultThemeId), false);

                // 更新本地缓存id
                if (isSuccess) {
                    GLogger.i(ThemeXMLConsole.class.getName(), "dealDefaultTheme");
                    // Selection and push default are written only after a successful upload, so a
                    // failed one leaves them cleared.
                    ThemeXMLConsole.setSelect(defaultThemeId);
                    ThemeXMLConsole.setPushDefault(defaultThemeId);
                }
                result = 1;
            } else {
                GLogger.v(TAG, "needUploadSelect: " + needUploadSelect);
            }
        }
        GLogger.v(TAG, "success: " + (result == 1));
        return result;
    }

    /**
     * Always drops the push theme. It drops the user selection only when none exists or when it
     * equals the stored push default, so a user-chosen theme that differs from the pushed one
     * survives.
     */
    private static void clearDefaultThemeCache() {
        String selectId = ThemeXMLConsole.getSelect();

        if (selectId == null) {
            // 用户没有选择主题的情况,回退到原始主题
            ThemeXMLConsole.removeSelect();
            ThemeXMLConsole.removePushTheme();
        } else {
            // 用户选择了主题的情况
            // 校验是否当前正选择的主题是否是push更新的主题 ，如果是就回退到原始主题
            String pushDefaultTheme = ThemeXMLConsole.getPushDefault();
            // Only the selection is trimmed, and a null push default makes equals false, which
            // keeps the selection.
            if (selectId.trim().equals(pushDefaultTheme)) {
                ThemeXMLConsole.removeSelect();
            }
            // 用用户当前选择的默认主题
            ThemeXMLConsole.removePushTheme();
        }
    }
}
