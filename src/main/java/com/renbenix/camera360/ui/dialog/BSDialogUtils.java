/*
 * Static helpers that build dialogs through BSAlertDialog.Builder or construct a BSProgressDialog,
 * with variants for resource-id or String text, optional buttons, message gravity, rich text, a
 * custom view and orientation. Most helpers show the dialog before returning it. Two showDialog
 * overloads (int title, no orientation, no RichText) return it unshown. The orientation overloads
 * apply orientation only after show(). The showOptionsItems family ties a single-choice list to a
 * ListPreference: its current value picks the checked row, a click writes the index back and
 * refreshes a TextView, and the opened list is scrolled to the checked row.
 */
package com.renbenix.camera360.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;

import mineRio.Android.Camera360.R;

public final class BSDialogUtils {
    /**
     * Sentinel for postBtn and negBtn: every helper here adds a button only when its id differs
     * from this value, so passing it leaves that button out and its listener unused.
     */
    public static final int NO_RES = -999;
    private DialogItemClickListener mDialogItemClickistener;

    /**
     * Private, so the class cannot be instantiated from outside and serves only as a holder of
     * static helpers.
     */
    private BSDialogUtils() {

    }

    /**
     * show a simple alter Dialog
     */
    public static BSAlertDialog showDialog(Context context, int title, int message, int postBtn,
            int negBtn, final DialogInterface.OnClickListener postBtnClickListener,
            final DialogInterface.OnClickListener negBtnClickListener) {

        // This overload returns the dialog without calling show(), so the caller must show it;
        // touch-outside cancelling is switched on before it is returned.
        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        if (postBtn != NO_RES)
            builder.setPositiveButton(postBtn, postBtnClickListener);
        if (negBtn != NO_RES)
            builder.setNegativeButton(negBtn, negBtnClickListener);

        final BSAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static BSAlertDialog showDialog(Context context, int title, int message, int postBtn,
            int negBtn, final DialogInterface.OnClickListener postBtnClickListener,
            final DialogInterface.OnClickListener negBtnClickListener, int orientation,
            boolean needShow) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        if (postBtn != NO_RES)
            builder.setPositiveButton(postBtn, postBtnClickListener);
        if (negBtn != NO_RES)
            builder.setNegativeButton(negBtn, negBtnClickListener);

        final BSAlertDialog dialog = builder.create();
        // show() runs before setOrientation, so orientation and needShow are applied to a dialog
        // that is already on screen.
        dialog.show();
        dialog.setOrientation(orientation, needShow);

        return dialog;
    }

    /**
     * show a simple alter Dialog
     */
    public static BSAlertDialog showDialog(Context context, int title, String message, int postBtn,
            int negBtn, final DialogInterface.OnClickListener postBtnClickListener,
            final DialogInterface.OnClickListener negBtnClickListener) {

        // Like the int-message overload above, this returns an unshown dialog, but it does not set
        // touch-outside cancelling.
        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        if (postBtn != NO_RES)
            builder.setPositiveButton(postBtn, postBtnClickListener);
        if (negBtn != NO_RES)
            builder.setNegativeButton(negBtn, negBtnClickListener);

        return builder.create();
    }

    /**
     * show a simple alter Dialog
     */
    public static BSAlertDialog showDialog(Context context, int title, String message, int postBtn,
            int negBtn, final DialogInterface.OnClickListener postBtnClickListener,
            final DialogInterface.OnClickListener negBtnClickListener,
            BSAlertController.RichText spanItem) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(title);
        // The RichText overload of setMessage receives both spanItem and the plain message string;
        // the dialog is then made cancelable by outside touch and shown before it is returned.
        builder.setMessage(spanItem, message);

        if (postBtn != NO_RES)
            builder.setPositiveButton(postBtn, postBtnClickListener);
        if (negBtn != NO_RES)
            builder.setNegativeButton(negBtn, negBtnClickListener);

        final BSAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * show a simple alter Dialog
     */
    public static BSAlertDialog showDialog(Context context, String title, String message, int postBtn,
            int negBtn, final DialogInterface.OnClickListener postBtnClickListener,
            final DialogInterface.OnClickListener negBtnClickListener) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        if (postBtn != NO_RES)
            builder.setPositiveButton(postBtn, postBtnClickListener);
        if (negBtn != NO_RES)
            builder.setNegativeButton(negBtn, negBtnClickListener);

        final BSAlertDialog dialog = builder.create();
        // Unlike the int-title overloads without orientation, this String-title overload shows the
        // dialog before returning it.
        dialog.show();
        return dialog;
    }

    /**
     * show a simple alter Dialog
     */
    public static BSAlertDialog showDialog(Context context, String title, String message, int postBtn,
            int negBtn, final DialogInterface.OnClickListener postBtnClickListener,
            final DialogInterface.OnClickListener negBtnClickListener, int orientation,
            boolean needShow) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        if (postBtn != NO_RES)
            builder.setPositiveButton(postBtn, postBtnClickListener);
        if (negBtn != NO_RES)
            builder.setNegativeButton(negBtn, negBtnClickListener);

        final BSAlertDialog dialog = builder.create();
        dialog.show();
        // Same order as the int-title orientation overload: show() first, then setOrientation on
        // the visible dialog.
        dialog.setOrientation(orientation, needShow);
        return dialog;
    }

    /**
     * show content view with two button
     */
    public static BSAlertDialog showDialogHasViewAndTwoButton(Context context, View contentView, int postBtn,
            int negBtn, final DialogInterface.OnClickListener postBtnClickListener,
            final DialogInterface.OnClickListener negBtnClickListener, int orientation,
            boolean needShow) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        // No title or message is set, so the body is contentView plus whichever buttons are not
        // NO_RES; show() again precedes setOrientation.
        builder.setView(contentView);

        if (postBtn != NO_RES)
            builder.setPositiveButton(postBtn, postBtnClickListener);
        if (negBtn != NO_RES)
            builder.setNegativeButton(negBtn, negBtnClickListener);

        final BSAlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOrientation(orientation, needShow);
        return dialog;
    }

    /**
     * show a simple alter Dialog with title and message gravity
     */
    public static BSAlertDialog showDialogHaveTitle(Context context, int title, int message, int postBtn,
            int negBtn, final DialogInterface.OnClickListener postBtnClickListener,
            final DialogInterface.OnClickListener negBtnClickListener, int gravity) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(title);
        // The message id is resolved to a String here so it can go through the setMessage overload
        // that also takes gravity; the title stays a resource id.
        builder.setMessage(context.getString(message), gravity);

        if (postBtn != NO_RES)
            builder.setPositiveButton(postBtn, postBtnClickListener);
        if (negBtn != NO_RES)
            builder.setNegativeButton(negBtn, negBtnClickListener);

        final BSAlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * show a simple alter Dialog with sub Items
     */
    public static BSAlertDialog showDialogItems(Context context, int title, CharSequence[] items,
            final DialogInterface.OnClickListener clickListener) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(items, clickListener);

        // builder.show() creates and shows in one call; unlike the String-title overload below,
        // touch-outside cancelling is not set.
        return builder.show();
    }

    /**
     * show a simple alter Dialog with sub Items
     */
    public static BSAlertDialog showDialogItems(Context context, String title, CharSequence[] items,
            final DialogInterface.OnClickListener clickListener) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(items, clickListener);

        final BSAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Message-only dialog with no buttons.
     */
    public static BSAlertDialog showDialogNoTitle(Context context, int message) {

        // Delegates with both buttons set to NO_RES and null listeners, so neither button is added
        // and the null listeners are never used.
        return showDialogNoTitle(context, message, NO_RES, NO_RES, null, null);
    }

    /**
     * show a common Dialog without title
     */
    public static BSAlertDialog showDialogNoTitle(Context context, int message, int postBtn, int negBtn,
            final DialogInterface.OnClickListener postBtnClickListener,
            final DialogInterface.OnClickListener negBtnClickListener) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setMessage(message);

        if (postBtn != NO_RES)
            builder.setPositiveButton(postBtn, postBtnClickListener);
        if (negBtn != NO_RES)
            builder.setNegativeButton(negBtn, negBtnClickListener);

        final BSAlertDialog dialog = builder.create();
        dialog.show();

        // The message view is read from the shown dialog and may be null, so left gravity is
        // applied only when the view exists.
        TextView dialogMessageView = dialog.getDialogMessageView();
        if (dialogMessageView != null)
            dialogMessageView.setGravity(Gravity.LEFT);
        return dialog;
    }

    /**
     * show a common Dialog without title
     */
    public static BSAlertDialog showDialogNoTitle(Context context, int message, int postBtn, int negBtn,
            final DialogInterface.OnClickListener postBtnClickListener,
            final DialogInterface.OnClickListener negBtnClickListener,
            BSAlertController.RichText spanItem) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        // The message resource is resolved through getResources().getString so the text can go to
        // the RichText overload together with spanItem.
        builder.setMessage(spanItem, context.getResources().getString(message));

        if (postBtn != NO_RES)
            builder.setPositiveButton(postBtn, postBtnClickListener);
        if (negBtn != NO_RES)
            builder.setNegativeButton(negBtn, negBtnClickListener);

        final BSAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * show a common Dialog without title
     */
    public static BSAlertDialog showDialogNoTitle(Context context, String message, int postBtn, int negBtn,
            final DialogInterface.OnClickListener postBtnClickListener,
            final DialogInterface.OnClickListener negBtnClickListener) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setMessage(message);

        if (postBtn != NO_RES)
            builder.setPositiveButton(postBtn, postBtnClickListener);
        if (negBtn != NO_RES)
            builder.setNegativeButton(negBtn, negBtnClickListener);

        final BSAlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * show a common Dialog without title
     */
    public static BSAlertDialog showDialogNoTitle(Context context, String message, int postBtn, int negBtn,
            final DialogInterface.OnClickListener postBtnClickListener,
            final DialogInterface.OnClickListener negBtnClickListener, int gravity) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        // Gravity travels with the message into the builder instead of being set on the message
        // view after show().
        builder.setMessage(message, gravity);

        if (postBtn != NO_RES)
            builder.setPositiveButton(postBtn, postBtnClickListener);
        if (negBtn != NO_RES)
            builder.setNegativeButton(negBtn, negBtnClickListener);

        final BSAlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Single-choice list over the preference's entries, with the row of its current value checked.
     * A click stores the index in the preference, writes the new entry label (looked up with the
     * Activity) into tv, then dismisses the dialog.
     */
    public static BSAlertDialog showOptionsItems(final Activity context, final ListPreference preference,
            final TextView tv) {
        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(preference.getTitle());
        builder.setSingleChoiceItems(preference.getEntries()
                , preference.findIndexOfValue(preference.getValue())
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preference.setValueIndex(which);
                tv.setText(preference.getEntry(context));
                dialog.dismiss();
            }
        });

        // The list view is taken from the shown dialog and scrolled so the checked row starts 0.7
        // of the item minimum height below the top. With that dimension at 48 px, the offset is
        // (int) 33.6 = 33 px.
        BSAlertDialog d1 = builder.show();
        ListView listView = d1.getListView();
        listView.setSelectionFromTop(
                preference.findIndexOfValue(preference.getValue())
                , (int) (0.7 * context.getResources().getDimension(R.dimen.DeminItemMinHight))
        );
        d1.setCanceledOnTouchOutside(true);

        return d1;
    }

    /**
     * Dismisses first, then updates the preference and tv using getEntry() without the Activity,
     * and finally forwards the click to listener only when it is not null.
     */
    public static BSAlertDialog showOptionsItems(final Activity activity,
            final ListPreference preference, final TextView tv,
            final DialogInterface.OnClickListener listener) {
        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(activity);
        builder.setTitle(preference.getTitle());
        builder.setSingleChoiceItems(preference.getEntries()
                , preference.findIndexOfValue(preference.getValue())
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                preference.setValueIndex(which);
                tv.setText(preference.getEntry());
                if (listener != null)
                    listener.onClick(dialog, which);

            }
        });

        BSAlertDialog d1 = builder.show();
        ListView listView = d1.getListView();
        listView.setSelectionFromTop(
                preference.findIndexOfValue(preference.getValue())
                , (int) (0.7 * activity.getResources().getDimension(R.dimen.DeminItemMinHight))
        );
        d1.setCanceledOnTouchOutside(true);

        return d1;
    }

    /**
     * Same scrolling and update flow as the first overload, but the click is first reported to
     * listener as an index.
     */
    public static BSAlertDialog showOptionsItems(final Activity context, final ListPreference preference,
            final TextView tv, final DialogItemClickListener listener) {
        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(preference.getTitle());
        builder.setSingleChoiceItems(preference.getEntries(),
                preference.findIndexOfValue(preference.getValue()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs before setValueIndex, so the preference still holds the old value
                        // here; listener is called without a null check.
                        listener.onItemClick(which);
                        preference.setValueIndex(which);
                        tv.setText(preference.getEntry(context));
                        dialog.dismiss();
                    }
                });

        BSAlertDialog d1 = builder.show();
        ListView listView = d1.getListView();
        listView.setSelectionFromTop(
                preference.findIndexOfValue(preference.getValue()),
                (int) (0.7 * context.getResources().getDimension(R.dimen.DeminItemMinHight)));
        d1.setCanceledOnTouchOutside(true);

        return d1;
    }

    /**
     * Same flow as the first overload plus a description under the title; onClickListener runs
     * after dismiss and the preference update, with no null check.
     */
    public static BSAlertDialog showOptionsItemsWithDesc(final Activity context,
            final ListPreference preference, final TextView tv, String desc,
            final DialogInterface.OnClickListener onClickListener) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(preference.getTitle());
        builder.setTitleDesc(desc);
        builder.setSingleChoiceItems(preference.getEntries()
                , preference.findIndexOfValue(preference.getValue())
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                preference.setValueIndex(which);
                tv.setText(preference.getEntry(context));
                onClickListener.onClick(dialog, which);
            }
        });
        BSAlertDialog d1 = builder.show();
        ListView listView = d1.getListView();
        listView.setSelectionFromTop(
                preference.findIndexOfValue(preference.getValue())
                , (int) (0.7 * context.getResources().getDimension(R.dimen.DeminItemMinHight))
        );
        d1.setCanceledOnTouchOutside(true);

        return d1;
    }

    /**
     * The message is resolved from the resource id; the dialog is shown before setOrientation,
     * which gets false as its second argument.
     */
    public static BSProgressDialog showProgressDialog(Context context, int message, boolean cancelable,
            int orientation) {
        final BSProgressDialog progressDialog = new BSProgressDialog(context);
        progressDialog.setMessage(context.getString(message));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        progressDialog.setOrientation(orientation, false);
        return progressDialog;
    }

    public static BSProgressDialog showProgressDialog(Context context, int message, boolean cancelable,
            DialogInterface.OnCancelListener l, int orientation) {
        final BSProgressDialog progressDialog = new BSProgressDialog(context);
        progressDialog.setMessage(context.getString(message));
        progressDialog.setCancelable(cancelable);
        // The cancel listener is attached before show(), so it is in place for any cancel of the
        // visible dialog.
        progressDialog.setOnCancelListener(l);
        progressDialog.show();
        progressDialog.setOrientation(orientation, false);
        return progressDialog;
    }

    public static BSProgressDialog showProgressDialog(Context context,
            String message, boolean cancelable, DialogInterface.OnCancelListener l,
            int orientation) {
        final BSProgressDialog progressDialog = new BSProgressDialog(context);
        progressDialog.setMessage(message);
        // Outside touches are switched off even when cancelable is true, so only the other cancel
        // paths, such as Back, remain.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(l);
        progressDialog.show();
        progressDialog.setOrientation(orientation, false);
        return progressDialog;
    }

    /**
     * No message is set; progress style 4 and a transparent background are applied before show(),
     * and orientation 0 is applied after it.
     */
    public static BSProgressDialog showProgressDialogTransparent(Context context) {
        final BSProgressDialog progressDialog = new BSProgressDialog(context);
        progressDialog.setProgressStyle(4);
        progressDialog.setBgTrans(true);
        progressDialog.show();
        progressDialog.setOrientation(0, false);
        return progressDialog;

    }

    /**
     * Only wires listener to the list: this helper neither updates the preference nor dismisses,
     * so listener must do both if they are wanted.
     */
    public static BSAlertDialog showSingleChoiceItems(Activity activity, final ListPreference preference,
            final DialogInterface.OnClickListener listener) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(activity);
        builder.setTitle(preference.getTitle());
        builder.setSingleChoiceItems(preference.getEntries()
                        , preference.findIndexOfValue(preference.getValue()), listener);
        return builder.show();
    }

    /**
     * checkedItem is passed unchanged as the initially checked index of items.
     */
    public static BSAlertDialog showSingleChoiceItems(Activity activity, String title, String[] items,
            int checkedItem, final DialogInterface.OnClickListener listener) {

        final BSAlertDialog.Builder builder = new BSAlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, checkedItem, listener);
        return builder.show();
    }

    public void setDialogItemClickListener(DialogItemClickListener listener) {
        mDialogItemClickistener = listener;
    }

    /**
     * Callback that receives only the clicked index; the showOptionsItems overload that takes it
     * calls it before writing the preference.
     */
    public interface DialogItemClickListener {
        void onItemClick(int which);
    }
}
