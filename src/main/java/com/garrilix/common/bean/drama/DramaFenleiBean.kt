/*
 * A null fenlei_list means no categories, and each name defaults to empty.
 */
package com.garrilix.common.bean.drama

/** The drama categories (tabs of the drama tab). */
class DramaFenleiBean(val fenlei_list: List<Fenlei>? = null) {
    class Fenlei(val name: String = "")
}
