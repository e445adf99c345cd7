/*
 * Row types for the red-envelope group. Every row shares HongBaoBean's mutable fields and the
 * subclasses add nothing, so only a row's class or its type value tells them apart.
 * HongBaoBeanList holds the whole group.
 */
package com.garrilix.common.bean.redenvelope

/**
 * A row of the red-envelope group: type 1 an envelope (hb_status 1 openable, 2 opened, 3 expired), 2 a member's
 * message, 3 the user's own message, 4 an ad row.
 */
open class HongBaoBean {
    var type = 0
    var name: String? = null
    var touxiang: String? = null
    var msg: String? = null
    var hongbao_id: String? = null
    var hb_status = 0
    var isShowFinger = false
}

/**
 * Adds no fields to HongBaoBean.
 */
class HongBaoMessage1Bean : HongBaoBean()

class HongBaoMessage2Bean : HongBaoBean()

class HongBaoMessageADBean : HongBaoBean()

/** A message the group sends while the screen is open. */
class HongBaoRandomBean : HongBaoBean()

/** The group: its city, member count, picture, seconds between random messages and its messages. */
class HongBaoBeanList {
    var city: String? = null
    var people_num = 0
    var pic: String? = null
    var ad_msg_rate = 0
    var list: List<HongBaoBean>? = null
}
