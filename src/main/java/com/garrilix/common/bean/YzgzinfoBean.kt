/*
 * All fields are nullable: check yzgz_info and its captcha_id before asking for a captcha, and
 * check the hint before showing it.
 */
package com.garrilix.common.bean

/** The captcha an episode unlock asks for (none when [yzgz_info] or its captcha_id is missing) and the reward hint (HTML). */
class YzgzinfoBean(val yzgz_info: Info? = null, val maximum_reward: String? = null) {
    class Info(val id: String? = null, val captcha_id: String? = null, val captcha_type: Int? = null)
}
