/*
 * Resource and density helpers that all resolve against the application context from BaseApp, so
 * callers need no local Context. Colour and drawable lookups go through SkinCompatResources, so
 * the active skin applies.
 */
package com.lorvitix.cn.utils.extension

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.lorvitix.cn.BaseApp
import skin.support.content.res.SkinCompatResources

/**
 * 拓展方法
 */

fun getDensity():Float{
    // Density is pixels per dp; for example, with 2.75, 10.toPx() gives (27.5 + 0.5).toInt() = 28.
    return BaseApp.application.resources.displayMetrics.density
}

/**
 * dp 转 px，四舍五入
 */
fun Int.toPx(): Int = (this * getDensity() + 0.5f).toInt()


fun getColorForId(resourceId:Int):Int{
    return SkinCompatResources.getColor(BaseApp.application,resourceId)
}

fun Int.getStateColorList():ColorStateList{
    // Falls back to an empty ColorStateList instead of returning null when the lookup yields
    // nothing.
    return ContextCompat.getColorStateList(BaseApp.application,this) ?: ColorStateList(arrayOf(), intArrayOf())
}

fun getDrawableForId(resourceId:Int):Drawable{
    return SkinCompatResources.getDrawable(BaseApp.application,resourceId)
}

fun getString(resourceId:Int):String{
    return BaseApp.application.getString(resourceId)
}

fun getStringArray(resourceId:Int):Array<String>{
    return BaseApp.application.resources.getStringArray(resourceId)
}

fun getStringTemplate(resourceId:Int,vararg value:Any):String{
    // Spreads value into the format arguments of the string resource.
    return BaseApp.application.getString(resourceId, *value)
}

fun getDimen(resourceId: Int):Float{
    // Returns 0f if resources is null.
    return BaseApp.application.resources?.getDimension(resourceId) ?: 0f
}
