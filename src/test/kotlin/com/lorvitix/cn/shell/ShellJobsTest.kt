/*
 * Checks app start, the tab shell and the home tab under Robolectric with native graphics. Each
 * next screen is launched from the Intent the previous screen actually started, never picked by
 * the test. launch builds and resumes an activity from an Intent's component, started drains every
 * Intent an activity recorded, and idle moves the main looper clock forward so delayed steps such
 * as the start screen's wait can fire. Values kept by SharedPreferencesUtil in one step decide
 * what the next launch shows, as with the consent flag, the seen splash pages, cached function
 * flags and the birthday card's last showing.
 */
package com.lorvitix.cn.shell

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Placeholder
import com.lorvitix.cn.BackendTest
import com.lorvitix.cn.R
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.ui.TabMainActivity
import com.lorvitix.cn.ui.TabMainViewModel
import com.lorvitix.cn.ui.home.BirthDayCardActivity
import com.lorvitix.cn.ui.home.HomeFragment
import com.lorvitix.cn.ui.mine.MineFragment
import com.lorvitix.cn.ui.mine.login.register.RegisterActivity
import com.lorvitix.cn.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.cn.ui.news.NewsFragment
import com.lorvitix.cn.ui.photo.photo_list.PhotoListFragment
import com.lorvitix.cn.ui.splash.SplashActivity
import com.lorvitix.cn.ui.splash.StartActivity
import com.lorvitix.cn.ui.store.tab.StoreFragment
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar

/** The start, the tab shell, the home tab, and the rules they rest on, from the app's start or the screens' real Intents. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShellJobsTest : BackendTest() {
    /**
     * The five bottom tabs in pager order; tests index fragmentList and pager.currentItem with the
     * same positions.
     */
    private val tabs = intArrayOf(R.id.tabHome, R.id.tabNews, R.id.tabStore, R.id.tabPhoto, R.id.tabMine)

    /**
     * The class comes from the Intent's component name, and setup takes the activity through
     * create, start and resume.
     */
    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Starts from the launch Intent the package manager reports for the app, as a home screen
     * would.
     */
    private fun launcher() = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    /**
     * With the default of 0 seconds it runs only tasks already due, without moving the clock.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * Each read removes the Intent it returns, so the sequence stops at the first null and a later
     * call sees only newer Intents.
     */
    private fun started(from: Activity): List<Intent> = generateSequence { shadowOf(from).nextStartedActivity }.toList()
    private fun List<Intent>.names() = map { it.component!!.className }
    private fun visible(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /** Taps the character at [offset] of [tv] (a touch down and up where it is drawn). */
    private fun tapChar(tv: TextView, offset: Int) {
        val l = tv.layout
        val line = l.getLineForOffset(offset)
        // x is halfway between this character's edge and the next one's, and y is the middle of
        // its line; the total paddings shift both from layout to view coordinates, so the touch
        // lands on that character.
        val x = (l.getPrimaryHorizontal(offset) + l.getPrimaryHorizontal(offset + 1)) / 2 + tv.totalPaddingLeft
        val y = (l.getLineTop(line) + l.getLineBottom(line)) / 2f + tv.totalPaddingTop
        for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x, y, 0))
        idle()
    }

    /**
     * The default content view picks out the app's own prompt dialogs from all shown dialogs.
     */
    private fun popDialog() = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<View>(R.id.dialog_default_content) != null }

    @Test
    fun startConsentSplashSkipReachesTabShell() {
        val start = launcher()
        assertTrue(start is StartActivity)
        // No dialog is up after one second, and by three seconds the consent dialog is shown.
        idle(1)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        idle(2)
        val consent = ShadowDialog.getLatestDialog() as AlertDialog
        val text = consent.findViewById<ViewGroup>(android.R.id.custom).getChildAt(0) as TextView
        val spans = text.text as Spanned
        // Characters 51 to 57 and 58 to 64 each carry exactly one colour span and one underline
        // span with exactly those bounds; offsets 53 and 60 fall inside them.
        for ((from, to) in listOf(51 to 57, 58 to 64)) for (type in listOf(ForegroundColorSpan::class.java, UnderlineSpan::class.java))
            assertEquals(1, spans.getSpans(from, to, type).count { spans.getSpanStart(it) == from && spans.getSpanEnd(it) == to })
        for ((offset, title) in listOf(53 to "隐私保护", 60 to "使用条款")) {
            tapChar(text, offset)
            val sheet = ShadowDialog.getLatestDialog()
            assertEquals(title, sheet.findViewById<TextView>(R.id.agreementTitle).text.toString())
            assertTrue(shadowOf(sheet.findViewById<WebView>(R.id.agreementWebView)).lastLoadDataWithBaseURL.data.contains("<h3>$title</h3>"))
            sheet.findViewById<View>(R.id.closeBtn).performClick(); idle()
            // Closing an agreement sheet must leave the consent dialog open.
            assertTrue(!sheet.isShowing && consent.isShowing)
        }
        // Accepting stores the consent flag as true and finishes the start screen after it starts
        // exactly one activity, the splash.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(true, SharedPreferencesUtil.getValue("IS_POP_PRIVACY_DIALOG", false))
        assertTrue(start.isFinishing)

        val splash = launch(started(start).single()) as SplashActivity
        assertEquals(5, splash.findViewById<ViewPager2>(R.id.splashViewPager2).adapter!!.itemCount)
        // Skip leaves the five-page splash at once for the tab shell, whose first fragment is
        // resumed once all tabs are visible.
        splash.findViewById<View>(R.id.jumpOverAction).performClick(); idle()
        val main = launch(started(splash).single()) as TabMainActivity
        waitUntil { tabs.all { visible(main, it) } }
        assertTrue(main.fragmentList[0].isResumed)
    }

    @Test
    fun tabShellSwitchesTabsAndRunsItsChecks() {
        loginSeedUser()
        // A birthday of now and 8 points make the shell raise both the birthday card and the
        // near-grade prompt.
        backend.userById("10001")!!.apply { addProperty("birthday", System.currentTimeMillis().toString()); addProperty("integral", 8) }
        val main = open<TabMainActivity>()
        val pager = main.findViewById<ViewPager2>(R.id.fragmentViewPager)
        waitUntil { popDialog() != null && tabs.all { visible(main, it) } }
        val expected = listOf(HomeFragment::class, NewsFragment::class, StoreFragment::class, PhotoListFragment::class, MineFragment::class)
        // Clicking from the last tab back to the first moves the pager on every click; each click
        // must select the page of the same index and mark that tab selected.
        for (i in tabs.indices.reversed()) {
            main.findViewById<View>(tabs[i]).performClick(); idle()
            assertEquals(i, pager.currentItem)
            assertTrue(expected[i].isInstance(main.fragmentList[i]) && main.findViewById<View>(tabs[i]).isSelected)
        }
        // points 8, grades 5/10/20: two short of 10
        val pop = popDialog()!!
        // With 8 points and grades at 5, 10 and 20, the prompt text is the string resource
        // formatted with the next grade, 10, and the gap, 2.
        assertTrue(pop.findViewById<TextView>(R.id.dialog_default_content).text.contains(app.getString(R.string.pop_integral_near_grade_tip, 10, 2)))
        pop.findViewById<View>(R.id.btn_confirm).performClick(); idle()
        val opened = started(main)
        // The set holds both the card started by the birthday check and IntegralActivity started
        // by the prompt, whatever their order.
        assertEquals(setOf(BirthDayCardActivity::class.java.name, IntegralActivity::class.java.name), opened.names().toSet())

        val card = launch(opened.first { it.component!!.className == BirthDayCardActivity::class.java.name })
        card.findViewById<View>(R.id.savePicture).performClick(); idle()
        // Lists every image in MediaStore as a content Uri; exactly one must exist after saving.
        val saved = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns._ID), null, null, null)!!
            .use { c -> List(c.count) { c.moveToPosition(it); ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)) } }
        val picture = app.contentResolver.openInputStream(saved.single())!!.use { BitmapFactory.decodeStream(it) }
        val shown = card.findViewById<View>(R.id.ScreenshotNickName).parent as View
        // The saved picture has the same size as the view that holds the nickname, so what is
        // saved is that drawn card.
        assertEquals(shown.width to shown.height, picture.width to picture.height)

        main.findViewById<View>(R.id.tabMine).performClick()
        // Posting gotoPrimaryPage on the bus returns the pager from Mine to the home tab.
        LiveDataBus.postBus("gotoPrimaryPage"); idle()
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun homeTabShowsTheServersBackgroundAndBubbles() {
        val home = open<TabMainActivity>().fragmentList[0].requireView()
        val background = home.findViewById<ImageView>(R.id.homeBackgroundImage)
        waitUntil { background.drawable != null }
        val png = Placeholder.png("files/img/home_background.png")!!
        val shown = Bitmap.createBitmap(background.width, background.height, Bitmap.Config.ARGB_8888).also { background.draw(Canvas(it)) }
        // Passes only if the served image, scaled into the view, has the same colour at the view's
        // centre as at the image's corner.
        assertEquals(BitmapFactory.decodeByteArray(png, 0, png.size).getPixel(0, 0), shown.getPixel(shown.width / 2, shown.height / 2))
        val bubbles = home.findViewById<RecyclerView>(R.id.homeBubbleRecyclerView)
        waitUntil { bubbles.childCount == 2 }
        // The two bubbles appear in the order the server lists them.
        assertEquals(listOf("新品上市", "附近门店"), (0 until 2).map { bubbles.getChildAt(it).findViewById<TextView>(R.id.bubbleName).text.toString() })
    }

    @Test
    fun consentFlagSkipsTheDialogAndSplashGoesStraightOnOnceSeen() {
        // With consent already stored, no dialog appears even after three seconds and the start
        // screen goes straight to the splash.
        SharedPreferencesUtil.putValue("IS_POP_PRIVACY_DIALOG", true)
        val start = launcher()
        idle(3)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        val splash = launch(started(start).single()) as SplashActivity
        val next = splash.findViewById<TextView>(R.id.nextPageAction)
        // Four taps reach the last of the five pages, where the button's label becomes the
        // join-member string.
        repeat(4) { next.performClick(); idle(1) }
        assertEquals(app.getString(R.string.splash_join_to_member), next.text.toString())
        next.performClick(); idle()
        val toMain = started(splash).single()
        // That last tap starts the tab shell with gotoRegisterActivity set, and the shell then
        // starts only RegisterActivity.
        assertEquals(true, toMain.getBooleanExtra("gotoRegisterActivity", false))
        assertEquals(listOf(RegisterActivity::class.java.name), started(launch(toMain)).names())
        // second start: the pages were seen, Splash hands straight on to TabMain
        val second = launch(started(launcher().also { idle(3) }).single())
        assertTrue(second.isFinishing)
        assertEquals(listOf(TabMainActivity::class.java.name), started(second).names())
    }

    @Test
    fun functionFlagsHideTabsAndAreCached() {
        // Turning off the function at index 1 hides the store tab and its image while the other
        // four tabs stay.
        backend.table("functions")[1].asJsonObject.addProperty("ifEnable", false)
        val main = open<TabMainActivity>()
        waitUntil { visible(main, R.id.tabNews) }
        assertEquals(listOf(true, true, false, true, true), tabs.map { visible(main, it) })
        assertFalse(visible(main, R.id.tabStoreImage))
        // the server out of reach: the cached flags still apply
        System.setProperty("api.baseUrl", "http://localhost:1/")
        val offline = open<TabMainActivity>()
        idle(1)
        assertEquals(listOf(true, true, false, true, true), tabs.map { visible(offline, it) })
    }

    @Test
    fun birthdayCardOpensOncePerYear() {
        loginSeedUser()
        // Opens a fresh shell, waits until the birthday request key holds a value, then reports
        // whether the card was started.
        fun cardOpened(): Boolean {
            val main = open<TabMainActivity>()
            waitUntil { ViewModelProvider(main)[TabMainViewModel::class.java].run { getMutableLiveData<Any>(requestBirthDayKey).value } != null }
            return started(main).names().contains(BirthDayCardActivity::class.java.name)
        }
        // Without a birthday no card opens, and a birthday falling on today opens one.
        assertFalse(cardOpened())
        // born on this day thirty years ago
        val born = Calendar.getInstance().apply { add(Calendar.YEAR, -30) }.timeInMillis
        backend.userById("10001")!!.addProperty("birthday", born.toString())
        assertTrue(cardOpened())
        // Opening the card records this year's showing, so the next visit does not open it.
        launch(Intent(app, BirthDayCardActivity::class.java))
        assertFalse(cardOpened())
        val lastYear = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.timeInMillis
        // Storing last year's time as the user's last showing makes the card due again.
        SharedPreferencesUtil.putHashMapData("CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG", hashMapOf("10001" to lastYear))
        assertTrue(cardOpened())
    }
}
