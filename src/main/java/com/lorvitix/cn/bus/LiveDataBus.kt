/*
 * Wraps LiveEventBus so screens exchange events by string key: initLiveDataBus sets the global bus
 * options, observe registers a typed listener bound to a lifecycle owner, and postBus sends a
 * value either now or after a delay.
 */
package com.lorvitix.cn.bus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

object LiveDataBus {

    fun initLiveDataBus() {
        with(LiveEventBus.config()) {
            lifecycleObserverAlwaysActive(true)
            autoClear(true)
            enableLogger(true)
        }
    }

    inline fun <reified T> observe(owner: LifecycleOwner, key: String, crossinline block: (T) -> Unit) {

        LiveEventBus.get(key, T::class.java).observe(owner, Observer {
            block(it)
        })
    }

    fun postBus(key: String, value: Any? = null, delay: Long = 0) {
        with(LiveEventBus.get<Any>(key)) {
            if (delay == 0L) {
                // A null value is replaced by the key string itself, so postBus(LOG_OUT) delivers
                // "LOG_OUT" to observers of that key.
                post(value ?: key)
            } else {
                postDelay(value ?: key, delay)
            }
        }
    }
}
