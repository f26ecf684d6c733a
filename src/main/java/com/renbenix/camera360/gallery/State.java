package com.renbenix.camera360.gallery;

/**
 * A page's pending UI state: ResetUI asks it to drop its selection when it resumes (files went
 * away while it was paused).
 */
public enum State {
    Normal, ResetUI
}
