package com.garrilix.common.bean.tx

/** The WeChat account bound to the user. */
class WechatBean(val openId: String, val nickname: String, val headImgUrl: String)
