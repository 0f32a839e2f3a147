/*
 * Checks SdkMonitorManager through the static state it depends on. start() sets the flavor, the
 * default locale, the settings and the SdkCoreData config, clears MonitorService.received and then
 * calls initMonitor. record() sends one common log and reads back the single record delivered to
 * an expected collect URL. System properties, the locale, singletons and received all outlive each
 * test, so every test calls start() before it checks anything.
 */
package com.bytedance.ttgame.sdk.module.core.internal.monitor

import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import com.ss.android.common.applog.AppLog
import g.base.MonitorService
import g.base.SettingsManager
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SdkMonitorManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val config = SdkConfig("1128", "gp", 7)
    private val va = "https://gpm-mon-va.overseas.example/monitor/collect/"
    /**
     * Turns the monitor domain switch off, which the tests expect to select the alternate collect
     * hosts.
     */
    private val off = """{"monitor_domain_switch":false}"""

    // Sets the shared state that a test relies on, then starts monitoring.
    private fun start(flavor: String = "i18n", locale: Locale = Locale.US, settings: String = "{}",
                      did: String? = "d1", cfg: SdkConfig? = config, ext: Map<String, String>? = null) {
        System.setProperty("flavor", flavor)
        Locale.setDefault(locale)
        // SettingsManager is cached for the whole process, so this push replaces whatever settings
        // an earlier test left behind.
        SettingsManager.getInstance(app).update(JSONObject(settings))
        MonitorService.received.clear()
        // With a null cfg, SdkCoreData still gets an empty SdkConfig while initMonitor receives
        // null.
        SdkCoreData.getInstance().config = cfg ?: SdkConfig()
        SdkMonitorManager.initMonitor(app, did, cfg, ext)
    }

    private fun record(url: String = va): JSONObject {
        SdkMonitorManager.monitorCommonLog("log", null)
        // getValue throws when nothing reached url, and single() throws on zero or on several
        // records, so a wrong host or a duplicate delivery fails the test.
        return MonitorService.received.getValue(url).single()
    }

    @Test
    fun initMonitorBuildsHeader() {
        start(ext = mapOf("channel" to "ext"))
        val header = record().getJSONObject("header")
        mapOf("device_id" to "d1", "channel" to "ext", "host_aid" to "1128", "app_version" to "2.10.0-alpha28",
            "update_version_code" to 7, "git_sha" to "98b55b8985", "git_branch" to "HEAD", "sdkVersion" to "2.10.0-alpha28",
            "gm_patch_version" to GameSdkConfig.getGMPatchVersion()
        ).forEach { assertEquals(it.key, it.value, header[it.key]) }

        // Gives the package a versionCode of 33. The next config leaves updateVersionCode at its
        // default of 0, so this checks the expected fallback to the app's versionCode.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 33
        start(did = null, cfg = SdkConfig("1128", "gp"))
        val header2 = record().getJSONObject("header")
        assertFalse(header2.has("device_id"))
        assertEquals(33, header2["update_version_code"])
    }

    @Test
    fun recordsGoToFlavorRegionAndSwitchHost() {
        // The five checks cover US with the switch off, non-US with the switch on and then off,
        // and cn with the switch on and then off. The default settings {} are expected to behave
        // as switch on.
        start(settings = off); record("https://mon.intl-legacy.example/monitor/collect/")
        start(locale = Locale.GERMANY); record("https://gpm-mon-sg.overseas.example/monitor/collect/")
        start(locale = Locale.GERMANY, settings = off); record("https://mon.overseas.example/monitor/collect/")
        start("cn"); record("https://gpm-mon.domestic.example/monitor/collect/")
        start("cn", settings = off); record("https://mon.domestic.example/monitor/collect/")

        // A settings update after initMonitor changes the URLs only for the next initMonitor.
        start()
        SettingsManager.getInstance(app).update(JSONObject(off))
        record(va)
        MonitorService.received.clear()
        SdkMonitorManager.initMonitor(app, "d1", config, null)
        record("https://mon.intl-legacy.example/monitor/collect/")
    }

    @Test
    fun reportsArriveWithArgumentsCommonParamsAndSessionKey() {
        start()
        SdkMonitorManager.monitorStatusAndDuration("login", null, JSONObject().put("cost", 5), null)
        SdkMonitorManager.monitorCommonLog("crash", JSONObject().put("msg", "oom"))
        SdkMonitorManager.monitorEvent("pay", JSONObject().put("method", "card"), JSONObject().put("cost", 8), null)
        SdkMonitorManager.monitorApiError(3, 4, "u1", null, "t1", 500, null)
        SdkMonitorManager.monitorSLA(5, 6, "u2", null, "t2", 0, JSONObject())
        val records = MonitorService.received.getValue(va)
        // All five reports are expected in one list at the i18n US URL, in call order.
        assertEquals(listOf("status_and_duration", "crash", "event", "api_error", "sla"), records.map { it["log_type"] })
        assertEquals(0, records[0]["status"])
        assertEquals(5, records[0].getJSONObject("duration")["cost"])
        assertEquals("oom", records[1].getJSONObject("logExtr")["msg"])
        assertEquals("card", records[2].getJSONObject("category")["method"])
        assertEquals(8, records[2].getJSONObject("metric")["cost"])
        // Long arguments stay Long inside the JSONObject, hence 3L and 4L, while the Int status
        // compares as plain 500.
        assertEquals(listOf(3L, 4L, "u1", "t1", 500), listOf("duration", "sendTime", "sendUrl", "traceCode", "status").map { records[3][it] })
        assertEquals(listOf(5L, 6L, "u2", "t2", 0), listOf("sendDuration", "sendTime", "sendUrl", "traceCode", "status").map { records[4][it] })
        records.forEach {
            // The record must carry AppLog's per-process key, so initMonitor has to register a
            // session key provider that returns it.
            assertEquals(AppLog.getSessionKey(), it["session_id"])
            assertEquals(listOf("oversea", "1", "1128"), listOf("gm_region", "oversea", "host_appid").map { key -> it.getJSONObject("header")[key] })
        }

        // The empty host_appid expected below matches the empty appId of the SdkConfig that
        // start() stores when cfg is null.
        start("cn", cfg = null)
        val header = record("https://gpm-mon.domestic.example/monitor/collect/").getJSONObject("header")
        assertEquals("domestic", header["gm_region"])
        assertFalse(header.has("oversea"))
        assertEquals("", header["host_appid"])
    }

    @Test
    fun logTypeSwitchFollowsServedConfig() {
        start()
        // Set after start(), which works because the switch is read on each call. A true answer
        // also needs the config URLs that initMonitor registers for this id.
        MonitorService.servedSwitches = JSONObject().put("on", true).put("off", false)
        assertTrue(SdkMonitorManager.getLogTypeSwitch("on"))
        assertFalse(SdkMonitorManager.getLogTypeSwitch("off"))
        assertFalse(SdkMonitorManager.getLogTypeSwitch("absent"))
    }
}
