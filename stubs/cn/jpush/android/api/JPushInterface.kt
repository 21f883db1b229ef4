// Stand-in for JPush's JPushInterface: no push server; alias calls answer through the app's receiver.
package cn.jpush.android.api

import android.content.Context
import android.content.Intent
import cn.jpush.android.service.JPushMessageReceiver

object JPushInterface {
    // 无推送服务器：这些开关不起作用
    fun setDebugMode(debug: Boolean) {}
    fun init(context: Context) {}
    fun setSmartPushEnable(context: Context, enable: Boolean) {}
    fun setGeofenceEnable(context: Context, enable: Boolean) {}
    fun setLinkMergeEnable(context: Context, enable: Boolean) {}

    fun setAlias(context: Context, sequence: Int, alias: String) = aliasResult(context, sequence, alias)
    fun deleteAlias(context: Context, sequence: Int) = aliasResult(context, sequence, null)

    /** Reports a successful alias operation as an "alias_result" broadcast (see [JPushMessageReceiver]). */
    private fun aliasResult(context: Context, sequence: Int, alias: String?) {
        context.sendBroadcast(Intent(JPushMessageReceiver.ACTION).addCategory(context.packageName).setPackage(context.packageName)
            .putExtra("type", "alias_result").putExtra("alias", alias).putExtra("sequence", sequence).putExtra("errorCode", 0))
    }
}
