/*
 * Base for puzzle templates. It holds shared metadata and runs loading once, guarded by isLoaded,
 * either directly or on an AsyncTask. Its setters for width, height and hwRadio fill in a missing
 * dimension from the ratio. Subclasses supply loadInternal and should call release here last so a
 * pending task is cancelled.
 */
package com.renbenix.camera360.puzzle.model;

import com.renbenix.lib.os.AsyncTask;

public abstract class PuzzleTemplate {

    private String templatePath;				// 模板信息路径

    private String name;						// 模板名
    private int id;							// 模板ID
    private int supportCount;					// 支持的图片数

    private int width;						    // 模板宽
    private int height;						    // 模板高
    /**
     * Used by parseFromRadio as width = height * hwRadio and height = width / hwRadio.
     */
    private double hwRadio;
    private String templateIconNormalPath;
    private String templateIconPressedPath;

    private boolean isLoaded = false;           // 是否已加载

    private AsyncTask loadTask;

    /**
     * Fills in only whichever dimension is unset (at most 0) when the other is positive and the
     * ratio is positive; if both are set, neither changes. Example: width 600 and ratio 0.75 give
     * height 800, truncated by intValue.
     */
    private void parseFromRadio() {
        if (!(hwRadio <= 0)) {
            if (getWidth() > 0 && getHeight() <= 0) {
                height = new Double(width / hwRadio).intValue();
            } else if (getHeight() > 0 && getWidth() <= 0) {
                width = new Double(height * hwRadio).intValue();
            }
        }
    }

    public void asyncLoad(final IPuzzleTemplateLoadListener listener) {
        // One task at a time: a second call while a task is pending returns at once, and its
        // listener is never called.
        if (loadTask != null) {
            return;
        }

        loadTask = new AsyncTask<Object, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // load returns at once if the template is already loaded, so the listener still
                // fires for an already-loaded template.
                load();
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener != null) {
                    listener.onLoadSuccess();
                }
                loadTask = null;
            }
        }.execute();


    }

    public int getHeight() {
        return height;
    }

    public double getHwRadio() {
        return hwRadio;
    }


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public String getTemplateIconNormalPath() {
        return templateIconNormalPath;
    }

    public String getTemplateIconPressedPath() {
        return templateIconPressedPath;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public int getWidth() {
        return width;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void load() {

        if (isLoaded()) {
            return;
        }

        // The flag is set only after loadInternal returns, so if it throws, the template stays
        // unloaded and a later load retries.
        loadInternal();
        setLoaded(true);
    }

    protected abstract void loadInternal();

    /**
     * Only the pending task is cancelled; isLoaded is not reset, so load after release does
     * nothing.
     */
    public void release() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public void setHeight(int height) {
        this.height = height;
        // Each size or ratio setter re-derives the missing dimension, so the order of setWidth,
        // setHeight and setHwRadio calls does not matter.
        parseFromRadio();
    }

    public void setHwRadio(double hwRadio) {
        this.hwRadio = hwRadio;
        parseFromRadio();
    }

    public void setId(int id) {
        this.id = id;
    }

    protected void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public void setTemplateIconNormalPath(String templateIconNormalPath) {
        this.templateIconNormalPath = templateIconNormalPath;
    }

    public void setTemplateIconPressedPath(String templateIconPressedPath) {
        this.templateIconPressedPath = templateIconPressedPath;
    }

    protected void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    public void setWidth(int width) {
        this.width = width;
        parseFromRadio();
    }

}
