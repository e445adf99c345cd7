/*
 * An immutable holder pairing a title string with an index and a size.
 */
package com.brivalio.v.show.plays.dialog

data class TitleData3(val index: Int, val size: Int, val title: String)
