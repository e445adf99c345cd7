package com.garrilix.common.bean

/** The backend's answer to a version check. */
class UpdateInfoBean(
    val has_update: Boolean = false,
    val version_name: String = "",
    val content: String = "",
    val download_url: String = ""
)
