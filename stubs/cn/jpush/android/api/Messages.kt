// Stand-in for JPush's CustomMessage, JPushMessage and NotificationMessage: what the receiver hands to its callbacks.
package cn.jpush.android.api

/** A custom (in-app) message; the stand-in push never delivers one. */
class CustomMessage

/** The outcome of an alias operation; errorCode 0 means success. */
data class JPushMessage(val alias: String?, val sequence: Int, val errorCode: Int)

/** A notification; [notificationExtras] is a JSON object as text. */
data class NotificationMessage(val notificationExtras: String?)
