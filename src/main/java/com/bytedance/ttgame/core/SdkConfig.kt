package com.bytedance.ttgame.core

/** The config that the host app gives the SDK; updateVersionCode is 0 when the host sets none. */
data class SdkConfig(
    val appId: String = "",
    val channel: String = "",
    val updateVersionCode: Int = 0
)
