package com.lorvitix.cn.base

import android.os.Bundle

/**
 *    desc   : activity和fragment的通用接口
 */
interface BaseView {

    /**
     * 初始化Observable
     */
    fun initObservable()

    /**
     * 初始化数据
     */
    fun initData(savedInstanceState: Bundle?)


    /**
     * 初始化导航条
     */
    fun initTitleBarLayout(isVisible:Boolean) {
        //空实现
    }

}
