// Stand-in for Matisse's entry point: starts the stand-in picker and reads the Uris it returns.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri

class Matisse private constructor(internal val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(this, mimeTypes)

    companion object {
        internal const val EXTRA_RESULT_SELECTION = "extra_result_selection"

        fun from(activity: Activity) = Matisse(activity)

        /** The chosen images' content Uris, in the order they were ticked. */
        fun obtainResult(data: Intent?): List<Uri> =
            data?.getParcelableArrayListExtra<Uri>(EXTRA_RESULT_SELECTION) ?: emptyList()
    }
}
