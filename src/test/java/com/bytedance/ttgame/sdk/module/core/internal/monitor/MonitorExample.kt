/*
 * Drives the monitor once from start to finish under Robolectric. It stores the host config in
 * SdkCoreData, sets the served log-type switches, calls initMonitor, sends one report of each
 * kind, and then prints every record that MonitorService.received holds for each URL. It asserts
 * nothing, so it fails only when a call throws.
 */
package com.bytedance.ttgame.sdk.module.core.internal.monitor

import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import g.base.MonitorService
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The host app's part: starts monitoring, reports once of each kind and prints what arrived. */
@RunWith(RobolectricTestRunner::class)
class MonitorExample {

    @Test
    fun run() {
        val config = SdkConfig("1128", "google_play", 20100)
        SdkCoreData.getInstance().config = config
        // getLogTypeSwitch reads servedSwitches on every call with optBoolean, so only login
        // answers true and any other type gives false.
        MonitorService.servedSwitches = JSONObject().put("login", true)
        // The tests expect the extra map's entries, here game_id, to be copied into every report
        // header.
        SdkMonitorManager.initMonitor(RuntimeEnvironment.getApplication(), "70123", config, mapOf("game_id" to "42"))
        val extra = JSONObject().put("cost", 120)
        SdkMonitorManager.monitorStatusAndDuration("login", 1, extra, null)
        SdkMonitorManager.monitorCommonLog("crash", extra)
        SdkMonitorManager.monitorEvent("pay", extra, extra, null)
        SdkMonitorManager.monitorApiError(300, 1760000000000, "https://api.example/login", null, "t1", 500, null)
        SdkMonitorManager.monitorSLA(90, 1760000000000, "https://api.example/pay", null, "t2", 0, extra)
        MonitorService.received.forEach { (url, records) -> records.forEach { println("$url $it") } }
        println("login switch: ${SdkMonitorManager.getLogTypeSwitch("login")}")
    }
}
