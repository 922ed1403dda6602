/*
 * Finds views by id in whichever source it was built with (an activity, an inflated layout or a
 * dialog) and returns them cast to a widget type. It also has helpers that set the visibility of
 * one or many views and attach one click listener to several views. Each constructor sets only one
 * of the three source fields, and getView picks the first one that is non-null. The typed getters
 * cast through ViewConvert, so a missing id yields null.
 */
package com.prideza.doulaizu.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

/**********************************************************************************************************************
 * 类说明 包含获取控件组件方法，设置单个控件显示隐藏，以及一次设置多个选项等
 **********************************************************************************************************************/
public class ViewReader {

    private Activity activity;
    private ViewGroup group;
    private Dialog dialog;

    public ViewReader(Activity activity) {
        this.activity = activity;
    }

    public ViewReader(View layout) {
        // Casting here means a layout that is not a ViewGroup throws ClassCastException at
        // construction, not at the first lookup.
        this.group = (ViewGroup) layout;
    }

    public ViewReader(Dialog dialog) {
        this.dialog = dialog;
    }

    public View getView(int id) {
        // Checks the activity first, then the layout, then the dialog, and returns null if none is
        // set.
        return activity != null ? activity.findViewById(id) : group != null ? group.findViewById(id) : dialog != null ? dialog.findViewById(id) : null;
    }

    public ViewGroup getViewGroup(int id) {
        return (ViewGroup) getView(id);
    }

    public ListView getListView(int id) {
        // ViewConvert's cast is unchecked because of erasure, so the real type check happens when
        // the result is returned here. A view of another type raises ClassCastException in this
        // getter.
        return new ViewConvert<ListView>(getView(id)).getView();
    }

    public Button getButton(int id) {
        return new ViewConvert<Button>(getView(id)).getView();
    }

    public TextView getTextView(int id) {
        return new ViewConvert<TextView>(getView(id)).getView();
    }

    public EditText getEditText(int id) {
        return new ViewConvert<EditText>(getView(id)).getView();
    }

    public ImageView getImageView(int id) {
        return new ViewConvert<ImageView>(getView(id)).getView();
    }

    public ImageView getImageButton(int id) {
        return new ViewConvert<ImageView>(getView(id)).getView();
    }

    public CheckBox getCheckBox(int id) {
        return new ViewConvert<CheckBox>(getView(id)).getView();
    }

    public RadioButton getRadioButton(int id) {
        return new ViewConvert<RadioButton>(getView(id)).getView();
    }

    public void setGone(int... id) {
        if (id != null) {
            for (int i = 0; i < id.length; i++) {
                // Delegates to the single-id overload, which calls setVisibility on getView's
                // result directly, so every id passed must exist in the current source.
                setGone(id[i]);
            }
        }
    }

    public void setVisible(int... id) {
        if (id != null) {
            for (int i = 0; i < id.length; i++) {
                setVisible(id[i]);
            }
        }
    }

    public void setInvisible(int... id) {
        if (id != null) {
            for (int i = 0; i < id.length; i++) {
                setInvisible(id[i]);
            }
        }
    }

    public void setInvisible(int id) {
        getView(id).setVisibility(View.INVISIBLE);
    }

    public void setVisible(int id) {
        getView(id).setVisibility(View.VISIBLE);
    }

    public void setGone(int id) {
        getView(id).setVisibility(View.GONE);
    }

    public void setOnclick(View.OnClickListener click, int... viewid) {
        // A null or empty array does nothing; unlike the visibility helpers, ids that resolve to
        // no view are skipped.
        if (viewid != null && viewid.length > 0) {
            for (int i : viewid) {
                View view = getView(i);
                if (view != null)
                    view.setOnClickListener(click);
            }
        }
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its ViewReader; it only
     * carries the view for the generic cast.
     */
    public class ViewConvert<T> {
        private final View view;

        public ViewConvert(View view) {
            this.view = view;
        }

        @SuppressWarnings("unchecked")
        public T getView() {
            return view == null ? null : (T) view;
        }
    }

}
