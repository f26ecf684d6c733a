/*
 * Fragment for free-form puzzles: the host activity's photos go to a FreePuzzleView over a
 * background picture the user picks from a horizontal list. onCreate reads the background entries
 * through FreePuzzlePullParser and takes the photo list from the host. onCreateView hands the
 * photos to the view and sets the list click handler. The background is decoded from assets for
 * the selected entry on each resume and again on each list click. Both paths size the view group
 * to the bitmap before setting it.
 */
package com.renbenix.camera360.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.puzzle.adapter.FreeBgBitmapSelectAdapter;
import com.renbenix.camera360.puzzle.model.FreePuzzleBgBitmapItem;
import com.renbenix.camera360.puzzle.util.FreePuzzlePullParser;
import com.renbenix.camera360.puzzle.view.FreePuzzleView;
import com.renbenix.camera360.puzzle.view.FreePuzzleViewGroup;
import com.renbenix.camera360.puzzle.view.PuzzlePhotoDrawable;
import com.renbenix.camera360.shop.view.LinearHoriScrollView;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import mineRio.Android.Camera360.R;

public class FreePuzzleFragment extends PuzzleFragment {

    private static final String TAG = "FreePuzzleFragment";

    FreePuzzleView mFreePuzzleView;

    FreePuzzleViewGroup mFreePuzzleViewGroup;

    private List<PuzzlePhotoDrawable> mDataList;

    private List<FreePuzzleBgBitmapItem> mFreePuzzleBgList;

    private FreeBgBitmapSelectAdapter mFreeBgSelectAdapter;

    private LinearHoriScrollView mFreeBgSelectLv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLogger.i(TAG, "onCreate");

        /** 初始化Background Bitmap List */
        mFreePuzzleBgList = FreePuzzlePullParser.getFreePuzzleBgInfo();
        GLogger.i(TAG, "mFreePuzzleBgList = " + mFreePuzzleBgList.size());

        /** 初始化Background Select Adapter，设置数据 */
        mFreeBgSelectAdapter = new FreeBgBitmapSelectAdapter();
        mFreeBgSelectAdapter.setData(mFreePuzzleBgList);

        /** 从PuzzleMainActivity获取到要传个Fragment中的数据 */
        mDataList = ((PuzzleMainActivity)getActivity()).getPuzzlePhotos();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.free_puzzle_fragment, null);

        mFreePuzzleView = (FreePuzzleView) view.findViewById(R.id.free_puzzle_view);

        mFreePuzzleViewGroup = (FreePuzzleViewGroup) view.findViewById(R.id.free_puzzle_viewgroup);

        mFreeBgSelectAdapter.setFreePuzzleBgItemClickListener(new FreeBgBitmapSelectAdapter.OnFreeBgItemClickListener() {
            @Override
            public void onFreeBgItemClick(int position, View v) {
                // Background entries hold asset paths, which are opened through the AssetManager.
                String bgPicPath = mFreePuzzleBgList.get(position).getFreePuzzleBgOrgBitmapPath();
                Bitmap bgPic = null;
                /** 更新选中的Background */
                InputStream in = null;
                try {
                    in = getResources().getAssets().open(bgPicPath);
                    // If opening fails the exception is printed and bgPic stays null; a null
                    // decode result ends the same way.
                    bgPic = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    Util.closeSilently(in);
                }
                // Without a bitmap the click changes nothing and the previous background stays.
                if (bgPic == null) return;

                /** set Bitmap to FreePuzzleView */
                mFreePuzzleViewGroup.setBgBitmapSize(bgPic.getWidth(), bgPic.getHeight());
                mFreePuzzleView.setFreePuzzleBgPic(bgPic);
            }
        });
        mFreeBgSelectLv = (LinearHoriScrollView)view.findViewById(R.id.free_select_lv);
        mFreeBgSelectLv.setNotLimitCount(true);
        mFreeBgSelectLv.setAdapter(mFreeBgSelectAdapter);


        mFreePuzzleView.initData(mDataList);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLogger.i(TAG, "onDestroy");
        // Detaches the adapter and empties both lists; mFreeBgSelectLv is set in onCreateView, so
        // this expects the view to have been created.
        mFreeBgSelectLv.setAdapter(null);
        mDataList.clear();
        mFreePuzzleBgList.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        GLogger.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        GLogger.i(TAG, "onResume");

        /** 初始化页面时，FreePuzzleView背景 */
        int position = mFreeBgSelectAdapter.getSelectedIndex();
        String bgPicPath = mFreePuzzleBgList.get(position).getFreePuzzleBgOrgBitmapPath();

        Bitmap bgPic = null;
        InputStream in = null;
        try {
            in = getResources().getAssets().open(bgPicPath);
            bgPic = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.closeSilently(in);
        }
        if (bgPic == null) return;

        /** set Bitmap to FreePuzzleView */
        mFreePuzzleViewGroup.setBgBitmapSize(bgPic.getWidth(), bgPic.getHeight());
        mFreePuzzleView.setFreePuzzleBgPic(bgPic);
    }

    @Override
    public Bitmap save() {
        // Records a usage statistic and returns the view's drawn picture; before onCreateView the
        // method returns null.
        if(mFreePuzzleView != null){
            UmengStatistics.Gallery.galleryPuzzleFreeUse();
            return mFreePuzzleView.saveFreePuzzlePic();
        }
        return null;
    }
}
