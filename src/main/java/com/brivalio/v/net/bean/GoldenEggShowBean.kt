package com.brivalio.v.net.bean

/** 1: a golden egg shows now. */
class GoldenEggShowBean(val is_show: Int = 0)
