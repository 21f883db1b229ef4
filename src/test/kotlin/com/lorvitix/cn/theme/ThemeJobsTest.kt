/*
 * Robolectric tests of the theme center and theme detail screens: category tabs, the local "my
 * themes" list, downloading and using a theme skin, and dropping expired themes. Each test starts
 * by closing ThemeDatabase's process-wide instance, so the database opens fresh for that test's
 * app, and then logs in the seed user. The helpers find the RecyclerView of a category fragment by
 * its id argument and read theme cards by name and by whether their in-use mark is visible. Using
 * a theme is checked through the text colour after recolouring, the downloaded skin file and a
 * pixel drawn from the detail window.
 */
package com.lorvitix.cn.theme

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.JsonObject
import com.lorvitix.cn.BackendTest
import com.lorvitix.cn.R
import com.lorvitix.cn.dao.LocalTheme
import com.lorvitix.cn.dao.ThemeDatabase
import com.lorvitix.cn.ui.mine.theme.ThemeCenterActivity
import com.lorvitix.cn.ui.mine.theme.detail.ThemeDetailActivity
import com.lorvitix.cn.ui.mine.theme.recommend_theme.item_fragment.RecommendThemeItemFragment
import com.lorvitix.cn.utils.getAppThemeExternalDownloadPath
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * A fixed screen size and density make the drawn window, and the pixel position sampled from it,
 * the same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class ThemeJobsTest : BackendTest() {

    /**
     * Resets the static INSTANCE field by reflection, closing any open database first; without
     * this a later test would reuse a database bound to an earlier test's app.
     */
    @Before
    fun freshThemeDatabase() {
        // ThemeDatabase keeps one instance per process; each test's app has its own database file
        ThemeDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
            .let { (it.get(null) as ThemeDatabase?)?.close(); it.set(null, null) }
        loginSeedUser()
    }

    /**
     * Reads the locally stored theme rows in the order the dao returns them.
     */
    private fun localThemes() = runBlocking { ThemeDatabase.getDatabase(this).themeDao().getLocalThemeList() }

    /**
     * Keeps only children that contain a theme name, so other child views in the list are skipped.
     */
    private fun RecyclerView.cards() = (0 until childCount).map { getChildAt(it) }.filter { it.findViewById<View>(R.id.themeName) != null }
    private fun RecyclerView.names() = cards().map { it.findViewById<TextView>(R.id.themeName).text.toString() }
    /**
     * A card counts as marked when its current-theme image is visible.
     */
    private fun RecyclerView.marked() = cards().filter { it.findViewById<View>(R.id.currentThemeImg).visibility == View.VISIBLE }
        .map { it.findViewById<TextView>(R.id.themeName).text.toString() }

    /**
     * Finds the category fragment by the id in its arguments; "0" is the all list.
     */
    private fun ThemeCenterActivity.category(id: String): RecyclerView = supportFragmentManager.fragments
        .first { it is RecommendThemeItemFragment && it.arguments?.getString("id") == id }.requireView().findViewById(R.id.recommendThemeRecyclerView)

    /**
     * Waits until the fragments exist and the all list shows three themes, the number in the
     * seeded backend.
     */
    private fun openThemeCenter() = Robolectric.buildActivity(ThemeCenterActivity::class.java).setup().get().also { a ->
        waitUntil { a.supportFragmentManager.fragments.any { it is RecommendThemeItemFragment } && a.category("0").names().size == 3 }
    }

    /**
     * Tapping the tab shows the local list that the helper then returns.
     */
    private fun ThemeCenterActivity.myThemes(): RecyclerView {
        tap(findViewById(R.id.myThemeTv))
        return findViewById(R.id.myThemeRecyclerView)
    }

    /** From the theme center's "all" list, the detail of the theme named [name]. */
    private fun openDetail(center: ThemeCenterActivity, name: String): ThemeDetailActivity {
        val list = center.category("0")
        tap(list.cards()[list.names().indexOf(name)])
        // Builds the detail screen from the intent the tap started, so it gets the same extras as
        // in the app.
        val detail = Robolectric.buildActivity(ThemeDetailActivity::class.java, shadowOf(center).nextStartedActivity).setup().get()
        // Waits for both the title and a non-empty button label, since the detail and its local
        // state load separately.
        waitUntil { detail.findViewById<TextView>(R.id.themeTitle).text == name && detail.findViewById<TextView>(R.id.downloadBtnText).text.isNotEmpty() }
        return detail
    }

    private fun ThemeDetailActivity.button() = findViewById<TextView>(R.id.downloadBtnText)

    /** Taps download and waits until the theme is stored (the label turns to "use" a little earlier). */
    private fun download(detail: ThemeDetailActivity) {
        tap(detail.findViewById(R.id.downloadBtn))
        // Waits on the view model's flag for a locally stored theme rather than on the button
        // label.
        waitUntil { detail.viewModel!!.run { getMutableLiveData<Boolean>(getLocalHaveThemeByIdKey).value } == true }
        // A downloaded theme that is not yet in use shows "使用".
        assertEquals("使用", detail.button().text)
    }

    private fun downloadAndUse(detail: ThemeDetailActivity) {
        download(detail)
        // The second tap on the same button uses the downloaded theme.
        tap(detail.findViewById(R.id.downloadBtn))
    }

    @Test
    fun themeCenterShowsCategoriesWithTheirThemesAndTheLocalThemes() {
        val center = openThemeCenter()
        val tabs = center.findViewById<SlidingTabLayout>(R.id.slidingClassicTabLayout)
        assertEquals(listOf("全部", "清新", "经典"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        assertEquals(listOf("海盐蓝", "抹茶绿", "经典黑"), center.category("0").names())
        // Taps the third tab through its title's parent, the view that takes the click.
        tap(tabs.getTitleView(2).parent as View)
        // Waits until all three category fragments have views before reading the lists.
        waitUntil { center.supportFragmentManager.fragments.count { it is RecommendThemeItemFragment && it.view != null } == 3 }
        waitUntil { center.category("2").names() == listOf("经典黑") }
        assertEquals(listOf("海盐蓝", "抹茶绿"), center.category("1").names())

        val mine = center.myThemes()
        // A fresh database holds only the default theme, which is also marked as in use.
        waitUntil { mine.names() == listOf("默认主题") }
        assertEquals(listOf("默认主题"), mine.marked())
    }

    @Test
    fun detailDownloadsTheSkinUsingItRecoloursTheAppAndTheDefaultRestoresIt() {
        val center = openThemeCenter()
        val detail = openDetail(center, "抹茶绿")
        // The package size is shown in megabytes with one decimal place.
        assertEquals("主题大小：0.8M", detail.findViewById<TextView>(R.id.themePackageSize).text.toString())
        // The loading dialog is closed once the detail has loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // the loading dialog
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.themeRecyclerView).adapter!!.itemCount)
        assertEquals("下载", detail.button().text)
        val title = detail.findViewById<TextView>(R.id.themeTitle)
        // The colour before any skin is applied, which the skin later replaces.
        assertEquals(0xFF80779B.toInt(), title.currentTextColor)

        downloadAndUse(detail)
        // The downloaded skin for theme 102 maps the colour 80779B to FF2F5D3A, the colour the
        // title takes once the skin is used.
        assertTrue(File(getAppThemeExternalDownloadPath("102")).readText().contains("color.color_80779B=#FF2F5D3A"))
        // The database keeps the default row "1" and appends the downloaded "102".
        assertEquals(listOf("1", "102"), localThemes().map { it.themeId })
        assertEquals("使用中", detail.button().text)
        // Idling the main looper lets the recolouring run before the colour is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0xFF2F5D3A.toInt(), title.currentTextColor)
        val root = detail.window.decorView
        // Draws the whole window into a bitmap, so the button background colour can be read as it
        // is painted.
        val png = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val btn = detail.findViewById<View>(R.id.downloadBtn)
        val at = IntArray(2).also { btn.getLocationInWindow(it) }
        // Samples 4 px below the top of the button at its horizontal centre.
        assertEquals(0xFF5A9E6F.toInt(), png.getPixel(at[0] + btn.width / 2, at[1] + 4))

        // the detail opened again and both lists mark the theme in use by its id
        val again = openDetail(center, "抹茶绿")
        assertEquals("使用中", again.button().text)
        // A theme in use cannot be downloaded or used again, so the button is disabled.
        assertFalse(again.findViewById<View>(R.id.downloadBtn).isEnabled)
        val reopened = openThemeCenter()
        // A new theme center marks the theme in use by its id, in the all list as well.
        assertEquals(listOf("抹茶绿"), reopened.category("0").marked())
        val mine = reopened.myThemes()
        waitUntil { mine.names() == listOf("默认主题", "抹茶绿") }
        assertEquals(listOf("抹茶绿"), mine.marked())
        // The skin also recolours the text of other cards, the default card included.
        assertEquals(0xFF2F5D3A.toInt(), mine.cards()[0].findViewById<TextView>(R.id.themeName).currentTextColor)

        tap(mine.cards()[0])
        // Switching back to the default theme asks for confirmation first.
        confirmDialog()
        waitUntil { mine.marked() == listOf("默认主题") }
        // Once the default is back, the theme names return to their original colour.
        assertEquals(0xFF80779B.toInt(), mine.cards()[1].findViewById<TextView>(R.id.themeName).currentTextColor)
    }

    @Test
    fun expiredThemesLeaveTheLocalListAndANewDownloadKeepsTheOtherRows() {
        // The first read of the database inserts the default theme row "1".
        localThemes() // opening adds the default theme
        runBlocking {
            val dao = ThemeDatabase.getDatabase(this).themeDao()
            dao.insertLocalTheme(LocalTheme(0, "101", "", "", "海盐蓝"))
            dao.insertLocalTheme(LocalTheme(0, "102", "", "", "抹茶绿"))
        }
        // Marks theme 101 as expired in the backend before the center loads.
        backend.table("themes").map { it as JsonObject }.first { it["id"].asString == "101" }.addProperty("expired", true)
        val center = Robolectric.buildActivity(ThemeCenterActivity::class.java).setup().get()
        val mine = center.myThemes()
        // The local list leaves out the expired theme.
        waitUntil { mine.names() == listOf("默认主题", "抹茶绿") }
        // The expired row is deleted from the database as well, not only hidden.
        assertEquals(listOf("1", "102"), localThemes().map { it.themeId })

        // The all list also leaves out the expired theme, so it shows two.
        waitUntil { center.supportFragmentManager.fragments.any { it is RecommendThemeItemFragment } && center.category("0").names().size == 2 }
        // Switches back from the local list to the recommended lists before opening a detail.
        tap(center.findViewById(R.id.commendThemeTv))
        val detail = openDetail(center, "经典黑")
        download(detail)
        // A new download appends its row and keeps the rows already stored.
        assertEquals(listOf("1", "102", "103"), localThemes().map { it.themeId })
    }
}
