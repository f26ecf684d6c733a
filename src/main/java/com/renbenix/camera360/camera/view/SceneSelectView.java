/*
 * Wraps a SceneTemplateSelectPopup, created in the constructor with this view as its selection
 * listener, and forwards its events to an ISceneSelectView. show and hide notify the listener only
 * when the popup reports that the call took effect. A chosen template is passed on, and a
 * statistics event with its child id is recorded.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renbenix.camera360.base.BaseView;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.scenetemplate.SceneTemplate;
import com.renbenix.camera360.scenetemplate.SceneTemplateSelectPopup;

public class SceneSelectView extends BaseView implements SceneTemplateSelectPopup.SceneSelectListener{
    private ISceneSelectView mListener = null;

    private SceneTemplateSelectPopup mSceneTemplateSelectPopup = null;

    public interface ISceneSelectView {
        void selectScene(SceneTemplate template);
        void onShowSceneSelectView();
        void onHideSceneSelectView();
    }

    public SceneSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSceneTemplateSelectPopup = new SceneTemplateSelectPopup(context, this);
    }

    public SceneSelectView(Context context) {
        super(context);
        mSceneTemplateSelectPopup = new SceneTemplateSelectPopup(context, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registers this view again as the popup's click listener once the layout is inflated.
        mSceneTemplateSelectPopup.setOnEffectClickListener(this);
    }

    @Override
    public void setOrientation(int rotation, boolean animation) {
        super.setOrientation(rotation, animation);
    }

    public void setListener(ISceneSelectView listener) {
        mListener = listener;
    }

    /**
     * The popup's show result decides whether onShowSceneSelectView fires.
     */
    public void show(){
        if(mSceneTemplateSelectPopup != null && mSceneTemplateSelectPopup.show()){
            if(mListener != null){
                mListener.onShowSceneSelectView();
            }
        }
    }

    public void hide(){
        if(mSceneTemplateSelectPopup != null && mSceneTemplateSelectPopup.hide()){
            if(mListener != null){
                mListener.onHideSceneSelectView();
            }
        }
    }

    @Override
    public void onSceneSelectListener(SceneTemplate definition) {
        if(mListener != null){
            mListener.selectScene(definition);
            UmengStatistics.Scene.sceneSelected(String.valueOf(definition.getChildId()));
        }
    }

}
