/*
 * Declares a view model that hands its SavedStateHandle to BaseViewModel.
 */
package com.lorvitix.cn.ui.mine.theme

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel

class ThemeCenterViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    fun getData() {

    }
}
