// Stand-in for JPush's CustomMessage, JPushMessage and NotificationMessage: what the receiver hands to its callbacks.
package cn.jpush.android.api

/** A custom (in-app) message; [extra] is a JSON object as text. */
data class CustomMessage(val messageId: String?, val title: String?, val message: String?, val extra: String?)

/** The outcome of an alias operation; errorCode 0 means success. */
data class JPushMessage(val alias: String?, val sequence: Int, val errorCode: Int)

/** A notification; [notificationExtras] is a JSON object as text. */
data class NotificationMessage(val msgId: String?, val notificationTitle: String?, val notificationContent: String?,
                               val notificationExtras: String?)
