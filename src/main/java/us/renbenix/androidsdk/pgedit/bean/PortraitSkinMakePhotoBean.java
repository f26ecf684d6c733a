/*
 * Adds first-pass data for portrait skin rendering to MakePhotoBean. It keeps its own GPU command,
 * separate from the inherited gpuCmd and its appended parameters, and a width and height that are
 * always set together.
 */
package us.renbenix.androidsdk.pgedit.bean;

/**
 * 人像美肤Bean
 */
public class PortraitSkinMakePhotoBean extends MakePhotoBean {
    private String firstGpuCmd;
    private int firstMakeWidth;
    private int firstMakeHeight;

    public String getFirstGpuCmd() {
        return firstGpuCmd;
    }

    public void setFirstGpuCmd(String firstGpuCmd) {
        this.firstGpuCmd = firstGpuCmd;
    }

    public int getFirstMakeWidth() {
        return firstMakeWidth;
    }

    public int getFirstMakeHeight() {
        return firstMakeHeight;
    }

    public void setFirstMakeWidthAndHeight(int firstMakeWidth, int firstMakeHeight) {
        this.firstMakeWidth = firstMakeWidth;
        this.firstMakeHeight = firstMakeHeight;
    }


}
