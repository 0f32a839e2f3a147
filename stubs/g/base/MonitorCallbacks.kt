// Stand-in for the monitor SDK's callbacks, through which the host supplies session key and common params.
package g.base

interface MonitorCallbacks {

    interface SessionKeyProvider {
        fun getSessionKey(): String
    }

    interface CommonParamsProvider {
        fun getCommonParams(): Map<String, String>
    }
}
