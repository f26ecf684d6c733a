/*
 * Drives a photo-editor tint menu in which one of three sliders, labelled green, red and yellow,
 * adjusts the chosen tint item while the photo is re-rendered live. Picking a tint item records
 * its values, sets its GPU command and opens the three-slider panel. Picking a label points the
 * single SeekBar at that channel's range and listener. Each slider move writes the channel into
 * the tint bean, rebuilds the MakePhotoBean parameter string and calls showEffectPhoto. Cancel
 * restores the recorded values, confirm keeps the new ones, and quitMenu or a successful save
 * returns the view to the original bitmap.
 */
package us.renbenix.androidsdk.pgedit.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.ui.widget.SeekBar;
import com.renbenix.ui.widget.SeekBar.OnSeekChangeListener;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean.PGEditTintMenuBean;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.view.PGEditThreeSeekbarLayout;

public class PGEditTintMenuController extends PGEditBaseMenuController {

	/**
	 * Resource names for the three labels, also used as the labels' view tags. The order fixes the
	 * channel: index 0 is green, 1 is red, 2 is yellow.
	 */
	private static final String[] textNameArray = new String[] {
			"pg_sdk_edit_tint_green",
			"pg_sdk_edit_tint_red",
			"pg_sdk_edit_tint_yellow",
	};
	
	private View mCancelBtn,mConfirmBtn,mLastSelectedView;
	private SeekBar mSeekBar;
	private ImageView mBackgroundView;
	private PGEditThreeSeekbarLayout mThreeSeekbarLayout;
	
	private Bitmap mTempBitmap;
	/**
	 * Display text of the selected label, shown in the name label while a slider moves.
	 */
	private String mCurrentName;
	
	private View.OnClickListener mSecondClickListener;
	private BaseRendererMethod mBaseRendererMethod;
    private GLSurfaceViewInputBitmapRendererMethodProxy mRendererMethodProxy;
    private MakePhotoBean mMakePhotoBean;
    
    /**
     * Null until a tint item is picked through the second-menu listener; needMakePhoto and
     * reloadPhoto branch on this.
     */
    private PGEditMenuBean.PGEditTintMenuBean mCurrentTintMenuBean;
    
    /**
     * Values captured when a tint item is picked, so that cancel can restore them.
     */
    private float mLastGreenValue;
    private float mLastRedValue;
    private float mLastYellowValue;
    
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View paramView) {
			// Cancel puts the recorded values back into the bean and the MakePhotoBean, then
			// re-renders, so the preview returns to its state when the item was picked.
			if(mCancelBtn == paramView){
				hideSeekLayout();
				mCurrentTintMenuBean.setGreenValue(mLastGreenValue);
				mCurrentTintMenuBean.setRedValue(mLastRedValue);
				mCurrentTintMenuBean.setYellowValue(mLastYellowValue);
				mMakePhotoBean.setParams(mCurrentTintMenuBean.getEffectKey(), mCurrentTintMenuBean.getKey(), 
						getValueString(mLastGreenValue,mLastRedValue,mLastYellowValue,mCurrentTintMenuBean.getFouthValue()));
				showEffectPhoto();
			} else if(mConfirmBtn == paramView){
				hideSeekLayout();
			}
		}
	};
	
	private OnClickListener mTextOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mLastSelectedView != null) {
                mLastSelectedView.setSelected(false);
            }
            mLastSelectedView = view;
            mLastSelectedView.setSelected(true);

            // The tag is a resource name from textNameArray, turned into display text for the name
            // label.
            mCurrentName = mContext.getString(PGEditTools.getString(mContext,view.getTag().toString()));
            
            if(textNameArray[0].equals(view.getTag())){
            	// The listener is removed before reset, setSeekLength and setValue, so none of
            	// these calls can reach a channel listener and overwrite the bean. It is attached
            	// again only after the bar holds the stored value.
            	mSeekBar.setOnSeekChangeListener(null);
            	mSeekBar.reset();
            	// Min, max and default are rounded to ints, while the step is passed unchanged.
            	mSeekBar.setSeekLength(Math.round(mCurrentTintMenuBean.getGreenMin()), Math.round(mCurrentTintMenuBean.getGreenMax()),
            			Math.round(mCurrentTintMenuBean.getGreenDef()), mCurrentTintMenuBean.getGreenStep());
            	mSeekBar.setValue(mCurrentTintMenuBean.getGreenValue());
            	mSeekBar.setOnSeekChangeListener(mOnGreenSeekChangeListener);
            } else if(textNameArray[1].equals(view.getTag())){
            	mSeekBar.setOnSeekChangeListener(null);
            	mSeekBar.reset();
            	mSeekBar.setSeekLength(Math.round(mCurrentTintMenuBean.getRedMin()), Math.round(mCurrentTintMenuBean.getRedMax()),
            			Math.round(mCurrentTintMenuBean.getRedDef()), mCurrentTintMenuBean.getRedStep());
            	mSeekBar.setValue(mCurrentTintMenuBean.getRedValue());
            	mSeekBar.setOnSeekChangeListener(mOnRedSeekChangeListener);
            } else if(textNameArray[2].equals(view.getTag())){
            	mSeekBar.setOnSeekChangeListener(null);
            	mSeekBar.reset();
            	mSeekBar.setSeekLength(Math.round(mCurrentTintMenuBean.getYellowMin()), Math.round(mCurrentTintMenuBean.getYellowMax()),
            			Math.round(mCurrentTintMenuBean.getYellowDef()), mCurrentTintMenuBean.getYellowStep());
            	mSeekBar.setValue(mCurrentTintMenuBean.getYellowValue());
            	mSeekBar.setOnSeekChangeListener(mOnYellowSeekChangeListener);
            }
        }
    };
    
    /**
     * Sets the green channel, then rebuilds the full four-value string from the bean, so the other
     * channels keep their stored values. The shown number is the first argument divided by the
     * second, rounded; for example 30 and 10 give "3".
     */
    private SeekBar.OnSeekChangeListener mOnGreenSeekChangeListener = new OnSeekChangeListener() {
		
		@Override
		public void onSeekStopped(float paramFloat1, float paramFloat2) {
			
		}
		
		@Override
		public void onSeekStarted(float paramFloat1, float paramFloat2) {
			
		}
		
		@Override
		public void onSeekChanged(float paramFloat1, float paramFloat2) {
			mCurrentTintMenuBean.setGreenValue(paramFloat1);
			mMakePhotoBean.setParams(mCurrentTintMenuBean.getEffectKey(), mCurrentTintMenuBean.getKey(), 
					getValueString(mCurrentTintMenuBean.getGreenValue(), mCurrentTintMenuBean.getRedValue(),
							mCurrentTintMenuBean.getYellowValue(), mCurrentTintMenuBean.getFouthValue()));
			showEffectPhoto();
			mNameAutoHideTextView.setTextForShow(mCurrentName);
			mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(paramFloat1/paramFloat2)));
		}
	};
	
	/**
	 * Same as the green listener, but writes the red channel.
	 */
	private SeekBar.OnSeekChangeListener mOnRedSeekChangeListener = new OnSeekChangeListener() {
		
		@Override
		public void onSeekStopped(float paramFloat1, float paramFloat2) {
			
		}
		
		@Override
		public void onSeekStarted(float paramFloat1, float paramFloat2) {
			
		}
		
		@Override
		public void onSeekChanged(float paramFloat1, float paramFloat2) {
			mCurrentTintMenuBean.setRedValue(paramFloat1);
			mMakePhotoBean.setParams(mCurrentTintMenuBean.getEffectKey(), mCurrentTintMenuBean.getKey(), 
					getValueString(mCurrentTintMenuBean.getGreenValue(), mCurrentTintMenuBean.getRedValue(),
							mCurrentTintMenuBean.getYellowValue(), mCurrentTintMenuBean.getFouthValue()));
			showEffectPhoto();
			mNameAutoHideTextView.setTextForShow(mCurrentName);
			mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(paramFloat1/paramFloat2)));
		}
	};
	
	/**
	 * Same as the green listener, but writes the yellow channel.
	 */
	private SeekBar.OnSeekChangeListener mOnYellowSeekChangeListener = new OnSeekChangeListener() {
		
		@Override
		public void onSeekStopped(float paramFloat1, float paramFloat2) {
			
		}
		
		@Override
		public void onSeekStarted(float paramFloat1, float paramFloat2) {
			
		}
		
		@Override
		public void onSeekChanged(float paramFloat1, float paramFloat2) {
			mCurrentTintMenuBean.setYellowValue(paramFloat1);
			mMakePhotoBean.setParams(mCurrentTintMenuBean.getEffectKey(), mCurrentTintMenuBean.getKey(), 
					getValueString(mCurrentTintMenuBean.getGreenValue(), mCurrentTintMenuBean.getRedValue(),
							mCurrentTintMenuBean.getYellowValue(), mCurrentTintMenuBean.getFouthValue()));
			showEffectPhoto();
			mNameAutoHideTextView.setTextForShow(mCurrentName);
			mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(paramFloat1/paramFloat2)));
		}
	};
	
	/**
	 * Links the renderer to its proxy and hands the proxy the MakePhotoBean that getMakePhotoBean
	 * also returns, so setParams and setGpuCmd act on the object used for rendering.
	 */
	public PGEditTintMenuController() {
		mBaseRendererMethod = new BaseRendererMethod();
        mRendererMethodProxy = new GLSurfaceViewInputBitmapRendererMethodProxy();
        mBaseRendererMethod.setRendererMethodProxy(mRendererMethodProxy);
        mMakePhotoBean = new MakePhotoBean();
        mRendererMethodProxy.setMakePhotoBean(mMakePhotoBean);
	}
	
	/**
	 * Joins the four values with commas in green, red, yellow, fourth order; for example 10, -5, 0
	 * and 1 give "10.0,-5.0,0.0,1.0".
	 */
	private String getValueString(float green,float red,float yellow,float fouth){
		StringBuilder builder = new StringBuilder(String.valueOf(green));
		builder.append(",");
		builder.append(red);
		builder.append(",");
		builder.append(yellow);
		builder.append(",");
		builder.append(fouth);
		return builder.toString();
	}
	
	/**
	 * The panel becomes GONE only when the hide animation ends. Until then keyBack still sees it
	 * as VISIBLE.
	 */
	private void hideSeekLayout(){
		mThreeSeekbarLayout.hideWithAnimation(new AnimationAdapter(){
			@Override
			public void onAnimationEnd(Animation animation) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mThreeSeekbarLayout.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	
	private void showSeekLayout(){
		mThreeSeekbarLayout.setVisibility(View.VISIBLE);
		mThreeSeekbarLayout.showWithAnimation();
	}
	
	/**
	 * Adds an ImageView of showBitmap at index 0 under the GL view, sized like the compare image,
	 * then renders showBitmap to the GL surface at the display size.
	 */
	@Override
	public void entrySecondMenu() {
		super.entrySecondMenu();
		mCompareGLSurfaceView.setGlSurfaceViewDownHideTouchListener();
		//对比显示img
		mBackgroundView = new ImageView(mContext);
		mBackgroundView.setLayoutParams(mCompareGLSurfaceView.getImageView().getLayoutParams());
		mBackgroundView.setImageBitmap(mBitmapManager.showBitmap);
		mCompareGLSurfaceView.addView(mBackgroundView, 0);
		showGLSurfaceView(mBitmapManager.showBitmap, new BaseRendererMethod.OutputRendererMethodActionListener() {
			@Override
			public void success() {
				// The success callback may not run on the UI thread, so the view changes are
				// posted to it.
				mActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
						mCompareGLSurfaceView.showPGGLSurfaceView();
						mCompareGLSurfaceView.setGlSurfaceViewDownHideTouchListener();
					}
				});
			}
			@Override
			public void fail() {
			}
		}, mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
	}
	
	@Override
	protected MakePhotoBean getMakePhotoBean() {
		return mMakePhotoBean;
	}

	@Override
	protected PGRendererMethod getPGRendererMethod() {
		return mBaseRendererMethod;
	}

	@Override
	protected float getShowCount() {
		return 3f;
	}

	/**
	 * Built once and cached. The clicked view's tag must be a PGEditTintMenuBean, or the cast
	 * throws.
	 */
	@Override
	protected OnClickListener getSecondClickListener() {
		if(mSecondClickListener == null){
			mSecondClickListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hides the compare image if it is showing, so the GL render of the picked
					// item is what stays on screen.
					if(mCompareGLSurfaceView.getImageView().getVisibility() == View.VISIBLE){
						mCompareGLSurfaceView.hideCompareView();
					}
					
					mCurrentTintMenuBean = (PGEditTintMenuBean) view.getTag();
					mMakePhotoBean.setGpuCmd(mCurrentTintMenuBean.getGpuCmd());
					
					// Records the values before any slider change, so cancel has a state to
					// restore.
					mLastGreenValue = mCurrentTintMenuBean.getGreenValue();
					mLastRedValue = mCurrentTintMenuBean.getRedValue();
					mLastYellowValue = mCurrentTintMenuBean.getYellowValue();
					
					showSeekLayout();
					mThreeSeekbarLayout.selectedFirstText();
				}
			};
		}
		return mSecondClickListener;
	}

	@Override
	public void keyBack() {
		if(mThreeSeekbarLayout.getVisibility() == View.VISIBLE){
			mOnClickListener.onClick(mCancelBtn);
		} else if(mProgressDialogView.getVisibility() == View.VISIBLE){
		} else {
			quitMenu();
		}
	}

	@Override
	protected boolean needMakePhoto() {
		// With no tint item picked there is nothing to render, so the menu closes and no photo is
		// made.
		if(mCurrentTintMenuBean == null){
			quitMenu();
			return false;
		}
		return true;
	}

	@Override
	public void quitMenu() {
		super.quitMenu();
		
		backTopAndCenterWithAnimation();
		hideBottomSecondMenuWithAnimation();
		
		// Removes the background image added in entrySecondMenu and drops its bitmap reference.
		mCompareGLSurfaceView.removeView(mBackgroundView);
		mBackgroundView.setImageBitmap(null);
		mCompareGLSurfaceView.showCompareView();
		
		// Posted to the image view's queue, so it runs after the view changes above. It hides the
		// GL view and renders orgBitmap again at a size computed from that bitmap's own
		// dimensions.
		mCompareGLSurfaceView.getImageView().post(new Runnable() {
			@Override
			public void run() {
				mCompareGLSurfaceView.setGlSurfaceViewDownShowTouchListener();
				mCompareGLSurfaceView.hidePGGLSurfaceView();
				
				int[] size = mPhotoSizeManager.getShowPhotoSize(mBitmapManager.orgBitmap.getWidth(),mBitmapManager.orgBitmap.getHeight());
				mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(size[0], size[1]);
				showGLSurfaceView(mBitmapManager.orgBitmap,null,size[0],size[1]);
			}
		});
		
		// Clears the proxy's bitmap, which showSecondAnimationEnd set.
		mRendererMethodProxy.setBitmap(null);
	}

	@Override
	public void reloadPhoto() {
		// Re-renders with the current tint parameters if an item was picked; otherwise it shows
		// showBitmap at the display size.
		if(mCurrentTintMenuBean != null){
			showEffectPhoto();
		} else {
			showGLSurfaceView(mBitmapManager.showBitmap,null,mPhotoSizeManager.getPhotoShowWidth(),mPhotoSizeManager.getPhotoShowHeight());
		}
	}

	@Override
	protected void saveEffectPhotoSuccess(Bitmap newBitmap,final PGEditMenuActionListener menuActionListener) {
		// The old bitmap is kept so it can be recycled only after the image view has been given
		// the new one. Recycling it first could leave the view drawing a recycled bitmap.
		mTempBitmap = mBitmapManager.showBitmap;
		mBitmapManager.showBitmap = newBitmap;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread because it touches views. The listener is told only after
				// the menu has closed and the progress dialog is hidden.
				mCompareGLSurfaceView.setImageViewPhoto(mBitmapManager.showBitmap);
				mTempBitmap.recycle();
				mTempBitmap = null;
				quitMenu();
				mProgressDialogView.setVisibility(View.GONE);
				menuActionListener.saveEffectEnd();
			}
		});
	}

	@Override
	public void setActivity(Activity paramActivity) {
		super.setActivity(paramActivity);
		mThreeSeekbarLayout = (PGEditThreeSeekbarLayout) paramActivity.findViewById(PGEditTools.getId(mContext, "three_seekbar_layout"));
		mCancelBtn = mThreeSeekbarLayout.findViewById(PGEditTools.getId(mContext, "cancel"));
		mCancelBtn.setOnClickListener(mOnClickListener);
		mConfirmBtn = mThreeSeekbarLayout.findViewById(PGEditTools.getId(mContext, "confirm"));
		mConfirmBtn.setOnClickListener(mOnClickListener);
		mSeekBar = (SeekBar) mThreeSeekbarLayout.findViewById(PGEditTools.getId(mContext, "seek_bar"));
		
		mThreeSeekbarLayout.setTextName(mContext.getString(PGEditTools.getString(mContext, textNameArray[0])),
				mContext.getString(PGEditTools.getString(mContext, textNameArray[1])),
				mContext.getString(PGEditTools.getString(mContext, textNameArray[2])));
		// The same textNameArray names are set as the label tags, and mTextOnClickListener
		// compares against them.
		mThreeSeekbarLayout.setTextClickListener(mTextOnClickListener, textNameArray[0],textNameArray[1],textNameArray[2]);
	}

	@Override
	protected void showSecondAnimationEnd() {
		mRendererMethodProxy.setBitmap(mBitmapManager.showBitmap);
		mRendererMethodProxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
	}

}
