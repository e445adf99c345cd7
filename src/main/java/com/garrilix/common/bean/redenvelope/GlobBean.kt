/*
 * The outer class has no fields and only groups ListDTO, whose texts start null and whose
 * isSeeVideo starts false until set.
 */
package com.garrilix.common.bean.redenvelope

/** Red-coupon rewards as the backend describes them. */
class GlobBean {
    /** One reward: its texts and whether a video doubles it. */
    class ListDTO {
        var money_text: String? = null
        var duanhuan_title: String? = null
        var ad_buttom_text: String? = null
        var baodi_text: String? = null
        var isSeeVideo = false
    }
}
