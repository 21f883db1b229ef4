// Stand-in for JPush's JPushMessageReceiver: turns a broadcast Intent into the callback its "type" extra names.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage

/**
 * Intent: action [ACTION], category the app's package; extra "type" picks the callback, and the other
 * extras are the model's fields under the same names:
 * - "notification_opened": notificationExtras (a String) -> onNotifyMessageOpened
 * - "alias_result": alias (a String), sequence (Int), errorCode (Int) -> onAliasOperatorResult(JPushMessage)
 * Custom messages and the notification settings check have no sender here; their callbacks are never called.
 */
abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getStringExtra("type")) {
            "notification_opened" -> onNotifyMessageOpened(context, NotificationMessage(intent.getStringExtra("notificationExtras")))
            "alias_result" -> onAliasOperatorResult(context, JPushMessage(intent.getStringExtra("alias"),
                intent.getIntExtra("sequence", 0), intent.getIntExtra("errorCode", 0)))
        }
    }

    open fun onMessage(context: Context?, customMessage: CustomMessage?) {}
    open fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {}
    open fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {}
    open fun onNotificationSettingsCheck(context: Context?, isOn: Boolean, source: Int) {}

    companion object {
        const val ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE"
    }
}
