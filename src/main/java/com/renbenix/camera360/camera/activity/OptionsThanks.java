/*
 * Shows a thank-you screen: a grid where each cell pairs one drawable with one name, under a title
 * bar whose back and right buttons both close the screen. onCreate sets the layout, then initView
 * sets up the title and sizes the body to the space under it, and initData builds the grid rows
 * from the two arrays filled in the constructor. onPause and onResume report the screen to the
 * Umeng analytics agent.
 */
package com.renbenix.camera360.camera.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.camera360.lib.ui.RotateLayout;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.UIContants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mineRio.Android.Camera360.R;

public class OptionsThanks extends BaseActivity implements TitleView.OnTitleViewClickListener {
    public static final String TAG = OptionsThanks.class.getSimpleName();
    private TitleView mOptionsThanks;
    private RotateLayout mLayOptionMain = null;
    /**
     * Drawable ids for the grid, matched to mAuthor by index; both arrays hold 24 entries and must
     * stay the same length.
     */
    private int[] mImage;

    private String[] mAuthor;

    /**
     * The constructor fills both arrays, so they are ready before onCreate runs initData.
     */
    public OptionsThanks() {
        mAuthor = new String[]{
                "@author_01", "@author_02",
                "@author_03",
                "@author_04", "@author_05",
                "@author_06", "@author_07", "@author_08",
                "@author_09", "@author_10",
                "@author_11", "@author_12",
                "@author_13", "@author_14",
                "@author_15", "@author_16", "Sample-Author-(@author_17)", "@author_18",
                "@author_19", "@author_20", "@author_21", "@author_22", "@author_23",
                "@author_24"
        };

        mImage = new int[]{
                R.drawable.img_name_1, R.drawable.img_name_2,
                R.drawable.img_name_3,
                R.drawable.img_name_4, R.drawable.img_name_5,
                R.drawable.img_name_6, R.drawable.img_name_7, R.drawable.img_name_8,
                R.drawable.img_name_9, R.drawable.img_name_10,
                R.drawable.img_name_11, R.drawable.img_name_13,
                R.drawable.img_name_14, R.drawable.img_name_15,
                R.drawable.img_name_16, R.drawable.img_name_17, R.drawable.img_name_18, R.drawable.img_name_19,
                R.drawable.img_name_20, R.drawable.img_name_21, R.drawable.img_name_22, R.drawable.img_name_23,
                R.drawable.img_name_24, R.drawable.img_name_25
        };
    }

    private void initData() {

        GridView gridView = (GridView) findViewById(R.id.gridview);
        // A transparent selector stops the grid from drawing a highlight behind a pressed or
        // selected cell.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        // Loops over mImage and reads mAuthor at the same index, so a shorter mAuthor would throw
        // ArrayIndexOutOfBoundsException, and an extra name at its end would simply not be shown.
        for (int ix = 0; ix < mImage.length; ix++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", mImage[ix]);
            map.put("ItemText", mAuthor[ix]);
            items.add(map);
        }
        // The key array and the id array pair by position, so reordering one without the other
        // would put the image and the text into the wrong views.
        SimpleAdapter mapAdapter = new SimpleAdapter(this, items, // 数据源
                R.layout.options_thanks_item, // 显示布局
                new String[]{"ItemImage", "ItemText"}, // 数据Map中的Key
                new int[]{R.id.ItemImage, R.id.ItemText}); // 布局文件中相应的组件id
        gridView.setAdapter(mapAdapter);
    }

    private void initView() {
        mOptionsThanks = (TitleView) findViewById(R.id.advanceAboutThanksTitle);

        mOptionsThanks.setTiTleText(R.string.options_check_for_thanks);
        mOptionsThanks.setOnTitleViewClickListener(this);

        mLayOptionMain = (RotateLayout) findViewById(R.id.layOptionThanks);

        View vLayoutBody = findViewById(R.id.lay_options_body);
        // Body height is the display height minus this title dimension; for example, a 1920 px
        // display and a 144 px title give a 1776 px body that fills the space below the title.
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.common_title_width);
        LayoutParams layoutParams = vLayoutBody.getLayoutParams();
        layoutParams.height = UIContants.getDisplay(this).heightPixels - titleHeight;
        vLayoutBody.setLayoutParams(layoutParams);
    }

    /**
     * The back button and the right button of the title both just close the screen.
     */
    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView and initData, since both look up views with
        // findViewById, which returns null when there is no content view.
        setContentView(R.layout.options_thanks);
        initView();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with MobclickAgent.onResume in onResume, so the analytics agent sees when the
        // screen stops and starts being shown.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    public void onRightBtnClick() {
        finish();
    }

    protected void setOrientationIndicator(int degree, boolean animation) {
    }

    /**
     * Plain holder for one image id and one name; its fields are package-private and have getters
     * only.
     */
    public static class Author {
        int image;
        String name;

        public int getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

    }
}
