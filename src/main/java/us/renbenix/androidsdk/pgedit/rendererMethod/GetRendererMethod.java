/*
 * Skips every step and calls makePhotoFinish(true), so the proxy only outputs the renderer's
 * current result.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

public class GetRendererMethod extends BaseRendererMethod {

    @Override
    public void rendererAction() {
        makePhotoFinish(true);
    }

}
