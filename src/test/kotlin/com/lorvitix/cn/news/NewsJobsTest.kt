/*
 * Drives the news screens through the test backend inherited from BackendTest: the news tab and
 * list, a news detail with its comments, the full comment list, one comment's replies, favourites
 * and paging. Each test opens an activity and acts through taps on rows found by the private
 * helpers. It then waits for an adapter count or a row's text to change and checks both the screen
 * and backend tables such as comments, newsCollects, messages and commentReports. Rows are read
 * after the list is laid out at a fixed size, so view holders exist without a real window. Most
 * tests log in the seed user first, and their backend checks look for rows of user 10001.
 */
package com.lorvitix.cn.news

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.lorvitix.cn.BackendTest
import com.lorvitix.cn.R
import com.lorvitix.cn.model.news.CommentBean
import com.lorvitix.cn.model.news.NewDetailBean
import com.lorvitix.cn.ui.TabMainActivity
import com.lorvitix.cn.ui.mine.favorite.MyFavoriteActivity
import com.lorvitix.cn.ui.mine.login.LoginActivity
import com.lorvitix.cn.ui.news.comment.CommentListActivity
import com.lorvitix.cn.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.cn.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.cn.ui.news.list.NewsListActivity
import com.lorvitix.cn.utils.extension.get
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewsJobsTest : BackendTest() {

    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)
    /**
     * count() asks the adapter for itemCount, while size() counts only the BaseQuickAdapter's data
     * list; the two can differ when the adapter shows rows beyond its data.
     */
    private fun RecyclerView.count() = adapter!!.itemCount
    private fun RecyclerView.size() = (adapter as BaseQuickAdapter<*, *>).data.size
    /**
     * Measures and lays out the list at exactly 1080×8000 px so RecyclerView binds holders for the
     * first rows; a position outside what fits makes findViewHolderForAdapterPosition return null
     * and the !! throw.
     */
    private fun RecyclerView.row(i: Int): View {
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * These three overloads look the id up inside a row, an activity or a dialog and pass the view
     * to the inherited tap(View).
     */
    private fun View.tap(id: Int) = tap(findViewById<View>(id))
    private fun Activity.tap(id: Int) = tap(findViewById<View>(id))
    private fun Dialog.tap(id: Int) = tap(findViewById<View>(id))
    /**
     * Returns the latest dialog shown, so a dialog tap must come right after the action that
     * opened it.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Advances the main looper's clock by 2 s, running delayed work due in that time before the
     * next refresh or load-more is asked for.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    /**
     * Returns the Intent this activity started for A, read through the inherited started().
     */
    private inline fun <reified A : Activity> Activity.next(): Intent = started(this, A::class.java)
    /**
     * The JSON objects are the backend's live rows, so a change to one, as with
     * news(1).addProperty, is what the backend then serves.
     */
    private fun rows(name: String) = backend.table(name).map { it.asJsonObject }
    @Suppress("UNCHECKED_CAST")
    private fun ids(list: RecyclerView) = (list.adapter as BaseQuickAdapter<CommentBean, *>).data.map { it.id }
    /**
     * first throws NoSuchElementException if no news row has this id.
     */
    private fun news(id: Int): JsonObject = rows("news").first { it.get("id").asInt == id }

    @Test
    fun newsTabPagesRefreshesAndOpensDetailAndList() {
        val tab = open<TabMainActivity>("informationId" to "")
        tab.findViewById<View>(R.id.tabNews).performClick()
        // The safe call covers the time before the tab's list view exists; the first page holds 10
        // items.
        waitUntil { tab.rv(R.id.newsRecyclerView)?.count() == 10 }
        val grid = tab.rv(R.id.newsRecyclerView)
        val refresh = tab.findViewById<SmartRefreshLayout>(R.id.newsRefreshLayout)
        // One load-more brings the total to 11, so the second page holds a single item.
        refresh.autoLoadMore()
        waitUntil { grid.count() == 11 }
        // autoLoadMore returning false means no further load was started after the last page.
        settle(); assertFalse(refresh.autoLoadMore())
        // Edits the backend row directly; the refresh must go back to one page of 10 and show the
        // changed headline in row 0.
        news(1).addProperty("title", "改过的标题")
        settle(); refresh.autoRefresh()
        waitUntil { grid.count() == 10 && grid.row(0).text(R.id.newsHeadline) == "改过的标题" }
        tap(grid.row(0))
        // The tapped item's news id reaches the detail screen as the String extra "id".
        assertEquals("1", tab.next<NewsDetailExcellentCommentActivity>().get<String>("id"))

        tab.tap(R.id.newsListAction)
        val list = follow(tab, NewsListActivity::class.java)
        waitUntil { list.rv(R.id.newsListRecyclerView).count() == 10 }
        // Row 1 of the list is the second news item, and tapping it opens the detail with id "2".
        val row = list.rv(R.id.newsListRecyclerView).row(1)
        assertEquals("会员日双倍积分活动开启", row.text(R.id.newsListTitle))
        tap(row)
        assertEquals("2", list.next<NewsDetailExcellentCommentActivity>().get<String>("id"))
    }

    @Test
    fun newsDetailCollectsCommentsSharesAndActsOnComments() {
        loginSeedUser()
        val a = open<NewsDetailExcellentCommentActivity>("id" to "1")
        val list = a.rv(R.id.commentList)
        // The detail's comment list shows 6 rows; in ids, 107 appears twice, so rows are not
        // unique by id.
        waitUntil { list.count() == 6 }
        assertEquals("新品手办「星海旅人」今日开售", a.window.decorView.text(R.id.newsTitle))
        // The body is loaded through loadDataWithBaseURL, so the check reads the HTML the shadow
        // recorded and looks for the body image path.
        assertTrue(shadowOf(a.findViewById<WebView>(R.id.newsContent)).lastLoadDataWithBaseURL.data.contains("files/img/news1_body.png"))
        assertEquals(listOf(104L, 102, 107, 107, 106, 105), ids(list))

        val collect = a.findViewById<TextView>(R.id.collectAction)
        // The collect counter starts at "1"; a tap must select it, raise it to "2", show the toast
        // and add a newsCollects row for user 10001 and news 1.
        assertEquals("1", collect.text)
        tap(collect)
        waitUntil { collect.isSelected }
        assertEquals("2" to "收藏成功", collect.text to toast())
        assertTrue(rows("newsCollects").any { it.get("userId").asString == "10001" && it.get("informationId").asString == "1" })

        val input = a.findViewById<EditText>(R.id.replyInput)
        a.tap(R.id.commentAction)
        // Sending with an empty input only shows the toast.
        a.tap(R.id.replySendAction)
        assertEquals("请输入内容", toast())
        input.setText("好期待")
        a.tap(R.id.replySendAction)
        // After a send, the list still has 6 rows with the new comment at row 3, and the input
        // dialog is closed.
        waitUntil { list.count() == 6 && list.row(3).text(R.id.excellentCommentContent) == "好期待" }
        assertFalse(dialog().isShowing)

        val shares = listOf(R.id.shareWeixinAction, R.id.shareFriendCircleAction, R.id.shareWeiboAction, R.id.shareQqAction, R.id.shareQqSpaceAction)
        // The share sheet is reopened for each of the five targets; afterwards the backend's
        // shareNum for news 1 must read 6 and no dialog may be showing.
        for (target in shares) {
            a.tap(R.id.shareAction)
            dialog().tap(target)
        }
        waitUntil { news(1).get("shareNum").asInt == 6 && !dialog().isShowing }

        // A like on row 2 raises its count to "2".
        list.row(2).tap(R.id.goodCommentAction)
        waitUntil { list.row(2).text(R.id.goodCommentNumber) == "2" }
        // Replying to row 0 puts that comment's author in the hint. Sending "+1" makes the row
        // read one reply. Tapping commentAction again restores the default hint.
        list.row(0).tap(R.id.replyCommentAction)
        assertEquals("回复 阿澈：", input.hint)
        input.setText("+1")
        a.tap(R.id.replySendAction)
        waitUntil { list.row(0).text(R.id.goToChildComment) == "共1条回复" }
        a.tap(R.id.commentAction)
        assertEquals("说点什么吧…", input.hint)
        // The reply also writes exactly one messages row for user 10003, and that row carries the
        // reply text.
        assertEquals("+1", rows("messages").single { it.get("userId").asString == "10003" }.getAsJsonObject("commentUserInfo").get("commentContent").asString)

        // Deletion takes effect only after the confirm dialog; the comment then leaves both the
        // list and the comments table.
        list.row(3).tap(R.id.deleteCommentAction)
        confirmDialog()
        waitUntil { list.count() == 5 }
        assertFalse(rows("comments").any { it.get("content").asString == "好期待" })

        // Tapping a row opens a dialog with report and view-detail actions. Reporting needs
        // confirmBtn and stores a single commentReports row for comment 102 in news 1.
        tap(list.row(1))
        dialog().tap(R.id.reportAction)
        dialog().tap(R.id.confirmBtn)
        waitUntil { toast() == "举报成功" }
        assertEquals("102 1", rows("commentReports").single().run { get("commentId").asString + " " + get("informationId").asString })
        tap(list.row(1))
        dialog().tap(R.id.viewDetailAction)
        assertEquals("102", a.next<CommentDetailActivity>().get<String>("commentId"))

        // The sort passed on depends on the row: 1 from row 2 and 2 from row 4 of news 1, and 2
        // from row 2 of news 2, whose list has only 3 rows.
        list.row(2).tap(R.id.moreCommentAction)
        assertEquals(1, a.next<CommentListActivity>().get<Int>("sort"))
        list.row(4).tap(R.id.moreCommentAction)
        assertEquals(2, a.next<CommentListActivity>().get<Int>("sort"))
        val three = open<NewsDetailExcellentCommentActivity>("id" to "2")
        waitUntil { three.rv(R.id.commentList).count() == 3 }
        three.rv(R.id.commentList).row(2).tap(R.id.moreCommentAction)
        assertEquals(2, three.next<CommentListActivity>().get<Int>("sort"))
    }

    @Test
    fun commentListPagesKeepsItsSortAndItsRowButtonsFire() {
        loginSeedUser()
        val d = open<NewsDetailExcellentCommentActivity>("id" to "1")
        // The detail data must be loaded before goToAllCommentImg is tapped.
        waitUntil { d.newsDetailData != null }
        d.tap(R.id.goToAllCommentImg)
        val a = follow(d, CommentListActivity::class.java)
        val list = a.rv(R.id.commentDetailRecyclerView)
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.commentListRefreshLayout)
        // The first page shows 5 comments, but the header in row 0 counts 7, so the total comes
        // from the backend rather than from the page size.
        waitUntil { ids(list).size == 5 }
        assertEquals(listOf(104L, 102, 107, 101, 106), ids(list))
        assertEquals("全部评论(7)", list.row(0).text(R.id.allCommentNumber))

        a.tap(R.id.replySendAction)
        assertEquals("请输入内容", toast())
        a.findViewById<EditText>(R.id.replyInput).setText("首评")
        // A top-level comment raises the header total to 8, is stored with informationId 1 and
        // userId 10001, and appears as the fifth id of the first page.
        a.tap(R.id.replySendAction)
        waitUntil { list.row(0).text(R.id.allCommentNumber) == "全部评论(8)" }
        val mine = rows("comments").single { it.get("content").asString == "首评" }
        assertEquals("1 10001", mine.get("informationId").asString + " " + mine.get("userId").asString)
        assertEquals(mine.get("id").asLong, ids(list)[4])

        // After the sort switch, the new comment comes first and load-more brings the other 7 in
        // descending id order, 107 to 101. That makes 8 in all over two pages.
        list.row(0).tap(R.id.sortAction)
        waitUntil { ids(list).first() == mine.get("id").asLong }
        refresh.autoLoadMore()
        waitUntil { ids(list).size == 8 }
        assertEquals(listOf(107L, 106, 105, 104, 103, 102, 101), ids(list).drop(1))
        settle(); assertFalse(refresh.autoLoadMore())
        // A refresh keeps the switched sort: page one again has 5 ids and 107 second.
        refresh.autoRefresh()
        waitUntil { ids(list).size == 5 }
        assertEquals(107L, ids(list)[1])

        // Rows sit one below their ids because row 0 is the header: row 2 is ids[1], comment 107,
        // which is liked and answered here and whose goToChildComment opens its detail.
        list.row(2).tap(R.id.goodCommentAction)
        waitUntil { list.row(2).text(R.id.goodCommentNumber) == "2" }
        list.row(2).tap(R.id.replyCommentAction)
        a.findViewById<EditText>(R.id.replyInput).setText("贵但值得")
        a.tap(R.id.replySendAction)
        waitUntil { list.row(2).text(R.id.goToChildComment) == "共1条回复" }
        // Row 4 is ids[3], comment 105, which is removed after confirmation.
        list.row(4).tap(R.id.deleteCommentAction)
        confirmDialog()
        waitUntil { 105L !in ids(list) }
        list.row(2).tap(R.id.goToChildComment)
        assertEquals("107" to "1", a.next<CommentDetailActivity>().run { get<String>("commentId") to get<String>("informationId") })
        // After 105 is gone, row 3 is ids[2], comment 106, so that is the id the report records.
        tap(list.row(3))
        dialog().tap(R.id.reportAction)
        dialog().tap(R.id.confirmBtn)
        waitUntil { rows("commentReports").size == 1 }
        assertEquals("106", rows("commentReports")[0].get("commentId").asString)
    }

    @Test
    fun commentDetailShowsTheCommentAndActsOnReplies() {
        loginSeedUser()
        val a = open<CommentDetailActivity>("commentId" to "101", "informationId" to "1")
        val list = a.rv(R.id.replyRecyclerView)
        settle()
        // Row 0 holds comment 101 itself and later rows hold its replies, so 3 rows match the
        // header's 2 replies.
        waitUntil { list.count() == 3 && list.row(0).text(R.id.commentContent) == "终于等到了，首发必入！" }
        assertEquals("全部回复(2)", list.row(0).text(R.id.allComment))
        assertEquals("阿澈", list.row(1).text(R.id.replyToCommentName))

        val input = a.findViewById<EditText>(R.id.replyInput)
        a.tap(R.id.replySendAction)
        assertEquals("请输入内容", toast())
        input.setText("同问")
        a.tap(R.id.replySendAction)
        // A new reply is inserted at row 1, right under the comment, and is stored with commentId
        // and relevanceId both 101.
        waitUntil { list.count() == 4 && list.row(1).text(R.id.replyCommentContent) == "同问" }
        assertEquals("101 101", rows("comments").single { it.get("content").asString == "同问" }.run { get("commentId").asString + " " + get("relevanceId").asString })

        list.row(0).tap(R.id.goodCommentAction)
        waitUntil { list.row(0).text(R.id.goodCommentNumber) == "2" }
        // Tapping a reply row opens a dialog whose replyAction addresses that reply's author in
        // the hint.
        tap(list.row(3))
        dialog().tap(R.id.replyAction)
        assertEquals("回复 阿澈：", input.hint)
        input.setText("明早见")
        a.tap(R.id.replySendAction)
        waitUntil { list.count() == 5 && list.row(1).text(R.id.replyCommentContent) == "明早见" }
        // The header then counts 4 replies: the 2 seeded and the two just sent.
        assertEquals("全部回复(4)" to "阿澈", list.row(0).text(R.id.allComment) to list.row(1).text(R.id.replyToCommentName))
        // Replying to a reply writes one messages row for user 10003 whose commentUserInfo holds
        // both the sender's nickname and the replied-to nickname.
        val info = rows("messages").single { it.get("userId").asString == "10003" }.getAsJsonObject("commentUserInfo")
        assertEquals("小萝 阿澈", info.get("nickName").asString + " " + info.get("byReplyNickName").asString)

        // Row 4 is a reply with no likes yet, so one like shows "1".
        list.row(4).tap(R.id.goodCommentAction)
        waitUntil { list.row(4).text(R.id.goodCommentNumber) == "1" }
        // Deleting the newest reply needs confirmation and leaves 4 rows; reporting row 3 then
        // records reply 201 against news 1.
        list.row(1).tap(R.id.deleteReplyAction)
        confirmDialog()
        waitUntil { list.count() == 4 }
        tap(list.row(3))
        dialog().tap(R.id.reportAction)
        dialog().tap(R.id.confirmBtn)
        waitUntil { rows("commentReports").size == 1 }
        assertEquals("201 1", rows("commentReports")[0].run { get("commentId").asString + " " + get("informationId").asString })
    }

    @Test
    fun favouritesListAndASwipedRowCancelsItsCollect() {
        loginSeedUser()
        val a = open<MyFavoriteActivity>()
        val list = a.rv(R.id.myFavoriteRecyclerView)
        waitUntil { list.count() == 2 }
        // Favourite rows are EasySwipeMenuLayout. The touch sequence drags left from x 900 to x
        // 300 at y 40. That drag must open the right menu fully, so scrollX equals the menu's
        // width.
        val row = list.row(0) as EasySwipeMenuLayout
        assertEquals("门店打卡赢限定徽章", row.text(R.id.favoriteTitle))
        listOf(MotionEvent.ACTION_DOWN to 900f, MotionEvent.ACTION_MOVE to 700f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)
            .forEach { (action, x) -> row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 40f, 0)) }
        assertEquals(row.findViewById<View>(R.id.swipe_right_view).width, row.scrollX)
        // Tapping the revealed menu and confirming cancels that collect: one row remains, and user
        // 10001 keeps only the collect of news 2.
        row.tap(R.id.swipe_right_view)
        confirmDialog()
        waitUntil { list.count() == 1 }
        assertEquals("会员日双倍积分活动开启", list.row(0).text(R.id.favoriteTitle))
        assertEquals(listOf("2"), rows("newsCollects").filter { it.get("userId").asString == "10001" }.map { it.get("informationId").asString })
    }

    @Test
    fun onlyOwnCommentsOfferDelete() {
        // Opened while logged out, with the news bean built from backend row 1 and sort 2 passed
        // in directly.
        val a = open<CommentListActivity>("newsDetailBean" to Gson().fromJson(news(1), NewDetailBean::class.java), "sort" to 2)
        val list = a.rv(R.id.commentDetailRecyclerView)
        // Checks rows 1 to 5, the five comment rows below the header, for a visible delete button.
        val deletable = { (1..5).filter { list.row(it).findViewById<View>(R.id.deleteCommentAction).visibility == View.VISIBLE } }
        waitUntil { ids(list).size == 5 }
        // Logged out, no row offers delete. After login and a refresh, only row 3, comment 105,
        // does.
        assertEquals(emptyList<Int>(), deletable())
        loginSeedUser()
        settle(); a.findViewById<SmartRefreshLayout>(R.id.commentListRefreshLayout).autoRefresh()
        waitUntil { deletable() == listOf(3) }
        assertEquals(105L, ids(list)[2])
    }

    @Test
    fun likeCountsFollowLikesAndTheLikeLockIsReleasedWhenLoggedOut() {
        val d = open<NewsDetailExcellentCommentActivity>("id" to "1")
        val comments = d.rv(R.id.commentList)
        waitUntil { comments.count() == 6 }
        // Logged out, each like tap starts LoginActivity. The second tap must do so again, so the
        // first left the like action usable.
        repeat(2) {
            comments.row(2).tap(R.id.goodCommentAction)
            d.next<LoginActivity>()
        }

        loginSeedUser()
        // head opens a fresh CommentDetailActivity for comment 101 on each call; like reads row
        // 0's count text and selected state, with null when a view is missing.
        val head = { open<CommentDetailActivity>("commentId" to "101").rv(R.id.replyRecyclerView).also { settle() } }
        val like = { rv: RecyclerView -> rv.row(0).findViewById<TextView>(R.id.goodCommentNumber)?.text.toString() to rv.row(0).findViewById<View>(R.id.goodCommentAction)?.isSelected }
        val c = head()
        waitUntil { like(c) == ("1" to false) }
        // Each tap toggles the like: 1/unselected, then 2/selected, 1/unselected, 2/selected,
        // waiting for each state before the next tap.
        for (shown in listOf("2" to true, "1" to false, "2" to true)) {
            c.row(0).tap(R.id.goodCommentAction)
            waitUntil { like(c) == shown }
        }
        // A newly opened screen shows 2 and selected, so the last like is stored by the backend
        // and not only shown.
        val again = head()
        waitUntil { like(again) == ("2" to true) }
    }

    @Test
    fun loadMoreEndsAtTheLastPage() {
        loginSeedUser()
        // Adds 9 replies, ids 300 to 308, under comment 101, and 9 collects for user 10001, news 1
        // and 4 to 11. This makes each list longer than its first page of 10.
        repeat(9) {
            backend.table("comments").add(JsonParser.parseString("""{"id":${300 + it},"userId":"10002","nickName":"星野","headImgUrl":"","content":"楼$it",
                "createdAt":$it,"commentId":"101","relevanceId":"101","byReplyNickName":""}"""))
        }
        (listOf(1) + (4..11)).forEach { backend.table("newsCollects").add(JsonParser.parseString("""{"userId":"10001","informationId":"$it"}""")) }
        // Both screens are checked in the same way: a first page of 10 data entries, one load-more
        // up to 11, then autoLoadMore returns false.
        for ((screen, ids) in listOf(open<CommentDetailActivity>("commentId" to "101") to listOf(R.id.replyRecyclerView, R.id.commentDetailRefreshLayout),
                open<MyFavoriteActivity>() to listOf(R.id.myFavoriteRecyclerView, R.id.favoriteRefreshLayout))) {
            val list = screen.rv(ids[0])
            val refresh = screen.findViewById<SmartRefreshLayout>(ids[1])
            settle()
            waitUntil { list.size() == 10 }
            refresh.autoLoadMore()
            waitUntil { list.size() == 11 }
            settle()
            assertFalse(refresh.autoLoadMore())
        }
    }
}
