package com.lorvitix.cn.news

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.lorvitix.cn.BackendTest
import com.lorvitix.cn.R
import com.lorvitix.cn.model.news.CommentBean
import com.lorvitix.cn.ui.TabMainActivity
import com.lorvitix.cn.ui.news.comment.CommentListActivity
import com.lorvitix.cn.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.cn.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.cn.ui.news.list.NewsListActivity
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.putExtras
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewsJobsTest : BackendTest() {

    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)
    private fun RecyclerView.count() = adapter!!.itemCount
    private fun RecyclerView.row(i: Int): View {
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
    /** Taps as a user does, a moment after the last tap (QMUI's onClick drops taps within 200 ms). */
    private fun View.click() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); performClick() }
    private fun View.tap(id: Int) = findViewById<View>(id).click()
    private fun Activity.tap(id: Int) = findViewById<View>(id).click()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.tap(id: Int) = findViewById<View>(id).click()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    private inline fun <reified A : Activity> Activity.next(): Intent = shadowOf(this).nextStartedActivity.also { assertEquals(A::class.java.name, it.component!!.className) }
    private inline fun <reified A : Activity> start(vararg extras: Pair<String, Any?>): A =
        Robolectric.buildActivity(A::class.java, Intent(RuntimeEnvironment.getApplication(), A::class.java).putExtras(*extras)).setup().get()
    private fun rows(name: String) = backend.table(name).map { it.asJsonObject }
    private fun news(id: Int): JsonObject = rows("news").first { it.get("id").asInt == id }

    @Test
    fun j4NewsTabPagesRefreshesAndOpensDetailAndList() {
        val tab = start<TabMainActivity>("informationId" to "", "gotoRegisterActivity" to false)
        tab.findViewById<TextView>(R.id.tabNews).performClick()
        waitUntil { tab.rv(R.id.newsRecyclerView)?.count() == 10 }
        val grid = tab.rv(R.id.newsRecyclerView)
        val refresh = tab.findViewById<SmartRefreshLayout>(R.id.newsRefreshLayout)
        refresh.autoLoadMore()
        waitUntil { grid.count() == 11 }
        news(1).addProperty("title", "改过的标题")
        settle(); refresh.autoRefresh()
        waitUntil { grid.count() == 10 && grid.row(0).text(R.id.newsHeadline) == "改过的标题" }
        grid.row(0).click()
        assertEquals("1", tab.next<NewsDetailExcellentCommentActivity>().get<String>("id"))

        tab.tap(R.id.newsListAction)
        val list = Robolectric.buildActivity(NewsListActivity::class.java, tab.next<NewsListActivity>()).setup().get()
        waitUntil { list.rv(R.id.newsListRecyclerView).count() == 10 }
        list.rv(R.id.newsListRecyclerView).row(1).run {
            assertEquals("会员日双倍积分活动开启", text(R.id.newsListTitle))
            click()
        }
        assertEquals("2", list.next<NewsDetailExcellentCommentActivity>().get<String>("id"))
    }

    @Test
    fun j5NewsDetailCollectsCommentsSharesAndActsOnComments() {
        loginSeedUser()
        val a = start<NewsDetailExcellentCommentActivity>("id" to "1")
        val list = a.rv(R.id.commentList)
        @Suppress("UNCHECKED_CAST") val data = { (list.adapter as BaseQuickAdapter<CommentBean, *>).data.map { it.id } }
        waitUntil { list.count() == 6 }
        assertEquals("新品手办「星海旅人」今日开售", a.window.decorView.text(R.id.newsTitle))
        assertEquals(listOf(104L, 102, 107, 107, 106, 105), data())

        val collect = a.findViewById<TextView>(R.id.collectAction)
        assertEquals("1", collect.text)
        collect.click()
        waitUntil { collect.isSelected }
        assertEquals("2" to "收藏成功", collect.text to toast())
        assertTrue(rows("newsCollects").any { it.get("userId").asString == "10001" && it.get("informationId").asString == "1" })

        val input = a.findViewById<EditText>(R.id.replyInput)
        a.tap(R.id.commentAction)
        a.tap(R.id.replySendAction)
        assertEquals("请输入内容", toast())
        input.setText("好期待")
        a.tap(R.id.replySendAction)
        waitUntil { list.count() == 6 && list.row(3).text(R.id.excellentCommentContent) == "好期待" }
        assertFalse(dialog().isShowing)

        val shares = listOf(R.id.shareWeixinAction, R.id.shareFriendCircleAction, R.id.shareWeiboAction, R.id.shareQqAction, R.id.shareQqSpaceAction)
        for (target in shares) {
            a.tap(R.id.shareAction)
            dialog().tap(target)
        }
        waitUntil { news(1).get("shareNum").asInt == 6 && !dialog().isShowing }

        list.row(2).tap(R.id.goodCommentAction)
        waitUntil { list.row(2).text(R.id.goodCommentNumber) == "2" }
        list.row(0).tap(R.id.replyCommentAction)
        assertEquals("回复 阿澈：", input.hint)
        input.setText("+1")
        a.tap(R.id.replySendAction)
        waitUntil { list.row(0).text(R.id.goToChildComment) == "共1条回复" }
        assertEquals("+1", rows("messages").single { it.get("userId").asString == "10003" }.getAsJsonObject("commentUserInfo").get("commentContent").asString)

        list.row(3).tap(R.id.deleteCommentAction)
        dialog().tap(R.id.btn_confirm)
        waitUntil { list.count() == 5 }
        assertFalse(rows("comments").any { it.get("content").asString == "好期待" })

        list.row(1).click()
        dialog().tap(R.id.reportAction)
        dialog().tap(R.id.confirmBtn)
        waitUntil { toast() == "举报成功" }
        assertEquals("102 1", rows("commentReports").single().run { get("commentId").asString + " " + get("informationId").asString })
        list.row(1).click()
        dialog().tap(R.id.viewDetailAction)
        assertEquals("102", a.next<CommentDetailActivity>().get<String>("commentId"))

        list.row(2).tap(R.id.moreCommentAction)
        assertEquals(1, a.next<CommentListActivity>().get<Int>("sort"))
        list.row(4).tap(R.id.moreCommentAction)
        assertEquals(2, a.next<CommentListActivity>().get<Int>("sort"))
    }
}
