/*
 * Routes the SDK's monitoring traffic through one MonitorService instance, keyed by a fixed
 * service id. initMonitor builds the device and build parameters, reads the domain switch from
 * SettingsManager, registers settings and collect URLs for the flavor and region, then initializes
 * the service with a provider for the session key and common params. The reporting methods then
 * look up the same instance by id and forward their arguments after the isMonitorEnabled guard.
 * The domain flag is shared state: the URL getters read it when called, and a settings listener
 * rewrites it.
 */
package com.bytedance.ttgame.sdk.module.core.internal.monitor

import android.content.Context
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.framework.module.util.isCnFlavor
import com.bytedance.ttgame.framework.module.util.isI18nFlavor
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import com.bytedance.ttgame.sdk.module.utils.I18nUtils
import com.ss.android.common.applog.AppLog
import g.base.AppInfoUtils
import g.base.MonitorCallbacks
import g.base.MonitorService
import g.base.SettingsManager
import org.json.JSONObject

object SdkMonitorManager {

    /**
     * Every MonitorService call in this object uses this id, so the reporting methods reach the
     * instance that initMonitor set up.
     */
    private const val monitorServiceId = "2292"

    /**
     * 监控数据上报后台地址前缀(国际),支持动态开关，默认上报到新域名。
     */
    private fun getVaDomain() =
        if (mUseGPMDomain) "https://gpm-mon-va.overseas.example" else "https://mon.intl-legacy.example"

    /**
     * 监控数据上报后台地址前缀(国际),支持动态开关，默认上报到新域名。
     */
    private fun getSgDomain() =
        if (mUseGPMDomain) "https://gpm-mon-sg.overseas.example" else "https://mon.overseas.example"

    /**
     * 监控服务中台的配置，如收集间隔、关闭某些项监控等，下发URL地址前缀(国际)
     */
    private fun getSettingsUrl() =
        if (I18nUtils.isAmerica()) "${getVaDomain()}/monitor/appmonitor/v2/settings" else "${getSgDomain()}/monitor/appmonitor/v2/settings"

    /**
     * 监控数据上报后台地址前缀(国际)
     */
    private fun getCollectUrl() = if (I18nUtils.isAmerica()) "${getVaDomain()}/monitor/collect/" else "${getSgDomain()}/monitor/collect/"

    /**
     * 监控服务中台的配置，如收集间隔、关闭某些项监控等，下发URL地址前缀(国内)
     */
    private fun getSettingsUrlCn() =
        if (mUseGPMDomain) "https://gpm-mon.domestic.example/monitor/appmonitor/v2/settings" else "https://mon.domestic.example/monitor/appmonitor/v2/settings"

    /**
     * 监控数据上报后台地址前缀(国内)
     */
    private fun getCollectUrlCn() =
        if (mUseGPMDomain) "https://gpm-mon.domestic.example/monitor/collect/" else "https://mon.domestic.example/monitor/collect/"

    /**
     * 监控switch key
     */
    private val monitorDomainSwitchKey = "monitor_domain_switch"

    /**
     * 默认根据switch使用新域名，但是如果SettingManager初始化时switch返回为false，则使用老域名
     */
    private var mUseGPMDomain = true

    /**
     * init monitor
     * @param context context
     * @param did device id
     * @param config sdk config
     */
    fun initMonitor(
        context: Context,
        did: String?,
        config: SdkConfig?,
        ext: Map<String, String>?
    ) {
        if (isMonitorEnabled().not()) return
        val params = JSONObject()
        params.put("device_id", did)
        params.put("channel", config?.channel)
        params.put("host_aid", config?.appId)
        params.put("app_version", if (isCnFlavor()) "2.10.0-alpha28" else "2.10.0-alpha28")
        // A configured updateVersionCode of 0 counts as unset. With 0, the app's own version code
        // from the context is sent, while a value such as 7 is sent as 7.
        params.put(
            "update_version_code",
            if (SdkCoreData.getInstance().config.updateVersionCode == 0) {
                AppInfoUtils.getVersionCode(context)
            } else {
                SdkCoreData.getInstance().config.updateVersionCode
            }
        )
        params.put("git_sha", "98b55b8985")
        params.put("git_branch", "HEAD")
        params.put("sdkVersion", "2.10.0-alpha28")
        params.put("gm_patch_version", GameSdkConfig.getGMPatchVersion())

        // Extra entries are written after the fixed keys, and JSONObject.put replaces an existing
        // key. So an ext entry named channel overrides the config channel. A null map adds
        // nothing.
        ext?.forEach {
            params.put(it.key, it.value)
        }

        // 初始化完成后，通过server端配置获取真实值
        val settingsManager = SettingsManager.getInstance(context).load()
        // 读取switch开关，并监听其变化
        mUseGPMDomain = settingsManager.getSettings().optBoolean(monitorDomainSwitchKey, true)
        // The flag falls back to true when the key is missing, both in the read above and in this
        // listener. The listener only changes the flag. The URLs below are built once, from the
        // value read just above, so a later switch affects only later calls of the URL getters.
        settingsManager.addSettingsListener { mUseGPMDomain = it.optBoolean(monitorDomainSwitchKey, true) }
        // The i18n flavor uses the overseas hosts, where getSettingsUrl and getCollectUrl further
        // split on I18nUtils.isAmerica. Otherwise the domestic hosts are used. In each case the
        // flag picks the new or old domain, giving four overseas host choices and two domestic
        // ones.
        if (isI18nFlavor()) {
            MonitorService.setConfigUrls(monitorServiceId, mutableListOf(getSettingsUrl()))
            MonitorService.setReportUrls(monitorServiceId, mutableListOf(getCollectUrl()))
        } else {
            MonitorService.setConfigUrls(monitorServiceId, mutableListOf(getSettingsUrlCn()))
            MonitorService.setReportUrls(monitorServiceId, mutableListOf(getCollectUrlCn()))
        }

        // Init runs only when the application context is non-null. The application context, not
        // the caller's context, goes to both MonitorService.init and the provider, and the same
        // params object is handed to both.
        context.applicationContext?.apply {
            MonitorService.init(this, monitorServiceId, params, MonitorParamsProvider(this, params, config))
        }
    }

    /**
     * 上报通用监控数据
     */
    fun monitorStatusAndDuration(
        serviceName: String?,
        status: Int?,
        duration: JSONObject?,
        logExtr: JSONObject?
    ) {
        if (isMonitorEnabled().not()) return
        // A null status is reported as 0. The other arguments pass through as given, nulls
        // included.
        MonitorService.getInstance(monitorServiceId).monitorStatusAndDuration(serviceName, status ?: 0, duration, logExtr)
    }

    /**
     * 上报通用日志数据
     */
    fun monitorCommonLog(logType: String?, logExtr: JSONObject?) {
        if (isMonitorEnabled().not()) return
        MonitorService.getInstance(monitorServiceId).monitorCommonLog(logType, logExtr)
    }

    /**
     * 上报通用log监控数据
     */
    fun monitorEvent(
        serviceName: String?,
        category: JSONObject?,
        metric: JSONObject?,
        logExtr: JSONObject?
    ) {
        if (isMonitorEnabled().not()) return
        MonitorService.getInstance(monitorServiceId).monitorEvent(serviceName, category, metric, logExtr)
    }

    /**
     * 根据日志类型获取是否支持该类日志上报
     */
    fun getLogTypeSwitch(logType: String): Boolean {
        // Unlike the other public methods, this query skips the isMonitorEnabled guard and asks
        // the service directly.
        return MonitorService.getInstance(monitorServiceId).getLogTypeSwitch(logType)
    }

    /**
     * 上报接口请求监控
     */
    fun monitorApiError(
        duration: Long,
        sendTime: Long,
        sendUrl: String?,
        sendIp: String?,
        traceCode: String?,
        status: Int,
        extJson: JSONObject?
    ) {
        if (isMonitorEnabled().not()) return
        MonitorService.getInstance(monitorServiceId).monitorApiError(duration, sendTime, sendUrl, sendIp, traceCode, status, extJson)
    }

    /**
     * 上报SLA率
     * @param sendDuration 耗时
     * @param sendTime 发送时间
     * @param sendUrl 发送的url
     * @param sendIp 发送的ip
     * @param traceCode trace code
     * @param status 错误码
     * @param extJson 扩展字段
     */
    fun monitorSLA(
        sendDuration: Long,
        sendTime: Long,
        sendUrl: String?,
        sendIp: String?,
        traceCode: String?,
        status: Int,
        extJson: JSONObject
    ) {
        if (isMonitorEnabled().not()) return
        MonitorService.getInstance(monitorServiceId).monitorSLA(sendDuration, sendTime, sendUrl, sendIp, traceCode, status, extJson)
    }


    /**
     * Every reporting method except getLogTypeSwitch checks this gate first. As written it returns
     * true, so the guards never return early.
     */
    private fun isMonitorEnabled(): Boolean {
        return true
    }

    /**
     * Supplies the session key and per-report common params to MonitorService through the two
     * callback interfaces. initMonitor creates one instance during init.
     */
    class MonitorParamsProvider(
        private val context: Context,
        private val params: JSONObject,
        private val config: SdkConfig?
    ) : MonitorCallbacks.SessionKeyProvider, MonitorCallbacks.CommonParamsProvider {
        override fun getSessionKey(): String {
            // The session key is read from AppLog on each call and is not cached here.
            return AppLog.getSessionKey()
        }

        /**
         * A new map is built on each call. With the i18n flavor it holds gm_region "oversea",
         * gm_version, host_appid and oversea "1". Otherwise gm_region is "domestic" and there is
         * no oversea key. host_appid is an empty string when config or its appId is null.
         */
        override fun getCommonParams(): Map<String, String> {
            val map = mutableMapOf<String, String>()
            map.put("gm_region", if (isI18nFlavor()) "oversea" else "domestic")
            map.put("gm_version", if (isI18nFlavor()) "2.10.0-alpha28" else "2.10.0-alpha28")
            map.put("host_appid", config?.appId ?: "")
            if (isI18nFlavor()) {
                map.put("oversea","1")
            }
            return map
        }
    }
}
