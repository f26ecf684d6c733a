/*
 * Callback with a single method, called when a puzzle template loads successfully.
 */
package com.renbenix.camera360.puzzle.model;

public interface IPuzzleTemplateLoadListener {
    public void onLoadSuccess();
}
