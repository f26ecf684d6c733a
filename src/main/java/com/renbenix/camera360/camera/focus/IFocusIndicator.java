package com.renbenix.camera360.camera.focus;

/**
 * FocusIndicatorView ignores showSuccess and showFail unless showStart has put it into the
 * focusing state.
 */
public interface IFocusIndicator
{
    /**
     * @discuss just after call this you should also call showFail/showSuccess to start
     * disappear timer.
     */
    public void showStart();

    /**
     * @param timeout
     * hide after time out.   true
     * stay shown.            false
     */
    public void showSuccess(boolean timeout);

    /**
     * @param timeout
     * @see showSuccess
     */
    public void showFail(boolean timeout);

    /**
     * fade out indicator
     */
    public void clear();
}
