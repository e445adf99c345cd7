/*
 * Withdraw-page data as Kotlin data classes: Result holds both balances, today's limits and both
 * amount lists, with equality and copy based on their constructor fields.
 */
package com.garrilix.common.model.videoshow

/** The withdraw pages' data: 红包 (the account balance) and 金元宝 (gold ingots). */
class RedPaperModel {
    data class Result(
        val lList: LList,
        val isVerifyCaptcha: Boolean,
        /** 红包: the balance in yuan, its worth in coins, the rule page. */
        val goldToYuan: String,
        val userGoldNum: Long,
        val glGuiZeUrl: String,
        /** 金元宝: the ingots, their worth in yuan, the rule page. */
        val userYbNum: String,
        val ybToYuan: String,
        val ybGuiZeUrl: String,
        /** Withdraws left today: 红包, 金元宝. */
        val payNum1: Int,
        val payNum2: Int,
        val tiXianTaDayNum: Int,
        /** The random withdraw is offered / unlocked today. */
        val sjtxSwitch: Boolean,
        val sjtxToday: Boolean,
        /** The big-amount verification notice (HTML). */
        val yzsm: String?,
    ) {
        data class LList(val userGoldList: List<UserGold>, val userYbList: List<UserYb>) {
            /**
             * money is a Double, and isVerifyPhone is an Int flag rather than a Boolean, unlike
             * isBig.
             */
            data class UserGold(
                val withdrawId: String, val type: String, val money: Double, val showMoney: Boolean, val explText: String,
                val isVerifyPhone: Int, val captchaId: String, val verifyMode: String, val dayVideo: Int, val needVideo: Int,
                val isBig: Boolean,
            ) {
                /**
                 * Declared in the body, so the selection is left out of equals, hashCode and copy,
                 * and a copied item starts unselected.
                 */
                var select = false
            }

            data class UserYb(
                val id: Int, val money: Double, val captchaId: String, val verifyMode: String, val isVerifyPhone: Int,
                val isBig: Boolean,
            ) {
                /**
                 * Same as UserGold.select: it is left out of equals and copy.
                 */
                var select = false
            }
        }
    }
}
