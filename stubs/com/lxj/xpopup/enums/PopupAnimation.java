// Stand-in for XPopup 2.x (com.lxj.xpopup, not served here; the app calls some members under scrambled names): the built-in animations.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScaleAlphaFromCenter, TranslateFromBottom, NoAnimation
}
