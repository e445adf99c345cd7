package com.garrilix.common.event

/** The user reached a new level. */
class LevelUpEvent
