package com.garrilix.common.event

/** The user's member status changed (1 member, 0 not). */
class MemberStatusEvent(val isMember: Int)
