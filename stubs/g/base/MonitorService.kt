// Stand-in for the monitor SDK and its servers: servedSwitches is the settings server's config,
// received the collect server's records by report URL.
package g.base

import android.content.Context
import org.json.JSONObject

class MonitorService private constructor(private val id: String) {

    private var header = JSONObject()

    private var sessionKeyProvider: MonitorCallbacks.SessionKeyProvider? = null

    private var commonParamsProvider: MonitorCallbacks.CommonParamsProvider? = null

    fun monitorStatusAndDuration(serviceName: String?, status: Int, duration: JSONObject?, logExtr: JSONObject?) =
        report("status_and_duration", "serviceName" to serviceName, "status" to status, "duration" to duration, "logExtr" to logExtr)

    fun monitorCommonLog(logType: String?, logExtr: JSONObject?) = report(logType, "logExtr" to logExtr)

    fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, logExtr: JSONObject?) =
        report("event", "serviceName" to serviceName, "category" to category, "metric" to metric, "logExtr" to logExtr)

    fun monitorApiError(duration: Long, sendTime: Long, sendUrl: String?, sendIp: String?, traceCode: String?, status: Int, extJson: JSONObject?) =
        report("api_error", "duration" to duration, "sendTime" to sendTime, "sendUrl" to sendUrl, "sendIp" to sendIp, "traceCode" to traceCode, "status" to status, "extJson" to extJson)

    fun monitorSLA(sendDuration: Long, sendTime: Long, sendUrl: String?, sendIp: String?, traceCode: String?, status: Int, extJson: JSONObject?) =
        report("sla", "sendDuration" to sendDuration, "sendTime" to sendTime, "sendUrl" to sendUrl, "sendIp" to sendIp, "traceCode" to traceCode, "status" to status, "extJson" to extJson)

    fun getLogTypeSwitch(logType: String) = !configUrls[id].isNullOrEmpty() && servedSwitches.optBoolean(logType)

    private fun report(logType: String?, vararg args: Pair<String, Any?>) {
        val record = JSONObject().put("log_type", logType)
        args.forEach { record.put(it.first, it.second) }
        val fullHeader = JSONObject(header.toString())
        commonParamsProvider?.getCommonParams()?.forEach { fullHeader.put(it.key, it.value) }
        record.put("header", fullHeader).put("session_id", sessionKeyProvider?.getSessionKey())
        reportUrls[id].orEmpty().forEach { received.getOrPut(it) { mutableListOf() }.add(record) }
    }

    companion object {
        private val configUrls = mutableMapOf<String, List<String>>()

        private val reportUrls = mutableMapOf<String, List<String>>()

        private val instances = mutableMapOf<String, MonitorService>()

        var servedSwitches = JSONObject()

        val received = mutableMapOf<String, MutableList<JSONObject>>()

        fun setConfigUrls(id: String, urls: List<String>) = configUrls.put(id, urls)

        fun setReportUrls(id: String, urls: List<String>) = reportUrls.put(id, urls)

        fun getInstance(id: String) = instances.getOrPut(id) { MonitorService(id) }

        fun <P> init(context: Context, id: String, header: JSONObject, provider: P)
            where P : MonitorCallbacks.SessionKeyProvider, P : MonitorCallbacks.CommonParamsProvider {
            getInstance(id).apply {
                this.header = header
                sessionKeyProvider = provider
                commonParamsProvider = provider
            }
        }
    }
}
