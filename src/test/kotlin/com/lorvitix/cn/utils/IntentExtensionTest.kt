package com.lorvitix.cn.utils

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import com.lorvitix.cn.utils.extension.HandleNotLoginType
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.putExtras
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** putExtras/get keep each kind of value through a parcel, as between two activities. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IntentExtensionTest {

    @Test
    fun extrasSurviveAParcel() {
        val photos = listOf(Uri.parse("content://media/external/images/media/7"), "https://host/a.png")
        val sent = Intent().putExtras(
            "id" to "7", "index" to 2, "lat" to 1.5, "isEdit" to true,
            "type" to HandleNotLoginType.JUMP_TO_LOGIN, "photos" to photos, "none" to null
        )
        val parcel = Parcel.obtain()
        sent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val got = Intent.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals("7", got.get<String>("id"))
        assertEquals(2, got.get<Int>("index"))
        assertEquals(1.5, got.get<Double>("lat"), 0.0)
        assertEquals(true, got.get<Boolean>("isEdit"))
        assertEquals(HandleNotLoginType.JUMP_TO_LOGIN, got.get<HandleNotLoginType>("type"))
        assertEquals(photos, got.get<List<Any>>("photos"))
        assertNull(got.get<String?>("none"))
        assertNull(got.get<String?>("absent"))
    }
}
