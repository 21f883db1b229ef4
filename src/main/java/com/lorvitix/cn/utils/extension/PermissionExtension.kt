/*
 * Runs a block once runtime permissions are settled. If all permissions are already granted, the
 * block gets true at once. Otherwise a headless PermissionFragment is added; it asks in onCreate,
 * passes along whether every permission was granted, and then removes itself.
 */
package com.lorvitix.cn.utils.extension

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * 检查权限，未授予时向用户申请，block 收到是否全部授予
 */
fun FragmentActivity.checkHavePermission(permission: String, block: (Boolean) -> Unit) =
    checkHavePermission(arrayOf(permission), block)

fun FragmentActivity.checkHavePermission(permissions: Array<String>, block: (Boolean) -> Unit) {
    if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
        block(true)
        return
    }
    val fragment = PermissionFragment()
    // Both fields must be set before the add transaction runs, because the fragment's onCreate
    // reads permissions.
    fragment.permissions = permissions
    fragment.block = block
    supportFragmentManager.beginTransaction().add(fragment, PermissionFragment::class.java.name).commitAllowingStateLoss()
}

/**
 * 无界面的 Fragment：附加后申请权限，收到结果后回调并移除自己
 */
class PermissionFragment : Fragment() {

    internal var permissions: Array<String> = arrayOf()
    internal var block: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        requestPermissions(permissions, 1)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result, which Android gives when the request is cancelled, counts as denied.
        // Clearing block keeps a later result from calling it a second time.
        block?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        block = null
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
