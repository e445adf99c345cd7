// Stand-in for XPopup 2.x (com.lxj.xpopup, not served here): a popup shown in its own full-screen dialog window over a
// shadow; the content is the layout getImplLayoutId() names. show() runs onCreate (once), beforeShow, the show
// animation, doAfterShow and onShow; dismiss() runs the dismiss animation, doAfterDismiss, onDismiss, and onDestroy
// when the popup is destroyed on dismiss. As a LifecycleOwner it is resumed while shown and destroyed with the popup.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lxj.xpopup.animator.PopupAnimator;

public abstract class BasePopupView extends FrameLayout implements LifecycleOwner {
    public PopupInfo popupInfo = new PopupInfo();
    public Dialog dialog;
    private View popupImplView;
    protected FrameLayout popupContentView;
    private boolean created;
    private boolean showing;
    private PopupAnimator animator;
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    public BasePopupView(Context context) {
        super(context);
        popupContentView = new FrameLayout(context);
        popupContentView.setClickable(true);
        addView(popupContentView, contentLayoutParams());
        setOnClickListener(v -> {
            if (popupInfo.dismissOnTouchOutside) dismiss();
        });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** 0 means no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    protected PopupAnimator getPopupAnimator() {
        return null;
    }

    protected LayoutParams contentLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public View getPopupContentView() {
        return popupContentView;
    }

    public View getPopupImplView() {
        return popupImplView;
    }

    public int getAnimationDuration() {
        return 300;
    }

    protected void onCreate() {
    }

    protected void beforeShow() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected void onDestroy() {
    }

    protected void doAfterShow() {
    }

    protected void doAfterDismiss() {
    }

    public BasePopupView show() {
        if (showing) return this;
        if (!created) {
            created = true;
            int layout = getImplLayoutId();
            if (layout != 0) {
                popupImplView = LayoutInflater.from(getContext()).inflate(layout, popupContentView, false);
                popupContentView.addView(popupImplView);
            }
            onCreate();
            lifecycle.setCurrentState(Lifecycle.State.CREATED);
            animator = getPopupAnimator();
        }
        if (getMaxWidth() > 0 && popupImplView != null && popupImplView.getLayoutParams() != null) {
            popupImplView.getLayoutParams().width = Math.min(getMaxWidth(), getResources().getDisplayMetrics().widthPixels);
        }
        setBackgroundColor(popupInfo.shadowBgColor);
        beforeShow();
        dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(popupInfo.dismissOnBackPressed);
        dialog.setOnCancelListener(d -> dismiss());
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        dialog.setContentView(this);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        showing = true;
        dialog.show();
        if (animator != null) {
            animator.initAnimator();
            animator.animateShow();
        }
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        // This runs at once here; the library runs doAfterShow only after the show animation's
        // duration.
        doAfterShow();
        onShow();
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        // The dialog closes and the dismiss hooks run straight away here, so the dismiss animation
        // is cut off; the library waits for the animation's duration before it finishes a dismiss.
        if (animator != null) animator.animateDismiss();
        if (dialog != null) dialog.dismiss();
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
        doAfterDismiss();
        onDismiss();
        if (popupInfo.isDestroyOnDismiss) {
            onDestroy();
            lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        }
    }

    public boolean isShow() {
        return showing;
    }
}
