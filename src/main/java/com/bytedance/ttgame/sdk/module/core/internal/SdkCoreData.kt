/*
 * Keeps one process-wide SdkCoreData whose config anyone holding the instance may replace, so a
 * value set by one caller or test stays until it is overwritten.
 */
package com.bytedance.ttgame.sdk.module.core.internal

import com.bytedance.ttgame.core.SdkConfig

class SdkCoreData private constructor() {

    /** The host's config, an empty one until the host sets it. */
    var config = SdkConfig()

    companion object {
        private val instance = SdkCoreData()

        fun getInstance() = instance
    }
}
