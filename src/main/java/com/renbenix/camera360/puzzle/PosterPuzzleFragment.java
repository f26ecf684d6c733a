/*
 * Fragment for poster puzzles that draws the host activity's photos with the first poster template
 * in a PosterPuzzleView. Templates are built in onCreate only when the host holds exactly two
 * photos. With any other count the list stays null and loadPhotoData leaves the view empty.
 */
package com.renbenix.camera360.puzzle;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.puzzle.model.PosterPuzzleTemplate;
import com.renbenix.camera360.puzzle.model.PuzzleTemplateFactory;
import com.renbenix.camera360.puzzle.view.PosterPuzzleView;

import java.util.List;

import mineRio.Android.Camera360.R;

public class PosterPuzzleFragment extends PuzzleFragment implements View.OnClickListener {
    private List<PosterPuzzleTemplate> mPosterPuzzleList;

    private PosterPuzzleView mPosterPuzzleView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.puzzle_fragment_poster, null);
        mPosterPuzzleView = (PosterPuzzleView) view.findViewById(R.id.poster_puzzle_view);
        return view;
    }

    @Override
    public Bitmap save() {
        return null;
    }

    @Override
    public void onPhotoLoadSuccess() {
        if(getActivity() == null) return;
        loadPhotoData();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPhotoData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int count = ((PuzzleMainActivity)getActivity()).getPuzzlePhotosCount();
        // The count is read once, in onCreate, so which templates exist is fixed for the
        // fragment's lifetime.
        if(count == 2){
            mPosterPuzzleList = PuzzleTemplateFactory.getPosterPuzzleTemplateList(count);
        }
    }

    private void loadPhotoData() {
        // Needs photos from the host and a non-empty template list; the first template is then
        // loaded and set on the view, on each resume and each photo load.
        if (((PuzzleMainActivity) getActivity()).getPuzzlePhotos() != null && mPosterPuzzleList != null && mPosterPuzzleList.size() > 0) {
            mPosterPuzzleView.setPuzzlePhotos(((PuzzleMainActivity) getActivity()).getPuzzlePhotos());
            mPosterPuzzleList.get(0).load();
            mPosterPuzzleView.setTemplate(mPosterPuzzleList.get(0));
        }
    }
}
