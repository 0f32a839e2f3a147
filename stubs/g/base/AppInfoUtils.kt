// Stand-in for the base SDK's app info helper: the host app's versionCode from its PackageManager.
package g.base

import android.content.Context

object AppInfoUtils {

    fun getVersionCode(context: Context) =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()
}
