package com.garrilix.common.bean

/** The backend's RTA answer: whether this user is a target of the RTA campaign. */
class RtaIsTargetBean(val is_target: Boolean = false)
