/*
 * Drives the points screens under Robolectric against the backend's seeded data for user 10001,
 * then checks both what the screens show and the backend rows each action changes. Each test opens
 * an activity with open and waits with waitUntil for its adapter to fill. It then taps rows or
 * dialog buttons and uses follow to move onto the activity that was started. Before every test the
 * seeded user is logged in. The helpers here bind RecyclerView rows on demand, filter backend
 * tables to that user, pick out the message a test created and tell whether a loading dialog is
 * up.
 */
package com.lorvitix.cn.points

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvitix.cn.BackendTest
import com.lorvitix.cn.R
import com.lorvitix.cn.model.integral.IntegralInfoListBean.ScoreOrigin
import com.lorvitix.cn.model.inventory.InventoryBean
import com.lorvitix.cn.ui.mine.apply_prize.ApplyPrizeActivity
import com.lorvitix.cn.ui.mine.apply_prize.detail.ApplyPrizeDetailActivity
import com.lorvitix.cn.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.cn.ui.mine.inventory.MyInventoryListAdapter
import com.lorvitix.cn.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.cn.ui.mine.sa_integral.detail.IntegralDetailActivity
import com.lorvitix.cn.ui.mine.sa_integral.mileage.MileageActivity
import com.lorvitix.cn.ui.mine.sa_integral.mileage.MileageBadgeActivity
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import com.lorvitix.cn.ui.dialog.showLoadingTipDialog
import com.lorvitix.cn.ui.mine.setting.BindAliPayNameActivity
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Points, mileage, prizes and warehouse against the backend stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class PointsTest : BackendTest() {

    /**
     * Runs before each test so every screen opens as user 10001, the same id the rows helper
     * filters on.
     */
    @Before
    fun seedUser() = loginSeedUser()

    /**
     * Scrolls to pos and idles the main looper so the layout manager binds that position, since
     * findViewHolderForAdapterPosition gives null for positions not laid out and the !! would then
     * fail the test.
     */
    private fun RecyclerView.row(pos: Int): View {
        scrollToPosition(pos)
        shadowOf(Looper.getMainLooper()).idle()
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Taps inside the most recently shown dialog, which is where the order-number dialog puts its
     * submit button.
     */
    private fun dialogTap(id: Int) = tap(ShadowDialog.getLatestDialog().findViewById(id))
    /**
     * A row with no userId makes get return null, so asString throws rather than the row being
     * skipped.
     */
    private fun rows(table: String) = backend.table(table).map { it.asJsonObject }.filter { it.get("userId").asString == "10001" }
    /** The one message the action added (new rows take ids from nextId, above the seeded ones). */
    private fun newMessage() = rows("messages").single { it.get("id").asLong >= 900000 }
    /**
     * The isShowing check drops dialogs that were shown and have since been dismissed, so only a
     * loading dialog still on screen counts.
     */
    private fun loading() = ShadowDialog.getShownDialogs().any { it is QMUITipDialog && it.isShowing }

    @Test
    fun pointsGradeSlotsApplyAlipayPopupAndDetailPages() {
        // The balance of 22 points is spread over 30 slots, one per point, so slot index n stands
        // for n + 1 points.
        val a = open<IntegralActivity>()
        waitUntil { a.adapter.data.size == 30 }
        assertEquals(22, a.adapter.currentIntegral)
        val list = a.findViewById<RecyclerView>(R.id.saIntegralRecyclerView)
        // 20 points reached and not applied: confirm dialog, then the prize list of that grade
        tap(list.row(19))
        confirmDialog()
        // nextStartedActivity removes the Intent it returns, so a later read sees only activities
        // started after this one.
        assertEquals("502", shadowOf(a).nextStartedActivity.getStringExtra("integralGradeId"))

        // Alipay-name popup: shown, ticked "don't show again", leads to the editor, not shown on the next visit
        val popup = a.findViewById<View>(R.id.bindAlipayDialog)
        assertEquals(View.VISIBLE, popup.visibility)
        // Ticking the checkbox before confirming is what keeps the popup hidden on the fresh
        // IntegralActivity opened below.
        tap(a.findViewById(R.id.checkedTips))
        tap(a.findViewById(R.id.dialog_default_confirm_button))
        assertEquals(View.GONE, popup.visibility)
        follow(a, BindAliPayNameActivity::class.java)
        assertEquals(View.GONE, open<IntegralActivity>().findViewById<View>(R.id.bindAlipayDialog).visibility)

        tap(a.findViewById(R.id.goToIntegralDetail))
        val d = follow(a, IntegralDetailActivity::class.java)
        // The detail screen's first page holds 10 entries, and currentIntegralNumber shows the
        // same 22 as the slot screen.
        waitUntil { d.adapter.data.size == 10 }
        assertEquals("22", d.text(R.id.currentIntegralNumber))
        assertEquals("2024-06-12 08:00", d.adapter.data[0].createdAt)
        val refresh = d.findViewById<SmartRefreshLayout>(R.id.integralDetailRefresh)
        refresh.autoLoadMore()
        // Each check advances 100 ms of looper time so the load-more callback can run; the second
        // page adds 2 entries, taking the list from 10 to 12.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); d.adapter.data.size == 12 }
        // autoRefresh reports whether it started a refresh; idling two seconds first lets the
        // layout settle after the load-more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(refresh.autoRefresh())
        // A refresh reloads page one, so the 12 rows shrink back to 10.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); d.adapter.data.size == 10 }
    }

    @Test
    fun wearBadgeAndReceiveAward() {
        val a = open<MileageActivity>()
        // The 2/3 badge count means two of the three listed badges are earned.
        waitUntil { a.adapter.data.size == 3 }
        assertEquals("当前里程积分：60", a.text(R.id.nowadaysMileageIntegral))
        assertEquals("2/3", a.text(R.id.mileageBadgeNumber))
        val list = a.findViewById<RecyclerView>(R.id.mileageBadgeRecyclerView)
        // Tapping badge 0's check image wears it: the row's used flag turns true and the backend
        // user's badgeId becomes 701.
        tap(list.row(0).findViewById(R.id.badgeCheckImg))
        waitUntil { a.text(R.id.levelTitle) == "初次见面" }
        assertTrue(a.adapter.data[0].used)
        assertEquals(701, backend.userById("10001")!!.get("badgeId").asInt)

        // Badge 1's receive button opens MileageBadgeActivity, whose button label changes once the
        // badge state loads and changes again after the award is taken.
        tap(list.row(1).findViewById(R.id.confirmBadgeReceiveBtn))
        val b = follow(a, MileageBadgeActivity::class.java)
        val btn = b.findViewById<TextView>(R.id.receiveStateBtn)
        waitUntil { btn.text == "领取奖励" }
        tap(btn)
        waitUntil { btn.text == "已领取" }
        // Taking the award adds 5 points, so 22 becomes 27, equal to the integral of the newest
        // scoreOrders row, and it adds a message of subtype 2.
        assertEquals(27, backend.userById("10001")!!.get("integral").asInt)
        assertEquals(2, newMessage().get("subtype").asInt)
        assertEquals(5, rows("scoreOrders").last().get("integral").asInt)
    }

    @Test
    fun applyPrizeOfGrade() {
        val list = open<ApplyPrizeActivity>("integralGradeId" to "502")
        waitUntil { list.adapter.data.size == 2 }
        val rv = list.findViewById<RecyclerView>(R.id.applyPrizeRecyclerView)
        // The second prize of grade 502 is refused with a toast and opens nothing; the first opens
        // its detail screen.
        tap(rv.row(1))
        assertEquals("库存不足", toast())
        tap(rv.row(0))
        val a = follow(list, ApplyPrizeDetailActivity::class.java)
        waitUntil { a.text(R.id.prizeTitle) == "星空限定手办" }
        // The detail shows the first of three banner images, and the prize description goes into
        // the WebView through loadDataWithBaseURL.
        assertEquals("1/3", a.text(R.id.bannerIndex))
        assertTrue(shadowOf(a.findViewById<android.webkit.WebView>(R.id.prizeContentWebView)).lastLoadDataWithBaseURL.data.contains("15cm"))
        assertFalse(loading())
        // two requests in a row: the loading dialog of the second closes when that one ends
        a.showLoadingTipDialog()
        hideLoadingTipDialog()
        a.showLoadingTipDialog()
        // The idle runs any work the first hide queued while the second dialog is up; after the
        // final hide no loading dialog may remain.
        shadowOf(Looper.getMainLooper()).idle()
        hideLoadingTipDialog()
        assertFalse(loading())

        tap(a.findViewById(R.id.applyBtn))
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("库存：2", sheet.findViewById<TextView>(R.id.inventoryNumber).text.toString())
        // The style sheet holds two options in layout order; the test names them white and black.
        val (white, black) = sheet.findViewById<ViewGroup>(R.id.optionPrizeLayout).children.toList()
        // Tapping the second style leaves it unselected and confirm disabled; only the first style
        // can be chosen, which enables confirm and names it in the chosen label.
        tap(black)
        assertFalse(black.isSelected)
        assertFalse(sheet.findViewById<View>(R.id.confirmBtn).isEnabled)
        tap(white)
        assertTrue(sheet.findViewById<View>(R.id.confirmBtn).isEnabled)
        assertEquals("已选：白色", sheet.findViewById<TextView>(R.id.alreadyChoose).text.toString())
        tap(sheet.findViewById(R.id.confirmBtn))
        // The wait ends when the result dialog with btn_confirm is up, after the apply request has
        // changed the backend.
        waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm) != null }
        // Applying takes one from the style's stock, 2 to 1, and adds one storehouse row for grade
        // 502.
        assertEquals(1, backend.table("prizeStyles")[0].asJsonObject.get("inventory").asInt)
        // gradeId may be missing, which get returns as null, or JSON null, which takeUnless turns
        // into null; either way the row is not counted.
        assertEquals(1, rows("storehouse").count { it.get("gradeId")?.takeUnless { g -> g.isJsonNull }?.asString == "502" })
        val msg = newMessage()
        assertEquals(1, msg.get("subtype").asInt)
        assertEquals("星空限定手办", msg.getAsJsonObject("messagePrizeInfo").get("prizeName").asString)
        // Confirming the result dialog finishes the detail screen and opens MyInventoryActivity.
        confirmDialog()
        assertTrue(a.isFinishing)
        follow(a, MyInventoryActivity::class.java)
    }

    @Test
    fun warehouseTabsPagesAndOrderNumber() {
        val a = open<MyInventoryActivity>()
        // The user's storehouse holds 11 rows: a first page of 10, then 1 more on load-more.
        waitUntil { a.adapter.data.size == 10 }
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.refreshInventoryLayout)
        refresh.autoLoadMore()
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); a.adapter.data.size == 11 }

        tap(a.findViewById(R.id.unSubmittedBtn))
        waitUntil { a.adapter.data.size == 3 }
        val rv = a.findViewById<RecyclerView>(R.id.inventoryRecyclerView)
        tap(rv.row(0).findViewById(R.id.submitBtn))
        // Submitting with an empty order number gets the server's missing-orderId toast, and the
        // row stays in the list of 3.
        dialogTap(R.id.submitOrderNumberBtn)
        waitUntil { toast() == "缺少参数 orderId" }
        assertEquals(3, a.adapter.data.size)
        tap(rv.row(0).findViewById(R.id.submitBtn))
        // With an order number, row 0, storehouse id 810, leaves the unsubmitted list (3 to 2),
        // stores that orderId with status 1 and adds a message of subtype 3.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.orderNumberInput).setText("TM20240620")
        dialogTap(R.id.submitOrderNumberBtn)
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); a.adapter.data.size == 2 }
        assertEquals("订单号已提交", toast())
        val item = rows("storehouse").single { it.get("id").asLong == 810L }
        assertEquals("TM20240620", item.get("orderId").asString)
        assertEquals(1, item.get("status").asInt)
        assertEquals(3, newMessage().get("subtype").asInt)
    }

    @Test
    fun gradeEligibility() {
        val a = open<IntegralActivity>()
        waitUntil { a.adapter.data.size == 30 }
        val slots = a.adapter.data
        // one slot per point; grades sit at their score, orders paint the rest by origin
        assertEquals(listOf(9, 19, 29), slots.indices.filter { slots[it].scoreOrigin == ScoreOrigin.PRIZE })
        assertEquals(listOf(true, false, false), listOf(9, 19, 29).map { slots[it].hasApply })
        // Slots below the balance take the origin of the order that earned them, while index 25,
        // above the balance of 22, has NONE.
        assertEquals(ScoreOrigin.TIAN_MAO_OR_OFFICIAL, slots[0].scoreOrigin)
        assertEquals(ScoreOrigin.OFFLINE_STORE, slots[3].scoreOrigin)
        assertEquals(ScoreOrigin.NONE, slots[25].scoreOrigin)
        val list = a.findViewById<RecyclerView>(R.id.saIntegralRecyclerView)
        // The prize tag marks the 20-point grade, which is reached and not yet applied.
        assertEquals(View.VISIBLE, list.row(19).findViewById<View>(R.id.prizeTag).visibility)
        // The applied 10-point grade answers with a toast, the 30-point slot starts the prize list
        // of grade 503, and a slot that is not a grade starts nothing.
        tap(list.row(9))
        assertEquals("该档位的奖品已申领", toast())
        tap(list.row(29))
        assertEquals("503", shadowOf(a).nextStartedActivity.getStringExtra("integralGradeId"))
        tap(list.row(5))
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }

    @Test
    fun inventoryOfStylesAndPrizes() {
        // Opens prize 201 of grade 502 directly; a non-null prizeStyleListBean means its styles
        // have loaded.
        val a = open<ApplyPrizeDetailActivity>("id" to "201", "integralGradeId" to "502")
        waitUntil { a.prizeStyleListBean != null }
        tap(a.findViewById(R.id.applyBtn))
        val sheet = ShadowDialog.getLatestDialog()
        val stock = sheet.findViewById<TextView>(R.id.inventoryNumber)
        assertEquals("库存：2", stock.text.toString())
        // choosing a style asks the server for its stock
        backend.table("prizeStyles")[0].asJsonObject.addProperty("inventory", 1)
        tap(sheet.findViewById<ViewGroup>(R.id.optionPrizeLayout).getChildAt(0))
        waitUntil { stock.text.toString() == "库存：1" }
        // a style without stock is refused (as the sheet's confirm button asks), and the loading dialog goes away
        a.haveLoadingViewModel!!.requestApplyPrize("302", "502")
        waitUntil { !loading() }
        assertEquals(11, rows("storehouse").size)
        // Confirming the chosen style, whose stock is 1, adds the twelfth row and leaves that
        // stock at 0.
        tap(sheet.findViewById(R.id.confirmBtn))
        waitUntil { !loading() }
        assertEquals(12, rows("storehouse").size)
        assertEquals(0, backend.table("prizeStyles")[0].asJsonObject.get("inventory").asInt)

        val list = open<ApplyPrizeActivity>("integralGradeId" to "502")
        waitUntil { list.adapter.data.size == 2 }
        val row = list.findViewById<RecyclerView>(R.id.applyPrizeRecyclerView).row(0)
        // With the style's stock at 0, the first prize row of the grade shows the shortage mark.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.saInventoryShortage).visibility)
    }

    @Test
    fun statusFiltersAndRelabelledTabs() {
        // Reduces the list to distinct (ifCommitShopOrder, status) pairs, so the checks ignore
        // order and duplicates.
        fun states(a: MyInventoryActivity) = a.adapter.data.map { it.ifCommitShopOrder to it.status }.toSet()
        val a = open<MyInventoryActivity>()
        waitUntil { a.adapter.data.size == 10 }
        // With order codes on, the two tabs split the 11 rows 8 and 3: committed rows with status
        // 1 to 3, and uncommitted rows with status 0.
        tap(a.findViewById(R.id.submittedBtn))
        waitUntil { a.adapter.data.size == 8 }
        assertEquals(setOf(true to 1, true to 2, true to 3), states(a))
        tap(a.findViewById(R.id.unSubmittedBtn))
        waitUntil { a.adapter.data.size == 3 }
        assertEquals(setOf(false to 0), states(a))

        // order_code_key off: the tabs read matched / unmatched and send 3 / 4
        SharedPreferencesUtil.putHashMapData("APP_CONFIGURATION_KEY", hashMapOf("order_code_key" to false))
        val b = open<MyInventoryActivity>()
        assertEquals("已匹配", b.text(R.id.submittedBtnText))
        assertEquals("未匹配", b.text(R.id.unSubmittedBtnText))
        waitUntil { b.adapter.data.size == 10 }
        tap(b.findViewById(R.id.submittedBtn))
        waitUntil { b.adapter.data.size == 5 }
        assertEquals(setOf(true to 2, true to 3), states(b))
        tap(b.findViewById(R.id.unSubmittedBtn))
        waitUntil { b.adapter.data.size == 6 }
        assertEquals(setOf(false to 0, true to 1), states(b))
        assertEquals(View.GONE, b.findViewById<RecyclerView>(R.id.inventoryRecyclerView).row(0).findViewById<View>(R.id.submitBtn).visibility)
    }

    @Test
    fun recycledRowShowsItsOwnState() {
        // The fourth argument is true exactly when status is 3; the other values are fixed.
        fun item(commit: Boolean, status: Int) = InventoryBean(0, 1, commit, status == 3, 0, "", "立牌", status, "", "标准款")
        val adapter = MyInventoryListAdapter(true).apply { setNewData(mutableListOf(item(false, 0), item(true, 3))) }
        val rv = RecyclerView(app).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        // One holder is bound to row 0 and then row 1, as recycling would do. Row 0 shows submit,
        // and the later bind of the committed status-3 row must hide submit and matchTime, so
        // nothing carries over from the first bind.
        val holder = adapter.onCreateViewHolder(rv, 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.getView<View>(R.id.submitBtn).visibility)
        adapter.onBindViewHolder(holder, 1)
        assertEquals("失效", holder.getView<TextView>(R.id.applyState).text.toString())
        assertEquals(View.GONE, holder.getView<View>(R.id.submitBtn).visibility)
        assertEquals(View.GONE, holder.getView<View>(R.id.matchTime).visibility)
    }
}
