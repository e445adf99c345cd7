// Stand-in for XPopup 2.x (com.lxj.xpopup, not served here): a confirm button's action.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
