package com.brivalio.v.show.ninelottery

/** The lottery closed after a binding it asked for: what it shows may have changed. */
class RefreshEvent

/** The lottery (opened by itself, source type 1) was closed; [beforeAd]: before any ad of it was shown. */
class CloseEvent(val beforeAd: Boolean)
