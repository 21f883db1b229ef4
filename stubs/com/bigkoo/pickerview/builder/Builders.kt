// Stand-in for Android-PickerView's TimePickerBuilder and OptionsPickerBuilder.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Date

/**
 * Unlike Android-PickerView's builders, neither builder here has setters, so no picker option can
 * be configured.
 */
class TimePickerBuilder(private val context: Context, private val onTimeSelect: (Date, View) -> Unit) {
    fun build() = TimePickerView(context, onTimeSelect)
}

class OptionsPickerBuilder(private val context: Context, private val onOptionsSelect: (Int, Int, Int, View) -> Unit) {
    fun <T> build() = OptionsPickerView<T>(context, onOptionsSelect)
}
