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
 * extras (all Strings unless said) are the model's fields under the same names:
 * - "message": messageId, title, message, extra -> onMessage(CustomMessage)
 * - "notification_opened": msgId, notificationTitle, notificationContent, notificationExtras -> onNotifyMessageOpened
 * - "alias_result": alias, sequence (Int), errorCode (Int) -> onAliasOperatorResult(JPushMessage)
 * - "notification_settings_check": isOn (Boolean), source (Int) -> onNotificationSettingsCheck
 */
abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getStringExtra("type")) {
            "message" -> onMessage(context, CustomMessage(intent.getStringExtra("messageId"), intent.getStringExtra("title"),
                intent.getStringExtra("message"), intent.getStringExtra("extra")))
            "notification_opened" -> onNotifyMessageOpened(context, NotificationMessage(intent.getStringExtra("msgId"),
                intent.getStringExtra("notificationTitle"), intent.getStringExtra("notificationContent"),
                intent.getStringExtra("notificationExtras")))
            "alias_result" -> onAliasOperatorResult(context, JPushMessage(intent.getStringExtra("alias"),
                intent.getIntExtra("sequence", 0), intent.getIntExtra("errorCode", 0)))
            "notification_settings_check" -> onNotificationSettingsCheck(context, intent.getBooleanExtra("isOn", false),
                intent.getIntExtra("source", 0))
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
