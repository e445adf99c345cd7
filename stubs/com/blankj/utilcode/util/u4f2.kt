// Stand-in for AndroidUtilCode's JSON helper under its scrambled name: hands on to Gson.
package com.blankj.utilcode.util

import com.google.gson.Gson

object u4f2 {
    private val gson = Gson()

    /** toJson */
    fun అ(obj: Any?): String = gson.toJson(obj)
}
