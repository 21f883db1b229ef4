// Stand-in for kongzue dialog v3's BottomMenu: a bottom sheet of the items and a cancel row, handing back the chosen text and index.
package com.kongzue.dialog.v3

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog

object BottomMenu {
    fun show(activity: AppCompatActivity, menuList: List<String>, onMenuItemClick: (String, Int) -> Unit) {
        val dialog = BottomSheetDialog(activity)
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        val menu = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        (menuList + "取消").forEachIndexed { index, text ->
            menu.addView(TextView(activity).apply {
                this.text = text
                textSize = 16f
                gravity = Gravity.CENTER
                setPadding(0, padding, 0, padding)
                setOnClickListener {
                    dialog.dismiss()
                    if (index < menuList.size) onMenuItemClick(text, index)
                }
            })
        }
        dialog.setContentView(menu)
        dialog.show()
    }
}
