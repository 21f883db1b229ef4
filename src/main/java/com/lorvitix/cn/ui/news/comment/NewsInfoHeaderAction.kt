package com.lorvitix.cn.ui.news.comment

import android.view.View

/*
 * The news info header closes the screen when tapped. Its date, like count and share count only
 * show the news' figures: these actions take their taps, so a tap on them keeps the screen open.
 */

// 新闻头部的发布时间：点击不关闭页面
object NewsInfoHeaderDateAction : (View) -> Unit {
    override fun invoke(view: View) {}
}

// 新闻头部的点赞数：点击不关闭页面
object NewsInfoHeaderLikeAction : (View) -> Unit {
    override fun invoke(view: View) {}
}

// 新闻头部的分享数：点击不关闭页面
object NewsInfoHeaderShareAction : (View) -> Unit {
    override fun invoke(view: View) {}
}
