// Stand-in for XPopup 2.x (com.lxj.xpopup, not served here): a confirm popup over a given layout, whose views it finds by XPopup's ids
// (tv_title, tv_content, tv_cancel, tv_confirm).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    private final int layoutId;
    private CharSequence title, content, cancelText, confirmText;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;
    private boolean isHideCancel;

    public ConfirmPopupView(Context context, int bindLayoutId) {
        super(context);
        layoutId = bindLayoutId;
    }

    public ConfirmPopupView setTitleContent(CharSequence title, CharSequence content, CharSequence cancelText, CharSequence confirmText) {
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmPopupView setListener(OnConfirmListener confirm, OnCancelListener cancel, boolean isHideCancel) {
        confirmListener = confirm;
        cancelListener = cancel;
        this.isHideCancel = isHideCancel;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return layoutId;
    }

    private TextView find(String name) {
        // Ids are looked up by name in the app's package; a missing id gives null and that view is
        // skipped, where the library uses its own ids.
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : (TextView) getPopupImplView().findViewById(id);
    }

    private static void fill(TextView view, CharSequence text) {
        // An empty text keeps the layout's text and the view stays shown; the library hides an
        // empty title.
        if (view != null && !TextUtils.isEmpty(text)) view.setText(text);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        fill(find("tv_title"), title);
        fill(find("tv_content"), content);
        TextView cancel = find("tv_cancel");
        TextView confirm = find("tv_confirm");
        fill(cancel, cancelText);
        fill(confirm, confirmText);
        if (cancel != null) {
            cancel.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
            cancel.setOnClickListener(v -> {
                if (cancelListener != null) cancelListener.onCancel();
                dismiss();
            });
        }
        if (confirm != null) {
            confirm.setOnClickListener(v -> {
                if (confirmListener != null) confirmListener.onConfirm();
                dismiss();
            });
        }
    }
}
