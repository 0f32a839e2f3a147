/*
 * Picks the build flavor from a system property, so any value but exactly cn, such as a typo,
 * counts as i18n.
 */
package com.bytedance.ttgame.framework.module.util

/** The build flavor, from the system property "flavor": "cn" or "i18n" (unset means i18n). */
fun isCnFlavor() = System.getProperty("flavor") == "cn"

fun isI18nFlavor() = !isCnFlavor()
