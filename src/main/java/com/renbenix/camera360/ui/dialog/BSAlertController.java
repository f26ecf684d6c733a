/*
 * Collects a dialog's content through setters that only store values until installContent runs,
 * then binds those values to the views of layout bs_alert_dialog. After that, most setters also
 * update the views directly, which is why each checks whether its view (or mRoot) is still null.
 * installContent replays the stored title, description, message, gravity, background and
 * orientation through those same setters, attaches any custom view and list, and wires the three
 * buttons. Clicks reach the stored DialogInterface listeners with the owning dialog passed as the
 * DialogInterface argument.
 */
package com.renbenix.camera360.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.camera360.lib.ui.RotateLayout;

import mineRio.Android.Camera360.R;

/**
 * Holds what a BSAlertDialog shows (title, description, message, a custom view or a list, up to
 * three buttons) and puts it into the dialog's window from layout bs_alert_dialog when the dialog
 * is created. Parts that are not set stay hidden. A button or a plain list item reports to its
 * listener and then closes the dialog; a single-choice item only reports.
 */
public class BSAlertController {

    /**
     * One span (for example a ForegroundColorSpan) laid over the characters start to end of the
     * message.
     */
    public static class RichText {
        /**
         * Passed unchanged to SpannableString.setSpan, so start and end must lie within the
         * message with start not past end; for example start 0 and end 5 over "Hello world" covers
         * "Hello".
         */
        public final Object span;
        public final int start;
        public final int end;

        public RichText(Object span, int start, int end) {
            this.span = span;
            this.start = start;
            this.end = end;
        }
    }

    private final Context mContext;
    /**
     * Handed to every listener, and dismissed after button clicks and plain list item clicks.
     */
    private final DialogInterface mDialog;
    /**
     * Supplies the content view and every child lookup.
     */
    private final Window mWindow;

    private CharSequence mTitle;
    private CharSequence mTitleDesc;
    private CharSequence mMessage;
    /**
     * -1 means no gravity was requested, and the layout's own gravity is left in place.
     */
    private int mMessageGravity = -1;
    private View mView;

    private ListAdapter mAdapter;
    private boolean mSingleChoice;
    /**
     * Row to check in single-choice mode; any negative value checks nothing.
     */
    private int mCheckedItem = -1;
    private DialogInterface.OnClickListener mItemListener;

    /**
     * The three arrays share the slot order from slot(); mButtons entries stay null until
     * installContent looks them up.
     */
    private final CharSequence[] mButtonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];
    private final Button[] mButtons = new Button[3];

    private boolean mBgTrans;
    private int mOrientation;

    /**
     * Non-null only after installContent, so setBgTrans and setOrientation use it to tell whether
     * the views exist yet.
     */
    private RotateLayout mRoot;
    private TextView mTitleView;
    private TextView mTitleDescView;
    private TextView mMessageView;
    private ListView mListView;

    public BSAlertController(Context context, DialogInterface dialog, Window window) {
        mContext = context;
        mDialog = dialog;
        mWindow = window;
    }

    /**
     * DialogInterface.BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) and BUTTON_NEUTRAL (-3) map to
     * the slots 0, 1 and 2.
     */
    private static int slot(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return 0;
            case DialogInterface.BUTTON_NEGATIVE:
                return 1;
            case DialogInterface.BUTTON_NEUTRAL:
                return 2;
            default:
                throw new IllegalArgumentException("Button does not exist: " + whichButton);
        }
    }

    public void installContent() {
        // Must come first, since every findViewById below depends on this layout being set.
        mWindow.setContentView(R.layout.bs_alert_dialog);
        // Only the layout's own panel background remains visible, and setBgTrans controls that
        // one.
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        mRoot = (RotateLayout) mWindow.findViewById(R.id.bs_alert_root);
        mTitleView = (TextView) mWindow.findViewById(R.id.bs_alert_title);
        mTitleDescView = (TextView) mWindow.findViewById(R.id.bs_alert_title_desc);
        mMessageView = (TextView) mWindow.findViewById(R.id.bs_alert_message);
        mListView = (ListView) mWindow.findViewById(R.id.bs_alert_list);
        mButtons[0] = (Button) mWindow.findViewById(R.id.bs_alert_positive);
        mButtons[1] = (Button) mWindow.findViewById(R.id.bs_alert_negative);
        mButtons[2] = (Button) mWindow.findViewById(R.id.bs_alert_neutral);

        // Earlier setter calls only stored their values because the views were null; calling them
        // again now pushes the stored values into the views and sets visibility.
        setTitle(mTitle);
        setTitleDesc(mTitleDesc);
        setMessage(mMessage);
        // Gravity is applied only when one was requested, so the layout default otherwise stays.
        if (mMessageGravity != -1) {
            mMessageView.setGravity(mMessageGravity);
        }
        if (mView != null) {
            FrameLayout custom = (FrameLayout) mWindow.findViewById(R.id.bs_alert_custom);
            // A View can have only one parent and addView throws IllegalStateException otherwise,
            // so a view still attached elsewhere is detached first.
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            custom.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            custom.setVisibility(View.VISIBLE);
        }
        setupList();
        boolean anyButton = false;
        for (int i = 0; i < 3; i++) {
            // Turns the slot back into the DialogInterface constant, so listeners receive the same
            // value setButton was given; i is copied into final locals for the anonymous listener.
            final int which = i == 0 ? DialogInterface.BUTTON_POSITIVE
                    : i == 1 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
            final int index = i;
            if (mButtonTexts[i] == null) {
                mButtons[i].setVisibility(View.GONE);
                continue;
            }
            anyButton = true;
            mButtons[i].setText(mButtonTexts[i]);
            mButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first and the dialog is dismissed after it, also when no
                    // listener was set.
                    if (mButtonListeners[index] != null) {
                        mButtonListeners[index].onClick(mDialog, which);
                    }
                    mDialog.dismiss();
                }
            });
        }
        // The whole button bar is hidden when no slot has text.
        mWindow.findViewById(R.id.bs_alert_buttons).setVisibility(anyButton ? View.VISIBLE : View.GONE);
        // Reapplied here because a call before install only recorded the flag.
        setBgTrans(mBgTrans);
        // Applies any orientation recorded by setOrientation before the views existed.
        mRoot.setOrientation(mOrientation, false);
    }

    private void setupList() {
        // Without an adapter nothing is bound and the list keeps its layout visibility.
        if (mAdapter == null) {
            return;
        }
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mAdapter);
        if (mSingleChoice) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A negative mCheckedItem, such as the default -1, leaves every row unchecked.
            if (mCheckedItem >= 0) {
                mListView.setItemChecked(mCheckedItem, true);
            }
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter row index is passed as the which argument.
                if (mItemListener != null) {
                    mItemListener.onClick(mDialog, position);
                }
                // Single-choice lists stay open after a tap; plain and adapter lists close once
                // the listener has run.
                if (!mSingleChoice) {
                    mDialog.dismiss();
                }
            }
        });
    }

    public Button getButton(int whichButton) {
        // slot throws IllegalArgumentException for anything but the three button constants; before
        // installContent the entry is still null.
        return mButtons[slot(whichButton)];
    }

    public ListView getListView() {
        return mListView;
    }

    public TextView getMessageView() {
        return mMessageView;
    }

    public void setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        mAdapter = adapter;
        mItemListener = listener;
        // Adapter lists always get plain click behavior; mCheckedItem is left as it was but is
        // read only in single-choice mode.
        mSingleChoice = false;
    }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        // Each item is shown in the platform's single-line text row.
        setAdapter(new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_list_item_1, items), listener);
    }

    public void setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        mAdapter = new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_list_item_single_choice, items);
        mItemListener = listener;
        mSingleChoice = true;
        // Only stored; like setAdapter it has an effect only before installContent, since
        // setupList runs only there.
        mCheckedItem = checkedItem;
    }

    /**
     * Transparent: the panel loses its own background, leaving only what it holds.
     */
    public void setBgTrans(boolean trans) {
        mBgTrans = trans;
        // Before install only the flag is kept.
        if (mRoot != null) {
            View panel = mWindow.findViewById(R.id.bs_alert_panel);
            if (trans) {
                panel.setBackgroundColor(Color.TRANSPARENT);
            } else {
                // The non-transparent case restores the app's bs_alert_bg color.
                panel.setBackgroundResource(R.color.bs_alert_bg);
            }
        }
    }

    /**
     * A null text removes the button.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        int i = slot(whichButton);
        // Replaces both earlier values in this slot; has an effect only before installContent,
        // because buttons are wired there once.
        mButtonTexts[i] = text;
        mButtonListeners[i] = listener;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
            // TextUtils.isEmpty treats null and "" alike, and either hides the whole scroll
            // container, not just the text view.
            mWindow.findViewById(R.id.bs_alert_message_scroll).setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    public void setMessage(CharSequence message, int gravity) {
        // Gravity is stored too, so installContent can reapply it when the views do not exist yet.
        mMessageGravity = gravity;
        if (mMessageView != null) {
            mMessageView.setGravity(gravity);
        }
        setMessage(message);
    }

    public void setMessage(RichText richText, CharSequence message) {
        // With no span or no text this falls back to the plain setter, so a null message still
        // hides the message area.
        if (richText == null || message == null) {
            setMessage(message);
            return;
        }
        SpannableString text = new SpannableString(message);
        // Indices outside the message make setSpan throw IndexOutOfBoundsException.
        text.setSpan(richText.span, richText.start, richText.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setMessage(text);
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        if (mRoot != null) {
            mRoot.setOrientation(orientation, false);
        }
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
            // An empty or null title hides the title view instead of leaving a blank line.
            mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void setTitleDesc(CharSequence desc) {
        mTitleDesc = desc;
        if (mTitleDescView != null) {
            mTitleDescView.setText(desc);
            mTitleDescView.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        }
    }

    public void setView(View view) {
        // Only stored; installContent attaches it, so a later call does not change a dialog
        // already created.
        mView = view;
    }
}
