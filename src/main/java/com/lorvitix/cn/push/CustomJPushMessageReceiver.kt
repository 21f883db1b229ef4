/*
 * Receives push callbacks from the JPush SDK, logs each one and passes it on to the base receiver.
 * When a logged-in user opens a notification, it parses the notification extras as JSON. It marks
 * the referenced message as read through BaseApp, then picks a screen from the "type" and
 * "subType" extras and starts it as a new task. Every exception during that handling is caught and
 * printed, so a notification with bad extras simply opens nothing.
 */
package com.lorvitix.cn.push

import android.content.Context
import android.content.Intent

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.blankj.utilcode.util.AppUtils
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.cn.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.cn.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.cn.ui.splash.SplashActivity
import com.lorvitix.cn.utils.extension.LOG_TAG
import com.lorvitix.cn.utils.log.XLog

import org.json.JSONObject

class CustomJPushMessageReceiver : JPushMessageReceiver() {
    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        XLog.d(LOG_TAG(), "[onMessage] $customMessage")
        super.onMessage(context, customMessage)
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        XLog.d(LOG_TAG(), "[onAliasOperatorResult] $jPushMessage")
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        XLog.d(LOG_TAG(), "[onNotifyMessageOpened] $message")
        super.onNotifyMessageOpened(context, message)

        try {
            // Extras are parsed only for a logged-in user; otherwise opening the notification gets
            // nothing beyond the base receiver's handling.
            if (UserInfo.isLogin()) {
                val extras = JSONObject(message?.notificationExtras)
                // This separate try block stops a missing or bad message id from blocking the
                // navigation below, since getString throws when the key is absent.
                try {
                    val userReceiveMessageId = extras.getString("userReceiveMessageId")

                    // The literal text "null" is rejected as well, because getString returns it
                    // for a JSON null value.
                    if (userReceiveMessageId != null && userReceiveMessageId != "null") {
                        (BaseApp.application as BaseApp).readMessageWithId(userReceiveMessageId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // extras[key] calls JSONObject.get, which throws for a missing key and lands in
                // the outer catch. Values match only when they are stored as strings, so a numeric
                // 1 reaches no branch.
                when (extras["type"]) {
                    "1" -> {
                        val subType = extras["subType"]
                        if (subType == "1" || subType == "2" || subType == "6") {
                            val intent = Intent(context, MyInventoryActivity::class.java)
                            // A receiver is not an activity, so Android requires
                            // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context?.startActivity(intent)
                        } else if (subType == "3") {
                            val intent = Intent(context, MyInventoryActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context?.startActivity(intent)
                        } else if (subType == "5") {
                            val intent = Intent(context, NewsDetailExcellentCommentActivity::class.java)
                            // For example, a correlationId of 42 becomes the string extra id "42".
                            intent.putExtra("id", extras["correlationId"].toString())
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context?.startActivity(intent)
                        } else {
                            // Any other subtype only brings the app up through SplashActivity when
                            // it is not in the foreground; if it already is, nothing is started.
                            if (!AppUtils.isAppForeground()) {
                                val intent = Intent(context, SplashActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context?.startActivity(intent)
                            }
                        }
                    }
                    "2" -> {
                        val intent = Intent(context, CommentDetailActivity::class.java)
                        intent.putExtra("commentId", extras["correlationId"].toString())
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context?.startActivity(intent)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNotificationSettingsCheck(context: Context?, isOn: Boolean, source: Int) {
        XLog.d(LOG_TAG(), "[onNotificationSettingsCheck] isOn:$isOn,source:$source")
        super.onNotificationSettingsCheck(context, isOn, source)
    }
}
