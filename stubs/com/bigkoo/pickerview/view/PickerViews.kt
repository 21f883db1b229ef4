// Stand-in for Android-PickerView's TimePickerView (a date dialog) and OptionsPickerView (a list dialog over its items).
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.view.View
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class TimePickerView(private val context: Context, private val onTimeSelect: (Date, View) -> Unit) {
    /** Opens on today; the chosen day is handed back at midnight, local time. */
    fun show() {
        val today = Calendar.getInstance()
        DatePickerDialog(context, { view, year, month, day -> onTimeSelect(GregorianCalendar(year, month, day).time, view) },
            today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show()
    }
}

class OptionsPickerView<T>(private val context: Context, private val onOptionsSelect: (Int, Int, Int, View) -> Unit) {
    private var items: List<T> = emptyList()

    fun setPicker(optionsItems: List<T>) {
        items = optionsItems
    }

    /** Lists the items by toString(); a tap hands back its index as the first option (the other two are 0). */
    fun show() {
        AlertDialog.Builder(context).setItems(items.map { it.toString() }.toTypedArray()) { dialog, which ->
            onOptionsSelect(which, 0, 0, (dialog as AlertDialog).listView)
        }.show()
    }
}
