// Stand-in for the host app's analytics SDK: only the session key that the monitor asks for.
package com.ss.android.common.applog

import java.util.UUID

object AppLog {

    private val sessionKey = UUID.randomUUID().toString()

    /** One random session key per process. */
    fun getSessionKey() = sessionKey
}
