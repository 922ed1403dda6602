/*
 * Static shortcuts that build confirmation dialogs through ConfirmDialog's chained setters, plus
 * callback interfaces for dialog results. Each factory creates a new ConfirmDialog, sets it up,
 * attaches the listener and ends with createDialog(null), returning the dialog so the caller can
 * keep a reference.
 */
package com.prideza.doulaizu;

import android.content.Context;

import com.prideza.doulaizu.utils.ConfirmDialog;

public class AppDialog {
    public static ConfirmDialog showConfirmDialog(Context context, String msg, ConfirmDialog.ActionListener confirmListener) {
        return new ConfirmDialog(context, "确认操作", msg)
                .setConfirmListener(confirmListener)
                .createDialog(null);
    }

    /**
     * Works like the shorter overload but overrides both button labels before the listener is
     * attached.
     */
    public static ConfirmDialog showConfirmDialog(Context context, String okBtnName, String cancelBtnName, String msg, ConfirmDialog.ActionListener confirmListener) {
        return new ConfirmDialog(context, "确认操作", msg)
                .setOkButtonName(okBtnName)
                .setCancelButtonName(cancelBtnName)
                .setConfirmListener(confirmListener)
                .createDialog(null);
    }

    /**
     * Passes an empty title and setButtonType(2) instead of the fixed title the other two
     * factories use, and sets no button names.
     */
    public static ConfirmDialog showConfirmDialogSingelButton(Context context, String msg, ConfirmDialog.ActionListener confirmListener) {
        return new ConfirmDialog(context, "", msg)
                .setButtonType(2)
                .setConfirmListener(confirmListener)
                .createDialog(null);
    }



    public interface OnWheelDateTimeChooseOk {
        public void onResult(Object result);
    }


    public interface OnUserCancel {
        public void cancel();
    }


    public interface OnLoginResult {
        void onLoginSucceed(Object object);

        void onLoginFailed(Object object);

        void onCancel();
    }

}
