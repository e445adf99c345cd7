// Stand-in for XPopup 2.x (com.lxj.xpopup, not served here; the app calls some members under scrambled names): content over the whole screen.
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class FullScreenPopupView extends BasePopupView {
    public FullScreenPopupView(Context context) {
        super(context);
    }
}
