/*
 * Builder-style confirm dialog: setters store the title, message, button labels, button layout and
 * listener, and createDialog builds and shows the dialog from them. Because settings are read only
 * in createDialog, they must be set before it is called. Clicks on the OK/cancel pair go to the
 * listener as ACTION_OK or ACTION_CANNEL. Subclasses can override the layout, gravity, extra view
 * and click handlers. dismiss clears the dialog reference, after which isDisable reports true.
 */
package com.prideza.doulaizu.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prideza.doulaizu.hmd.R;

@SuppressWarnings("deprecation")
public class ConfirmDialog {
    public static final int ACTION_CANNEL = 0;
    public static final int ACTION_OK = 1;

    /**
     * The layout must contain the title, message, live container, button group and all three
     * button ids looked up in createDialog.
     */
    private static int DIALOG_UI = R.layout.dialog_general;
    protected Context context;
    protected String title;
    protected String message;
    /**
     * A null or empty label keeps the text from the layout.
     */
    private String okName, cancelName;
    protected Button okBtn, cancelBtn;
    private View dialog_button_ok;

    protected Dialog dialog;

    // 1: 确定/取消按钮组，0: 无按钮，2: 单个确定按钮
    private int buttonType = 1;

    protected int id;

    protected ActionListener listener;

    public interface ActionListener {
        /**
         * Callers in this class always pass null as extra.
         */
        public void onAction(int type, ConfirmDialog dialog, Object extra);
    }

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public ConfirmDialog(Context context, String t, String m) {
        this(context);
        title = t;
        message = m;
    }

    public ConfirmDialog setTitle(String t) {
        title = t;
        return this;
    }

    public ConfirmDialog setCancelButtonName(String n) {
        cancelName = n;
        return this;
    }

    public ConfirmDialog setOkButtonName(String n) {
        okName = n;
        return this;
    }

    public ConfirmDialog setButtonType(int buttonType) {
        this.buttonType = buttonType;
        return this;
    }

    public ConfirmDialog setMessage(String m) {
        message = m;
        return this;
    }

    public ConfirmDialog setConfirmListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * oncancel may be null, and then no cancel listener is set.
     */
    public ConfirmDialog createDialog(DialogInterface.OnCancelListener oncancel) {

        View view = View.inflate(context, getMainXML(), null);
        if (title != null)
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        okBtn = (Button) view.findViewById(R.id.dialog_ok);
        cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
        dialog_button_ok = (Button) view.findViewById(R.id.dialog_button_ok);
        if (!TextUtils.isEmpty(okName))
            okBtn.setText(okName);
        if (!TextUtils.isEmpty(cancelName))
            cancelBtn.setText(cancelName);

        TextView messageTV = ((TextView) view.findViewById(R.id.dialog_message));

        // An empty message hides the message view instead of showing blank space.
        if (Utils.isEmpty(message)) {
            messageTV.setVisibility(View.GONE);
        } else {
            messageTV.setText(message);
        }

        dialog = new Dialog(context, R.style.MyAlertDialog);
        if (oncancel != null)
            dialog.setOnCancelListener(oncancel);
        // The single OK button (button type 2) only dismisses; it does not notify the listener.
        dialog_button_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Touching outside does not close the dialog; a button or the back key is needed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window win = dialog.getWindow();
        // Transparent window background, so only the layout's own drawing shows.
        win.setBackgroundDrawable(new ColorDrawable(0));
        win.setGravity(getGravity());
        // An extra view from getLiveView goes into the live container, which is hidden when there
        // is none.
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.dialog_live);
        View liveView = getLiveView();
        if (liveView != null) {
            ll.setVisibility(View.VISIBLE);

            ll.addView(liveView);
        } else {
            ll.setVisibility(View.GONE);
        }
        // Full width and content height, with the gravity from getGravity.
        win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        win.setContentView(view);
        // Buttons are wired after the content view is set on the window.
        initButton(view);
        return this;
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * True before createDialog, after dismiss, or whenever the dialog is not showing.
     */
    public boolean isDisable() {
        return (dialog == null || !dialog.isShowing());
    }

    protected void initButton(View view) {

        // Type 1 shows the OK/cancel pair, 0 shows no buttons, 2 shows the single OK button; any
        // other value leaves the layout's own visibility.
        if (buttonType == 1) {
            view.findViewById(R.id.dialog_button_group).setVisibility(View.VISIBLE);
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    afterClickOK();
                }
            });

            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    afterClickCancel();
                }
            });
        } else if (buttonType == 0) {
            view.findViewById(R.id.dialog_button_group).setVisibility(View.GONE);
            dialog_button_ok.setVisibility(View.GONE);
        } else if (buttonType == 2) {
            dialog_button_ok.setVisibility(View.VISIBLE);
            view.findViewById(R.id.dialog_button_group).setVisibility(View.GONE);
        }
    }

    protected int getMainXML() {
        return DIALOG_UI;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * OK does not dismiss the dialog; the listener must call dismiss. Without a listener only a
     * toast appears.
     */
    protected void afterClickOK() {
        if (listener != null) {
            listener.onAction(ConfirmDialog.ACTION_OK, this, null);
        } else {
            Toast.makeText(context, "button listener is null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancel notifies the listener, then always dismisses.
     */
    protected void afterClickCancel() {
        if (listener != null) {
            listener.onAction(ConfirmDialog.ACTION_CANNEL, this, null);
        }
        dismiss();
    }

    /**
     * Override to add a view; returning null hides the live container.
     */
    public View getLiveView() {
        // 子类可返回附加视图
        return null;
    }
}
