/*
 * Keeps one shared stack of Activity instances, pushed by addActivity, and uses it to launch,
 * finish or recreate them. The singleton is created lazily and reads the companion's stack, which
 * stays null until the first addActivity call, so removeActivity, finishAllActivity,
 * recreateAllOtherActivity and finishAllExcept throw if called before that. The last added
 * activity is the top, used as launch context and by the no-argument finishActivity.
 */
package com.lorvitix.cn.base

import android.app.Activity
import android.content.Intent
import java.util.Stack

class ActivityManagerUtil private constructor() {

    companion object {
        private var instance: ActivityManagerUtil? = null
        private var activityStack: Stack<Activity>? = null

        /**
         * Created on first access with no synchronization.
         */
        val appManager: ActivityManagerUtil
            get() {
                if (instance == null) {
                    instance = ActivityManagerUtil()
                }
                return instance!!
            }
    }

    val stack: Stack<Activity>?
        get() = activityStack


    /**
     * 添加Activity到堆栈
     */
    fun addActivity(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    /**
     * 启动Activity
     */
    inline fun <reified T> startActivity() {
        val stack = stack
        if (stack != null) {
            // lastElement throws NoSuchElementException when the stack exists but is empty.
            val activity = stack.lastElement()
            activity?.startActivity(Intent(stack.lastElement(), T::class.java))
        }
    }

    /**
     * 移除Activity
     */
    fun removeActivity(activity: Activity?) {
        if (activity != null) {
            activityStack!!.remove(activity)
        }
    }

    /**
     * 结束Activity
     */
    fun finishActivity() {
        if (activityStack != null) {
            // The loop body runs at most once: it finishes and removes the top activity, not the
            // loop element, then breaks; an empty stack skips it.
            for (activity in activityStack!!) {
                val topActivity = activityStack!!.lastElement()
                topActivity?.finish()
                activityStack!!.remove(topActivity)
                break
            }
        }
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: Class<*>) {
        if (activityStack != null) {
            // Removing through the iterator avoids ConcurrentModificationException; the class
            // match is exact, so subclasses are kept.
            val iterator = activityStack!!.iterator()
            while (iterator.hasNext()) {
                val activity = iterator.next()
                if (activity != null && activity.javaClass == cls) {
                    activity.finish()
                    iterator.remove()
                }
            }
        }

    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        for (i in activityStack!!.indices) {
            if (activityStack!![i] != null) {
                activityStack!![i].finish()
            }
        }
        // The stack is left empty, not null.
        activityStack!!.clear()
    }

    /**
     * 重新创建除指定Activity外的所有Activity
     */
    fun recreateAllOtherActivity(activity: Activity) {
        for (i in activityStack!!.indices) {
            if (activityStack!![i] != null) {
                // Identity comparison, so only that exact instance is skipped.
                if (activityStack!![i] !== activity) {
                    activityStack!![i].recreate()
                }
            }
        }
    }

    /**
     * 退出所有除了指定Activity类名的其他Activity
     */
    fun finishAllExcept(vararg cls: Class<*>) {
        // Matches are collected first so removals don't shift the indexed walk; for stack [A, B,
        // C] with cls = B, A and C are finished and [B] remains.
        val newActivities = ArrayList<Activity>()
        run {
            var i = 0
            val len = activityStack!!.size
            while (i < len) {
                var isContinue = false
                for (clz in cls) {
                    if (activityStack!![i].javaClass == clz) {
                        isContinue = true
                        break
                    }
                }
                if (isContinue) {
                    i++
                    continue
                }
                newActivities.add(activityStack!![i])
                i++
            }
        }
        for (activity in newActivities) {
            activityStack!!.remove(activity)
            activity.finish()
        }
        newActivities.clear()
    }
}
