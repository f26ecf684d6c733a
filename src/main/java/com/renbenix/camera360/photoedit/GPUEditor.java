package com.renbenix.camera360.photoedit;

/**
 * The GPU editor's side of the image engine.
 */
public final class GPUEditor {

    /**
     * The context string the editor opens the engine with.
     */
    public static final String EFFECT_KEY = "GPUEditor";

    private GPUEditor() {
    }
}
