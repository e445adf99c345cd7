// Stand-in for XPopup 2.x (com.lxj.xpopup, not served here): the options a Builder collects.
package com.lxj.xpopup.core;

public class PopupInfo {
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean isDestroyOnDismiss = false;
    public int shadowBgColor = 0x7F000000;
    /** 0 means no limit. */
    public int maxWidth, maxHeight;
}
