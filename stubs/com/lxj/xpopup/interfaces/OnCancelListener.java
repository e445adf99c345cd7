// Stand-in for XPopup 2.x (com.lxj.xpopup, not served here; the app calls some members under scrambled names): a cancel button's action.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
