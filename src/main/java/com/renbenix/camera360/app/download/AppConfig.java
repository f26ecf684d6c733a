/*
 * Holds the settings for one APK download: source URL, file name, title, expected MD5, silent flag
 * and what to do when it finishes. Builder collects the values, and the private constructor
 * derives apkName and title through AppNameFactory when none were given. toJson and json2AppConfig
 * write and read every field plus a download state. This is how AppDownloader and DownLoadReceiver
 * store a config in a pref file and load it again. Only the JSON path fills in the state, so
 * configs made by Builder keep state 0.
 */
package com.renbenix.camera360.app.download;

import org.json.JSONObject;

public class AppConfig {

    /**
     * 完成事件不需要任何事情
     */
    public static int FINISH_NOTHING = 0;
    /**
     * 完成事件是安装App
     */
    public static final int FINISH_INSTALL = 2;

    /**
     * 下载App的Url
     */
    private String downloadUrl = null;

    /**
     * 完成动作
     */
    private int finishAction = 0;

    /**
     * App的名字
     */
    private String apkName = null;

    /**
     * App的MD5码
     */
    private String md5 = null;

    /**
     * App的标题
     */
    private String title = null;

    /**
     * Last recorded download state, set only by json2AppConfig and read through getState.
     */
    private int state = 0;

    /**
     * 下载是否应该是静默的
     */
    private boolean silent = false;

    public static class Builder {

        private boolean silent = false;
        private int finishAction = 0;
        private String downloadUrl = null;
        /**
         * When this is null, the constructor falls back to the MD5-based generator. A custom
         * generator receives the silent flag as its extra argument.
         */
        private AppNameFactory.IAppName apkNameGenerate = null;
        private String md5 = null;
        private String title = null;

        /**
         * 构造器
         *
         * @param downloadUrl 下载的Url
         */
        public Builder(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /**
         * 设置下载完成后应该执行的动作
         *
         * @param action 下载完成后应该进行的动作
         * @return 修改过参数的Builder
         */
        public Builder setFinishAction(int action) {
            this.finishAction = action;
            return this;
        }

        /**
         * 设置生成文件名的方法
         *
         * @param generate 生成文件名的方法
         * @return 修改过参数的Builder
         */
        public Builder setApkNameGenerate(AppNameFactory.IAppName generate) {
            this.apkNameGenerate = generate;
            return this;
        }

        /**
         * 设置MD5码
         *
         * @param md5 MD5码
         * @return 修改过參数的Builder
         */
        public Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        /**
         * 设置下载的标题
         *
         * @param title 下载的标题
         * @return 修改过参数的Builder
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置下载是否是静默的
         *
         * @param isSilent 是否静默下载
         * @return 修改过参数的Builder
         */
        public Builder setSilent(boolean isSilent) {
            this.silent = isSilent;
            return this;
        }

        /**
         * 创建AppConfig对象
         *
         * @return 创建好的对象
         */
        public AppConfig build() {
            return new AppConfig(this);
        }

    }

    private AppConfig() {

    }

    private AppConfig(Builder builder) {
        silent = builder.silent;
        finishAction = builder.finishAction;
        downloadUrl = builder.downloadUrl;
        // The MD5-based generator puts the String extra in front of the URL before hashing. So one
        // URL with one silent flag always gives the same name, and AppDownloader can find an
        // earlier or running download of it.
        if (builder.apkNameGenerate == null) {
            // md5 is not assigned yet at this point
            apkName = AppNameFactory.getMD5AppName().generate(downloadUrl, md5 + silent);
        } else {
            apkName = builder.apkNameGenerate.generate(downloadUrl, silent);
        }
        md5 = builder.md5;
        // Without a title, the URL's last path segment, with .apk added when missing, becomes the
        // download title.
        if (builder.title == null) {
            title = AppNameFactory.getUrlAppName().generate(downloadUrl, silent);
        } else {
            title = builder.title;
        }
    }

    /**
     * 获取下载的Url
     *
     * @return 下载的Url
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * 获取完成动作
     *
     * @return 完成动作
     */
    public int getFinishAction() {
        return finishAction;
    }

    /**
     * 获取文件名
     *
     * @return 文件名
     */
    public String getApkName() {
        return apkName;
    }

    /**
     * 获取MD5码
     *
     * @return MD5码
     */
    public String getMd5() {
        return md5;
    }

    /**
     * 获取下载标题
     *
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 返回下载是否是静默的
     *
     * @return 是否是静默下载
     */
    public boolean isSilent() {
        return silent;
    }

    /**
     * 生成Json文本
     *
     * @return Json文本
     */
    protected String toJson(int state) {
        // The state is passed in rather than read from the field, so callers can record a new
        // state without changing this object. JSONObject.put drops a null md5 or title, which is
        // why json2AppConfig treats those two keys as optional. Any failure here yields null.
        try {
            JSONObject json = new JSONObject();
            json.put("silent", silent);
            json.put("finishAction", finishAction);
            json.put("downloadUrl", downloadUrl);
            json.put("apkName", apkName);
            json.put("md5", md5);
            json.put("title", title);
            json.put("state", state);
            return json.toString();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Restores a config written by toJson. silent, finishAction, downloadUrl, apkName and state
     * are required. A missing or mistyped key, or malformed JSON, throws inside the try and the
     * method returns null. The no-arg constructor is used so that no name or title is generated
     * again.
     */
    protected static AppConfig json2AppConfig(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            boolean silent = jsonObject.getBoolean("silent");
            int finishAction = jsonObject.getInt("finishAction");
            String downloadUrl = jsonObject.getString("downloadUrl");
            String apkName = jsonObject.getString("apkName");
            String md5 = null;
            if (jsonObject.has("md5")) {
                md5 = jsonObject.getString("md5");
            }
            String title = null;
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }
            int state = jsonObject.getInt("state");
            AppConfig config = new AppConfig();
            config.apkName = apkName;
            config.md5 = md5;
            config.finishAction = finishAction;
            config.silent = silent;
            config.downloadUrl = downloadUrl;
            config.title = title;
            config.state = state;
            return config;
        } catch (Exception e) {
        }
        return null;
    }

    protected int getState() {
        return state;
    }
}
