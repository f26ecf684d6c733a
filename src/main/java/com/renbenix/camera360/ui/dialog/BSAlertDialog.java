/*
 * Wraps BSAlertController in an android.app.Dialog: the constructor builds the controller over the
 * dialog's own window, and onCreate, which runs on the first show or create, has the controller
 * inflate its layout and bind everything set so far. Public setters forward to the controller, so
 * content set before showing is stored and replayed, while title, message and orientation also
 * update a dialog already on screen. Builder gathers options in its own fields and copies them
 * over in create, settling overlapping options in a fixed order.
 */
package com.renbenix.camera360.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

/**
 * The app's alert dialog, in the shape of android.app.AlertDialog (title, message or custom view
 * or list, positive/negative/neutral buttons, built directly or through Builder), drawn from the
 * app's own layout inside a RotateLayout so that setOrientation can turn it with the device.
 */
public class BSAlertDialog extends Dialog {

    /**
     * One controller per dialog, built in the constructor so setters work before onCreate.
     */
    private final BSAlertController mAlert;

    public BSAlertDialog(Context context) {
        // Uses the app's BSAlertDialogTheme style.
        this(context, R.style.BSAlertDialogTheme);
    }

    protected BSAlertDialog(Context context, int theme) {
        super(context, theme);
        // getWindow is already valid here because Dialog's constructor has created the window.
        mAlert = new BSAlertController(getContext(), this, getWindow());
    }

    /**
     * Package-private so Builder and BSProgressDialog can reach controller methods this class does
     * not forward, such as setTitleDesc, setAdapter and setBgTrans.
     */
    BSAlertController getController() {
        return mAlert;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything set through the setters before this point is applied here in one pass.
        mAlert.installContent();
    }

    /**
     * Null until the dialog is created (show or create).
     */
    public Button getButton(int whichButton) {
        return mAlert.getButton(whichButton);
    }

    public TextView getDialogMessageView() {
        return mAlert.getMessageView();
    }

    public ListView getListView() {
        return mAlert.getListView();
    }

    /**
     * Has an effect only before the dialog is created, because buttons are wired once in
     * installContent.
     */
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        mAlert.setButton(whichButton, text, listener);
    }

    public void setMessage(CharSequence message) {
        mAlert.setMessage(message);
    }

    /**
     * Turns the dialog to the device orientation in degrees; may be called before or after show.
     */
    public void setOrientation(int orientation, boolean animation) {
        mAlert.setOrientation(orientation);
    }

    @Override
    public void setTitle(CharSequence title) {
        // super keeps the window's own title in step, while the controller fills the layout's
        // title view.
        super.setTitle(title);
        mAlert.setTitle(title);
    }

    public void setView(View view) {
        // Only before creation; installContent attaches the view once.
        mAlert.setView(view);
    }

    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mTitleDesc;
        private CharSequence mMessage;
        private int mMessageGravity = -1;
        private BSAlertController.RichText mRichText;
        private View mView;
        private ListAdapter mAdapter;
        private CharSequence[] mItems;
        private boolean mSingleChoice;
        private int mCheckedItem = -1;
        private OnClickListener mItemListener;
        private CharSequence mPositiveText;
        private OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private OnClickListener mNegativeListener;
        private boolean mCancelable = true;
        private OnCancelListener mOnCancelListener;

        public Builder(Context context) {
            mContext = context;
        }

        public BSAlertDialog create() {
            // Each call makes a new dialog from the builder's current values.
            BSAlertDialog dialog = new BSAlertDialog(mContext);
            BSAlertController alert = dialog.getController();
            // A null title skips setTitle and leaves the window title untouched; the title view
            // still hides itself when installContent finds it empty.
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            alert.setTitleDesc(mTitleDesc);
            // Rich text wins over gravity, so with both set the gravity is dropped:
            // setMessage("Hi", Gravity.CENTER) followed by setMessage(richText, "Hi") gives a
            // spanned message with the layout's default gravity.
            if (mRichText != null) {
                alert.setMessage(mRichText, mMessage);
            } else if (mMessageGravity != -1) {
                alert.setMessage(mMessage, mMessageGravity);
            } else {
                alert.setMessage(mMessage);
            }
            alert.setView(mView);
            // An explicit adapter wins over items; otherwise the single-choice flag picks between
            // the two item styles.
            if (mAdapter != null) {
                alert.setAdapter(mAdapter, mItemListener);
            } else if (mItems != null) {
                if (mSingleChoice) {
                    alert.setSingleChoiceItems(mItems, mCheckedItem, mItemListener);
                } else {
                    alert.setItems(mItems, mItemListener);
                }
            }
            // Only positive and negative can be set here; the neutral slot stays empty and hidden.
            if (mPositiveText != null) {
                alert.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                alert.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            dialog.setCancelable(mCancelable);
            // A cancelable dialog also closes on a touch outside it.
            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // The default null sets no cancel listener.
            dialog.setOnCancelListener(mOnCancelListener);
            return dialog;
        }

        public Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
            mAdapter = adapter;
            // mItemListener is shared with setItems and setSingleChoiceItems, so the last of these
            // calls supplies the listener.
            mItemListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            // setItems and setSingleChoiceItems share mItems; the later call replaces the list and
            // sets the mode.
            mItems = items;
            mSingleChoice = false;
            mItemListener = listener;
            return this;
        }

        public Builder setMessage(int messageId) {
            // getText keeps any styling defined in the string resource.
            mMessage = mContext.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /**
         * gravity is an android.view.Gravity value for the message text.
         */
        public Builder setMessage(CharSequence message, int gravity) {
            mMessage = message;
            mMessageGravity = gravity;
            return this;
        }

        public Builder setMessage(BSAlertController.RichText richText, CharSequence message) {
            mMessage = message;
            mRichText = richText;
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            // The resource is resolved now, through the builder's context.
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /**
         * The item at checkedItem starts checked; -1 checks none.
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
            mItems = items;
            mSingleChoice = true;
            mCheckedItem = checkedItem;
            mItemListener = listener;
            return this;
        }

        public Builder setTitle(int titleId) {
            mTitle = mContext.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * A line of text under the title.
         */
        public Builder setTitleDesc(CharSequence desc) {
            mTitleDesc = desc;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public BSAlertDialog show() {
            BSAlertDialog dialog = create();
            // onCreate, and with it installContent, runs inside show().
            dialog.show();
            return dialog;
        }
    }
}
