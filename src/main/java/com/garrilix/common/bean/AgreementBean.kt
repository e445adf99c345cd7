package com.garrilix.common.bean

/** The user agreement shown on first run, read from R.string.user_agreement (JSON). */
class AgreementBean(
    val title: String = "",
    val content: String = "",
    val agreeText: String = "",
    val disagreeText: String = ""
)
