// Stand-in for XPopup 2.x (com.lxj.xpopup, not served here): content over the whole screen.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;

public class FullScreenPopupView extends BasePopupView {
    public FullScreenPopupView(Context context) {
        super(context);
    }

    /** The popup's own layout (getImplLayoutId), once created. */
    public View getContentView() {
        return getPopupImplView();
    }
}
