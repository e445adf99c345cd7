/*
 * Holds the nine-grid lottery's cells, its state and a draw's result, all mutable with defaults,
 * so missing keys leave empty strings, 0, false or null.
 */
package com.garrilix.common.bean

/** A cell of the nine-grid lottery: its prize ([type] 1 cash, 2 exp); [selected] while the draw's light is on it. */
class LotteryData {
    var name: String = ""
    var type: Int = 0
    @Transient
    var selected: Boolean = false
}

/** The lottery: its prizes, the draws that come with a reward ad ([jlspNum]) and the draws left today. */
class LotteryInfo {
    var jlspNum: String? = null
    var remainNum: Int = 0
    var dataList: List<LotteryData>? = null
}

/** A draw: the prize's cell [index], the draws left, an exp prize's text or a cash prize's withdraw ([tixian]). */
class LotteryResult {
    var index: Int = 0
    /**
     * Nullable here, unlike LotteryInfo.remainNum: null means the draw sent no count.
     */
    var remainNum: Int? = null
    var result_exp: String? = null
    var tixian: Tixian? = null

    /** The cash prize's withdraw: the account to pay to and the checks it asks for first. */
    class Tixian {
        var money: String = ""
        var withdrawId: String = ""
        var type: Int = 0
        var bindWx: Boolean? = null
        var bindZfb: Boolean? = null
        var isVerifyCaptcha: Boolean = false
        var captchaId: String = ""
        var verifyMode: String = ""
        var isVerifyPhone: Boolean = false
    }
}
