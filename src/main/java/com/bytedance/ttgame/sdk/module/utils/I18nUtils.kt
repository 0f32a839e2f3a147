/*
 * Reads the region from the JVM default locale at each call, so Locale.setDefault changes the
 * answer at once.
 */
package com.bytedance.ttgame.sdk.module.utils

import java.util.Locale

object I18nUtils {

    /** true when the device's default locale is in the US. */
    fun isAmerica() = Locale.getDefault().country == "US"
}
