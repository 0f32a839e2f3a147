/*
 * Supplies a fixed patch version string, which the monitor tests expect as gm_patch_version in the
 * header.
 */
package com.bytedance.ttgame.sdk.module.core.internal

object GameSdkConfig {

    /** The GM patch version that this SDK build carries. */
    fun getGMPatchVersion() = "2.10.0-alpha28.0"
}
