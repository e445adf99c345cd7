package com.garrilix.statistics

/**
 * reporting_interval 单位为秒
 */
class ReportingConfig(val reporting_interval: Long = 180)
