// Stand-in for XPopup 2.x (com.lxj.xpopup, not served here): the built-in animations.
package com.lxj.xpopup.enums;

/**
 * Only some of the library's animations are here.
 */
public enum PopupAnimation {
    ScaleAlphaFromCenter, TranslateFromBottom, NoAnimation
}
