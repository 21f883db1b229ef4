/*
 * Drives the message features through Robolectric against the backend that BackendTest provides.
 * Messages are added to the backend for the seed user, and the test taps from the main screen's
 * mine tab into the message list. Each step waits until both the views and the backend's messages
 * table show the expected result. message reads a row back from that table, so read marks and
 * deletions are checked on the server side. push sends the broadcast the JPush receiver gets when
 * a notification is opened, runs the main looper so the broadcast is handled, and returns the
 * Intent of the next Activity started, or null if none was.
 */
package com.lorvitix.cn.message

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.service.JPushMessageReceiver
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.JsonObject
import com.lorvitix.cn.BackendTest
import com.lorvitix.cn.R
import com.lorvitix.cn.ui.TabMainActivity
import com.lorvitix.cn.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.cn.ui.mine.message.MyMessageActivity
import com.lorvitix.cn.ui.mine.message.comment.CommentMessageAdapter
import com.lorvitix.cn.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.cn.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.cn.ui.news.detail.NewsDetailExcellentCommentActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
class MessageJobsTest : BackendTest() {

    /**
     * Returns null once the row has been deleted, which is what the assertNull checks rely on.
     */
    private fun message(id: Long) = backend.table("messages").map { it.asJsonObject }.firstOrNull { it.get("id").asLong == id }
    /**
     * The !! fails when no holder is bound at that position, so only rows already laid out can be
     * asked for.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun messagesFromTheMineTab() {
        loginSeedUser()
        // Adds eleven reply messages whose correlation ids run from 3100 to 3110 and whose
        // createdAt values rise with i, so i = 10 is the newest.
        val ids = (0..10).map { i -> backend.addMessage("10001", 2, 0, 3100L + i, "回复了你的评论", "回复$i", JsonObject().apply {
            add("commentUserInfo", JsonObject().apply { addProperty("nickName", "小蓝"); addProperty("commentContent", "回复$i") }) })
            .apply { addProperty("createdAt", 1800000000000 + i) }.get("id").asLong }
        val mainController = Robolectric.buildActivity(TabMainActivity::class.java).setup()
        val main = mainController.get()
        main.findViewById<View>(R.id.tabMine).performClick()
        val mineUnread = main.fragmentList[4].requireView().findViewById<TextView>(R.id.unreadMessageNumber)
        // 16 is the five unread seeded messages plus the eleven added above.
        waitUntil { mineUnread.text == "16" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // QMUI's onClick drops taps in the first 500 ms
        main.fragmentList[4].requireView().findViewById<View>(R.id.myMessageLayout).performClick()
        // Pausing and stopping the main screen here lets the restart below run its resume path
        // again, which refreshes the unread count shown on the mine tab.
        mainController.pause().stop()
        val screen = follow(main, MyMessageActivity::class.java)
        val tabs = screen.findViewById<SlidingTabLayout>(R.id.messageTabLayout)
        val system = screen.findViewById<RecyclerView>(R.id.systemMessageRecyclerView)
        // The system tab holds five messages, and four of them are unread.
        waitUntil { system.adapter!!.itemCount == 5 && tabs.getMsgView(0).text == "4" }

        // 积分消息 (5002): marked read, badge down, opens the points screen
        system.row(1).findViewById<View>(R.id.content_view).performClick()
        waitUntil { message(5002)!!.get("ifRead").asBoolean && tabs.getMsgView(0).text == "3" }
        started(screen, IntegralActivity::class.java)
        assertEquals(View.GONE, system.row(1).findViewById<View>(R.id.newMessageDot).visibility)
        // swipe-delete 5001: row and message gone, loading dialog closed
        system.row(0).findViewById<View>(R.id.swipe_right_view).performClick()
        waitUntil { system.adapter!!.itemCount == 4 }
        assertNull(message(5001))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Switching tabs is what loads the comment list, so the wait below counts only after this
        // line.
        tabs.currentTab = 1
        val comments = screen.findViewById<RecyclerView>(R.id.commentMessageRecyclerView)
        waitUntil { comments.adapter!!.itemCount == 10 }
        screen.findViewById<SmartRefreshLayout>(R.id.commentMessageRefresh).autoLoadMore()
        // The first page holds 10 rows and loading more brings all 12. The distinct-id check below
        // shows the second page repeats no row from the first.
        waitUntil { comments.adapter!!.itemCount == 12 }
        assertEquals(12, (comments.adapter as CommentMessageAdapter).data.map { it.id }.distinct().size)
        // Row 0 is the newest message (i = 10), so the detail Intent below carries its correlation
        // id, 3100 + 10 = 3110.
        assertEquals("回复10", comments.row(0).findViewById<TextView>(R.id.replyContent).text.toString())
        comments.row(0).performClick()
        assertEquals("3110", started(screen, CommentDetailActivity::class.java).getStringExtra("commentId"))
        comments.row(0).findViewById<View>(R.id.deleteReply).performClick()
        confirmDialog()
        waitUntil { comments.adapter!!.itemCount == 11 }
        assertNull(message(ids.last()))

        // Brings the paused main screen back to the front. The unread count then drops to 2 after
        // the read and the deletions above.
        mainController.restart().start().resume()
        waitUntil { mineUnread.text == "2" }
    }

    private fun push(extras: String) = app.run {
        sendBroadcast(Intent(JPushMessageReceiver.ACTION).setPackage(packageName).addCategory(packageName)
            .putExtra("type", "notification_opened").putExtra("notificationExtras", extras))
        shadowOf(Looper.getMainLooper()).idle()
        // Returns null when the broadcast started no Activity.
        shadowOf(this).nextStartedActivity
    }

    @Test
    fun openedCommentPushMarksReadAndOpensTheCommentDetail() {
        loginSeedUser()
        val opened = push("""{"userReceiveMessageId":"5006","type":"2","subType":"5","correlationId":"105"}""")
        waitUntil { message(5006)!!.get("ifRead").asBoolean }
        assertEquals(CommentDetailActivity::class.java.name, opened.component!!.className)
        val replies = Robolectric.buildActivity(CommentDetailActivity::class.java, opened).setup().get().findViewById<RecyclerView>(R.id.replyRecyclerView)
        waitUntil { replies.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.commentContent)?.text.toString() == "已经预约好了" }
    }

    @Test
    fun pushOpensTheScreenItsTypeAndSubtypeName() {
        loginSeedUser()
        for ((subType, screen) in listOf("1" to MyInventoryActivity::class, "3" to MyInventoryActivity::class, "5" to NewsDetailExcellentCommentActivity::class)) {
            val opened = push("""{"userReceiveMessageId":"5001","type":"1","subType":"$subType","correlationId":"1"}""")
            // The subtype is the assertion message, so a failure names the case that broke.
            assertEquals(subType, screen.java.name, opened.component!!.className)
        }
        assertNull("other subtypes open nothing while the app is in front", push("""{"type":"1","subType":"4"}"""))
        // Without a userReceiveMessageId, the correlation id still arrives as the id extra.
        assertEquals("1", push("""{"type":"1","subType":"5","correlationId":"1"}""").getStringExtra("id"))

        // a message deleted meanwhile: the server refuses the read mark, and the app does not crash over it
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Failures on background threads would not fail the test by themselves, so they are
        // collected here and checked after the wait. The previous handler is put back in the
        // finally block.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes += e } }
        try {
            assertEquals(MyInventoryActivity::class.java.name, push("""{"userReceiveMessageId":"9999","type":"1","subType":"1"}""").component!!.className)
            waitUntil { backend.log.any { it.contains("setRead") && it.contains("9999") } }
            // Gives a late failure from the refused read mark time to reach the handler after the
            // request appears in the log.
            Thread.sleep(500)
            assertEquals(emptyList<Throwable>(), synchronized(crashes) { crashes.toList() })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }
}
