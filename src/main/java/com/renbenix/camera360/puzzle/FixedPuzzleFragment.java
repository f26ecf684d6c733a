/*
 * Fragment for fixed-layout puzzles: the user picks a template and a frame from one horizontal
 * list, and a FixedPuzzleView draws the host activity's photos in them. onCreate builds the
 * template list for the activity's photo count, the frame list and an adapter for each.
 * onCreateView wires the view, the title bar and the list, which starts on the template adapter.
 * Photos and the selected template and frame reach the view through loadPhotoData on each resume
 * and when the host reports loaded photos. The title buttons swap the list's adapter and slide
 * between title bar and list with changeAnimation.
 */
package com.renbenix.camera360.puzzle;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.puzzle.adapter.FixedFrameSelectAdapter;
import com.renbenix.camera360.puzzle.adapter.FixedTemplateSelectAdapter;
import com.renbenix.camera360.puzzle.model.FixedPuzzleTemplate;
import com.renbenix.camera360.puzzle.model.PuzzleFrame;
import com.renbenix.camera360.puzzle.model.PuzzleTemplateFactory;
import com.renbenix.camera360.puzzle.view.FixedPuzzleView;
import com.renbenix.camera360.shop.view.LinearHoriScrollView;

import java.util.List;

import mineRio.Android.Camera360.R;

public class FixedPuzzleFragment extends PuzzleFragment implements View.OnClickListener {
    private View mSelectTitleParent;
    private View mSelectTitleFrame;
    private View mSelectTitleLayout;
    private View mSelectLvParent;
    private LinearHoriScrollView mSelectLv;
    private View mSelectLvBack;
    private FixedPuzzleView mFixedPuzzleView;
    private List<FixedPuzzleTemplate> mFixedPuzzleList;
    private List<PuzzleFrame> mFrameList;
    private FixedTemplateSelectAdapter mFixedTemplateSelectAdapter;
    private FixedFrameSelectAdapter mFixedFrameSelectAdapter;
    private Animation mLastShowAnimation;
    private Animation mLastHideAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host to be a PuzzleMainActivity; the templates offered depend on how many
        // photos it holds.
        mFixedPuzzleList = PuzzleTemplateFactory.getFixedPuzzleTemplateList(((PuzzleMainActivity) getActivity()).getPuzzlePhotosCount());
        mFrameList = PuzzleTemplateFactory.getPuzzleFrameList();
        mFixedTemplateSelectAdapter = new FixedTemplateSelectAdapter();
        mFixedTemplateSelectAdapter.setData(mFixedPuzzleList);
        mFixedTemplateSelectAdapter.setOnFixedTemplateItemClickListener(new FixedTemplateSelectAdapter.OnFixedTemplateItemClickListener() {
            @Override
            public void onFixedTemplateIItemClick(int oldPosition, int position, View v) {
                // The view's touch status is cleared, and the old template is released before the
                // new one is loaded and set on the view.
                mFixedPuzzleView.clearTouchStatus();
                mFixedPuzzleList.get(oldPosition).release();
                mFixedPuzzleList.get(position).load();
                mFixedPuzzleView.setTemplate(mFixedPuzzleList.get(position));
            }
        });

        mFixedFrameSelectAdapter = new FixedFrameSelectAdapter();
        mFixedFrameSelectAdapter.setData(mFrameList);
        mFixedFrameSelectAdapter.setOnFixedFrameItemClickListener(new FixedFrameSelectAdapter.OnFixedFrameItemClickListener() {
            @Override
            public void onFixedFrameIItemClick(int position, View v) {
                // Frames need no load or release step; the chosen frame goes straight to the view.
                mFixedPuzzleView.clearTouchStatus();
                mFixedPuzzleView.setPuzzleFrame(mFrameList.get(position));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.puzzle_fragment_fixed, null);
        mFixedPuzzleView = (FixedPuzzleView) view.findViewById(R.id.fixed_puzzle_view);

        mSelectTitleParent = view.findViewById(R.id.fixed_select_title_parent);
        mSelectTitleFrame = mSelectTitleParent.findViewById(R.id.fixed_title_frame);
        mSelectTitleLayout = mSelectTitleParent.findViewById(R.id.fixed_title_layout);
        mSelectTitleFrame.setOnClickListener(this);
        mSelectTitleLayout.setOnClickListener(this);

        mSelectLvParent = view.findViewById(R.id.fixed_select_lv_parent);
        mSelectLv = (LinearHoriScrollView) mSelectLvParent.findViewById(R.id.fixed_select_lv);
        // The template list is shown first; onClick later swaps adapters on this same list.
        mSelectLv.setAdapter(mFixedTemplateSelectAdapter);
        mSelectLv.setNotLimitCount(true);
        mSelectLvBack = mSelectLvParent.findViewById(R.id.fixed_select_back);
        mSelectLvBack.setOnClickListener(this);

        return view;
    }

    @Override
    public Bitmap save() {
        if (mFixedPuzzleView != null) {
            // Touch status is cleared and a usage statistic recorded before the view draws the
            // result; before onCreateView there is no view, so null is returned.
            mFixedPuzzleView.clearTouchStatus();
            UmengStatistics.Gallery.galleryPuzzleUse();
            return mFixedPuzzleView.save();
        }
        return null;
    }

    @Override
    public void onPhotoLoadSuccess() {
        // Returns early if the fragment is detached, since loadPhotoData casts getActivity().
        if(getActivity() == null) return;
        loadPhotoData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume as well as on onPhotoLoadSuccess, so whichever comes last once
        // photos are ready fills the view.
        loadPhotoData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFixedPuzzleView != null) {
            mFixedPuzzleView.clearTouchStatus();
        }
    }

    @Override
    public void onClick(View v) {
        if (mFixedPuzzleView != null) {
            mFixedPuzzleView.clearTouchStatus();
        }
        // Both title buttons show the list with the chosen adapter; the back button reverses the
        // slide and keeps the current adapter.
        switch (v.getId()) {
            case R.id.fixed_title_layout:
                mSelectLv.setAdapter(mFixedTemplateSelectAdapter);
                changeAnimation(mSelectTitleParent, mSelectLvParent);
                break;
            case R.id.fixed_title_frame:
                mSelectLv.setAdapter(mFixedFrameSelectAdapter);
                changeAnimation(mSelectTitleParent, mSelectLvParent);
                break;
            case R.id.fixed_select_back:
                changeAnimation(mSelectLvParent, mSelectTitleParent);
                break;
        }
    }

    private void loadPhotoData() {
        // Does nothing until the host has photos; then the adapters' current selections are loaded
        // and applied, so the choice made before a pause is shown again.
        if (((PuzzleMainActivity) getActivity()).getPuzzlePhotos() != null) {
            mFixedPuzzleView.setPuzzlePhotos(((PuzzleMainActivity) getActivity()).getPuzzlePhotos());
            FixedPuzzleTemplate template = mFixedTemplateSelectAdapter.getSelectedItem();
            template.load();
            mFixedPuzzleView.setTemplate(template);
            PuzzleFrame frame = mFixedFrameSelectAdapter.getSelectedItem();
            mFixedPuzzleView.setPuzzleFrame(frame);
        }
    }

    /**
     * Slides showView up into place and hideView down out of sight, each over 200 ms.
     * TranslateAnimation takes pixel deltas, so showView starts 100 px below its place and
     * hideView ends 110 px below.
     */
    public void changeAnimation(final View hideView, final View showView) {
        // Cancelling the previous pair keeps quick repeated taps from leaving two slides running
        // at once.
        if (mLastShowAnimation != null) {
            mLastShowAnimation.cancel();
        }

        if (mLastHideAnimation != null) {
            mLastHideAnimation.cancel();
        }

        // showView is made visible before its slide so it is drawn while moving in; hideView goes
        // GONE only when its slide ends.
        showView.setVisibility(View.VISIBLE);
        Animation addMoveAnimation = new TranslateAnimation(0, 0, 100, 0);
        addMoveAnimation.setDuration(200);
        mLastShowAnimation = addMoveAnimation;
        mLastShowAnimation.setAnimationListener(new AnimationAdapter());
        showView.startAnimation(mLastShowAnimation);

        Animation hideMoveAnimation = new TranslateAnimation(0, 0, 0, 110);
        hideMoveAnimation.setDuration(200);
        mLastHideAnimation = hideMoveAnimation;
        mLastHideAnimation.setAnimationListener(new AnimationAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideView != null) {
                    hideView.setVisibility(View.GONE);
                }
            }
        });
        hideView.startAnimation(mLastHideAnimation);
    }

}
