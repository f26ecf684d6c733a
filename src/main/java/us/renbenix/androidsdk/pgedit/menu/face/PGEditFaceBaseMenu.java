/*
 * Contract for face submenus: setup, finish check, Back key and redraw.
 */
package us.renbenix.androidsdk.pgedit.menu.face;

public interface PGEditFaceBaseMenu {
    void init();
    boolean isFinished();
    void keyBack();
    void reloadPhoto();
}
