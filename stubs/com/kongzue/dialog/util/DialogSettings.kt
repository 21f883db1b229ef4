// Stand-in for kongzue dialog v3's DialogSettings: keeps the chosen dialog style.
package com.kongzue.dialog.util

object DialogSettings {
    enum class STYLE { STYLE_IOS }

    var style = STYLE.STYLE_IOS
}
