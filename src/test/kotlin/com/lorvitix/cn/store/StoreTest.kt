/*
 * Robolectric tests that drive the store screens against the backend from BackendTest: the store
 * tab list and its paging, the three-level area chooser and its location header, store detail, the
 * map screen's navigation sheet, QR check-in and the distance labels. Each test sets a device
 * position and geocoder answer through locateAt, opens a screen, and waits with waitUntil for
 * asynchronous loads before asserting. PlaceGeocoder's address lives in a companion object, so it
 * is process-wide and is replaced on every locateAt call. Results move between screens as started
 * intents that are read or delivered back by hand, or as LiveDataBus values that answers collects.
 */
package com.lorvitix.cn.store

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.map.MapView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.lorvitix.cn.BackendTest
import com.lorvitix.cn.R
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.custom_view.qrcode.core.QRCodeView
import com.lorvitix.cn.custom_view.qrcode.zxing.QRCodeEncoder
import com.lorvitix.cn.model.store.StoreBean
import com.lorvitix.cn.ui.TabMainActivity
import com.lorvitix.cn.ui.mine.message.MyMessageActivity
import com.lorvitix.cn.ui.store.choose_city.ChooseAreaActivity
import com.lorvitix.cn.ui.store.choose_city.areaList
import com.lorvitix.cn.ui.store.choose_city.loadAreaList
import com.lorvitix.cn.ui.store.detail.StoreDetailActivity
import com.lorvitix.cn.ui.store.map.MapNavigationActivity
import com.lorvitix.cn.ui.store.scan_qrcode.ScanQRCodeActivity
import com.lorvitix.cn.ui.store.tab.OfflineProxyStoreAdapter
import com.lorvitix.cn.ui.store.tab.StoreFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Locale

/** The device's geocoder: answers [address] for any fix (Robolectric's own keeps answers per Geocoder instance). */
@Implements(Geocoder::class)
class PlaceGeocoder {
    /**
     * Ignores the coordinates and max and returns a list of zero or one element, so the geocoder
     * gives no address until locateAt sets one.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> = listOfNotNull(address)

    /**
     * The companion holds state shared by every PlaceGeocoder and every test in the process, so
     * each test that relies on an address must set it first.
     */
    companion object {
        // A null address makes getFromLocation return an empty list, not null.
        var address: Address? = null

        // Reports a geocoder as present, so code that checks for one before geocoding goes on to
        // call getFromLocation.
        @JvmStatic
        @Implementation
        fun isPresent() = true
    }
}

/** Store tab, area chooser, store detail, map and QR check-in against the backend stand-in, and their rules. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlaceGeocoder::class])
class StoreTest : BackendTest() {

    /**
     * Runs before each test, so every screen opens with the seeded user logged in.
     */
    @Before
    fun seedUser() = loginSeedUser()

    /** Grants location (and camera) and sets the device's fix and the address the geocoder gives for it. */
    private fun locateAt(lat: Double, lng: Double, province: String = "北京市", city: String = "东城区", grant: Boolean = true) {
        // With grant = false no permission is granted, but the fix and the address below are still
        // set; areaIdsWithoutLocationPermission relies on this to show that the list ignores a
        // known position it may not use.
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
        // The fix is set as the GPS provider's last known location, not as a live update, so it
        // only takes effect when the code reads the last known location.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng })
        // Replaces the shared address each time, which is how the later tests change the place
        // without rebuilding the geocoder.
        PlaceGeocoder.address = Address(Locale.CHINA).apply {
            countryName = "中国"; adminArea = province; locality = city; thoroughfare = "王府井大街"; subThoroughfare = "1号"
        }
    }

    /**
     * Walks the view tree depth first and collects every TextView in layout order; navigate uses
     * it to find a label inside the dialog's decor view.
     */
    private fun View.texts(): List<TextView> = when (this) {
        is TextView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The list's rows as the texts they show. */
    private fun RecyclerView.rows(id: Int): List<String> = (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    /**
     * Looks only at children that are laid out, not at all adapter items, and throws
     * NoSuchElementException when no row shows the text.
     */
    private fun RecyclerView.row(id: Int, text: String): View = (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(id)?.text == text }

    /** Ids a picker answers on [key]. */
    private fun answers(key: String): MutableList<List<*>> = mutableListOf<List<*>>().also { got ->
        val owner = object : LifecycleOwner {
            // The registry starts RESUMED, so the LiveDataBus observer is active at once and gets
            // values without driving any lifecycle events.
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            // The override returns the prepared registry, so the owner never leaves RESUMED while
            // a test runs.
            override fun getLifecycle() = registry
        }
        // Each value posted on the key is appended, so a test can check both how many answers
        // arrived and what they contained.
        LiveDataBus.observe<List<*>>(owner, key) { got += it }
    }

    /** The app's main screen as the splash opens it, with the store tab tapped. */
    private fun storeTab(): Pair<TabMainActivity, StoreFragment> {
        // An empty informationId opens the main screen with no message to show first.
        val main = open<TabMainActivity>("informationId" to "")
        // Waits for the area list to load before tapping, because the store tab looks up its area
        // in that list.
        waitUntil { areaList.isNotEmpty() }
        // Tapping the tab is what makes the store fragment start loading its list.
        tap(main.findViewById(R.id.tabStore))
        // The store fragment is expected at index 2 of fragmentList; if the tab order changes,
        // this cast fails.
        return main to main.fragmentList[2] as StoreFragment
    }

    /** A camera frame (NV21) showing the QR code of [text]. */
    private fun frame(text: String, size: Int = 240): ByteArray {
        // Encodes text as a size-by-size QR bitmap and copies its ARGB pixels row by row.
        val pixels = IntArray(size * size).also { QRCodeEncoder.syncEncodeQRCode(text, size).getPixels(it, 0, size, 0, 0, size, size) }
        // NV21 is size*size luma bytes followed by size*size/2 chroma bytes; for 240 that is 57600
        // + 28800 = 86400 bytes. A black pixel gives luma 0 and anything else 255, and every
        // chroma byte, where i >= pixels.size, is 255.
        return ByteArray(size * size * 3 / 2) { i -> (if (i < pixels.size && pixels[i] == Color.BLACK) 0 else 255).toByte() }
    }

    /**
     * The fix is 0.5 thousandths of a degree west of 王府井旗舰店, so it falls under 100 m and the row
     * reads "<100m".
     */
    @Test
    fun storeTabListsLocatedAreaTakesChosenAreaOpensStoreAndMessages() {
        // One message is added to the seeded user's unread ones, and the badge counts both.
        backend.addMessage("10001", 1, 1, 0, "欢迎", "欢迎加入")
        locateAt(39.9155, 116.4110)
        val (main, tab) = storeTab()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.storeRecycleView)
        // Waits for both rows, because the list fills in asynchronously after the location and
        // area lookups.
        waitUntil { list.rows(R.id.storeName).size == 2 }
        assertEquals("东城区", main.text(R.id.cityTitle))
        assertEquals(listOf("王府井旗舰店", "东单店"), list.rows(R.id.storeName))
        assertEquals(listOf("<100m", ">1km"), list.rows(R.id.distance))
        // Two stores fit in one page, so the load-more module ends without asking for a second
        // page.
        assertEquals(LoadMoreStatus.End, tab.adapter.loadMoreModule.loadMoreStatus) // 只有一页
        val badge = main.findViewById<TextView>(R.id.unreadMessageNumber)
        waitUntil { badge.text == "6" } // five seeded unread messages and this one
        assertEquals(View.VISIBLE, badge.visibility)
        tap(main.findViewById(R.id.rightImage))
        // The message icon only starts MyMessageActivity; the test checks the intent and does not
        // open the screen.
        assertEquals(MyMessageActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // 城市选择: 中国 -> 上海 -> 浦东, 答案回到门店页
        tap(main.findViewById(R.id.centerView))
        // Each level of the chooser opens a new ChooseAreaActivity, which follow takes from the
        // started intent.
        val country = follow(main, ChooseAreaActivity::class.java)
        val countries = country.findViewById<RecyclerView>(R.id.chooseAreaRecyclerView)
        // Each row shows its area name with the number of stores in brackets.
        waitUntil { countries.rows(R.id.areaName).contains("中国（8）") }
        tap(countries.row(R.id.areaName, "中国（8）"))
        val province = follow(country, ChooseAreaActivity::class.java)
        val provinces = province.findViewById<RecyclerView>(R.id.chooseAreaRecyclerView)
        waitUntil { provinces.rows(R.id.areaName).contains("上海（2）") }
        tap(provinces.row(R.id.areaName, "上海（2）"))
        val city = follow(province, ChooseAreaActivity::class.java)
        val cities = city.findViewById<RecyclerView>(R.id.chooseAreaRecyclerView)
        // Both districts are compared as a list, so this checks their order as well as their
        // names.
        waitUntil { cities.rows(R.id.areaName) == listOf("黄浦（1）", "浦东（1）") }
        tap(cities.row(R.id.areaName, "浦东（1）"))
        // Choosing the last level closes the whole stack of choosers, not just the top one.
        assertTrue(country.isFinishing && province.isFinishing && city.isFinishing)
        // The chosen area is sent back to the store tab, which reloads its list for that area and
        // updates the title.
        waitUntil { list.rows(R.id.storeName) == listOf("陆家嘴店") }
        assertEquals("浦东", main.text(R.id.cityTitle))

        tap(list.getChildAt(0))
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(StoreDetailActivity::class.java.name, detail.component!!.className)
        // The tapped row passes its shop id as a string extra.
        assertEquals("6", detail.getStringExtra("shopId"))
        // The backend log is checked to show that the first load, and the load after choosing an
        // area, never asked for page 2.
        assertFalse(backend.log.any { it.startsWith("GET api/shop/list") && it.contains("\"page\":\"2\"") })
    }

    /** More stores than a page: the list's end asks the next page for the same area and place, and the last page ends it. */
    @Test
    fun storeListLoadsTheNextPageAtItsEnd() {
        // Adds ten copies of the second shop row with ids 100 to 109, so 12 stores match and the
        // first page of 10 is full.
        repeat(10) { i -> backend.table("shops").add(backend.rows("shops")[1].deepCopy().apply { addProperty("id", 100 + i); addProperty("shopName", "东单${i}店") }) }
        locateAt(39.9155, 116.4110)
        val (_, tab) = storeTab()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.storeRecycleView)
        waitUntil { tab.adapter.data.size == 10 }
        // Scrolling to the last item is what triggers load more.
        list.scrollToPosition(tab.adapter.itemCount - 1)
        // The 12 stores come as 10 on page 1 and 2 on page 2.
        waitUntil { tab.adapter.data.size == 12 }
        // Page 2 is appended to page 1 rather than replacing it.
        assertEquals("王府井旗舰店", tab.adapter.data[0].shopName)
        assertEquals(LoadMoreStatus.End, tab.adapter.loadMoreModule.loadMoreStatus)
        // The page 2 request must keep the area and position of page 1, not only change the page
        // number.
        assertTrue(backend.log.any { it.startsWith("GET api/shop/list") && it.contains("\"page\":\"2\"") && it.contains("\"areaId\":\"421\"") && it.contains("\"latitude\":\"39.9155\"") })
    }

    /**
     * The geocoder answers 香港 as both province and city, and the header built from them must map
     * to the listed area ids.
     */
    @Test
    fun chooserShowsCountsAndTheLocationHeaderAnswersItsArea() {
        locateAt(22.2800, 114.1830, province = "香港特别行政区", city = "香港")
        // Loads the area list ahead of time, so the chooser shows its rows without a loading
        // dialog.
        runBlocking { loadAreaList(app) }
        // Starts collecting before the chooser opens, so the answer is not missed.
        val chosen = answers("chooseAddressKey")
        val a = open<ChooseAreaActivity>()
        assertEquals("选择地区", a.findViewById<TextView>(R.id.centerTitle).text)
        val rv = a.findViewById<RecyclerView>(R.id.chooseAreaRecyclerView)
        // Top-level rows are countries with store counts; the located place does not change them.
        waitUntil { rv.rows(R.id.areaName) == listOf("中国（8）", "美国（1）", "日本（1）", "新加坡（1）") }
        // Checks that no dialog is still showing once the rows are in.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })
        val header = rv.getChildAt(0)
        // The header text ends with a space after the last matched name.
        assertEquals("中国 香港 ", header.findViewById<TextView>(R.id.currentLocation).text)
        // The tap goes to the header's parent, the view that handles the click.
        tap(header.findViewById<View>(R.id.currentLocationLayout).parent as View)
        waitUntil { chosen.isNotEmpty() }
        // A single answer of two ids arrives, one for each level the header matched.
        assertEquals(listOf(listOf("1", "5")), chosen)
        // Answering from the header closes the chooser.
        assertTrue(a.isFinishing)
    }

    /** A located city or province the list lacks: the header keeps the first matching country (and province); later names that also match add nothing. */
    @Test
    fun locationHeaderKeepsTheFirstMatchWhenAPlaceIsNotListed() {
        // Writes a small area file before loading, so the list holds only these entries, in which
        // one country or province name is contained in another.
        File(app.filesDir, "LocListForMobile.json").writeText("""[
            {"id": "134", "name": "美国", "name_us": "United States", "children": [
                {"id": "152", "name": "西弗吉尼亚州", "name_us": "West Virginia", "children": [{"id": "153", "name": "查尔斯顿", "name_us": "Charleston"}]},
                {"id": "150", "name": "弗吉尼亚州", "name_us": "Virginia", "children": [{"id": "151", "name": "里士满", "name_us": "Richmond"}]}]},
            {"id": "300", "name": "几内亚", "name_us": "Guinea", "children": [{"id": "301", "name": "科纳克里", "name_us": "Conakry", "children": []}]},
            {"id": "310", "name": "几内亚比绍", "name_us": "Guinea-Bissau"}]""")
        // Loads the area list from the written file.
        runBlocking { loadAreaList(app) }
        val chosen = answers("chooseAddressKey")
        // Each call sets a new place, opens a new chooser and waits until the header has finished
        // locating.
        fun header(country: String, province: String, city: String): View {
            locateAt(10.0, 10.0, province, city)
            // The country is set after locateAt, because locateAt always sets it to 中国.
            PlaceGeocoder.address!!.countryName = country
            val rv = open<ChooseAreaActivity>().findViewById<RecyclerView>(R.id.chooseAreaRecyclerView)
            // The header first shows the locating text, so the test waits for any other text.
            waitUntil { rv.getChildAt(0)?.text(R.id.currentLocation).let { it != null && it != app.getString(R.string.store_locating) } }
            return rv.getChildAt(0)
        }
        // 惠灵 is not listed, so matching stops at the province, and 西弗吉尼亚州 comes before 弗吉尼亚州 in
        // the file.
        val virginia = header("美国", "西弗吉尼亚州", "惠灵")
        assertEquals("美国 西弗吉尼亚州 ", virginia.text(R.id.currentLocation))
        tap(virginia.findViewById<View>(R.id.currentLocationLayout).parent as View)
        waitUntil { chosen.isNotEmpty() }
        // The answer holds the ids of the country and of the first province, 152, not those of the
        // later 弗吉尼亚州 entry.
        assertEquals(listOf(listOf("134", "152")), chosen)
        // The province 博凯 is not listed, so the header shows only the country.
        assertEquals("几内亚 ", header("几内亚", "博凯", "博凯").text(R.id.currentLocation))
    }

    /**
     * Native graphics mode is used for this test of the store detail screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun detailExpandsCallsShowsProductsOpensMapAndScanner() {
        // Opens the detail of shop 1 directly, without going through the list.
        val a = open<StoreDetailActivity>("shopId" to "1")
        waitUntil { a.text(R.id.storeNameLabel) == "王府井旗舰店" }
        assertEquals("北京市东城区王府井大街138号", a.text(R.id.storeAddressAction))
        val products = a.findViewById<RecyclerView>(R.id.sameProductsRV)
        // Waits for three product rows, since the products load separately from the store details.
        waitUntil { products.childCount == 3 }
        assertEquals(listOf("动物系列", "花朵系列", "海洋系列"), products.rows(R.id.productName))
        val info = a.findViewById<TextView>(R.id.storeInfo)
        // The collapsed description starts with the store text and ends in an ellipsis.
        assertTrue(info.text.startsWith("王府井旗舰店是北京最大的门店") && info.text.endsWith("…"))
        val expand = a.findViewById<TextView>(R.id.expandStoreInfoAction)
        assertEquals(View.VISIBLE, expand.visibility)
        // After the tap the button label changes and the full text is shown.
        tap(expand)
        assertEquals("收起", expand.text)
        assertTrue(info.text.contains("节假日照常营业。"))

        tap(a.findViewById(R.id.storePhoneAction))
        // The phone number is dialled only after the confirm dialog is accepted.
        confirmDialog()
        val dial = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:010-65120001", dial.dataString)

        tap(a.findViewById(R.id.storeAddressAction))
        val map = shadowOf(a).nextStartedActivity
        assertEquals(MapNavigationActivity::class.java.name, map.component!!.className)
        // The store's latitude is passed to the map screen as a double extra.
        assertEquals(39.915, map.getDoubleExtra("targetLat", 0.0), 1e-9)

        val checkIn = a.findViewById<TextView>(R.id.storeCheckInAction)
        // The check-in label is compared before the tap to show the store was not yet checked in.
        assertEquals("打卡", checkIn.text)
        tap(checkIn)
        val scan = shadowOf(a).nextStartedActivity
        assertEquals(ScanQRCodeActivity::class.java.name, scan.component!!.className)
        // The scanner gets the store id, so it can reject codes for other stores.
        assertEquals("1", scan.getStringExtra("storeId"))
        // 扫码页未打卡就关闭: 显示打卡失败, 仍可再打卡
        shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, null)
        // Idling the main looper runs the result handling before the toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("打卡失败", toast())
        // The button stays selected, so check-in can be tried again.
        assertTrue(checkIn.isSelected)
    }

    @Test
    fun mapCentresOnUserAndSheetBuildsNavigationIntents() {
        // The user is 0.5 thousandths of a degree north of the store, so the map centres on the
        // user, not on the store.
        locateAt(39.9160, 116.4100)
        val a = open<MapNavigationActivity>("storeName" to "王府井旗舰店", "storeAddress" to "王府井大街138号", "targetLat" to 39.915, "targetLng" to 116.411)
        val map = a.findViewById<MapView>(R.id.mapView).map
        // mapStatus is null until the map is set up.
        waitUntil { map.mapStatus != null }
        assertEquals(39.9160, map.mapStatus!!.target!!.latitude, 1e-9)
        assertEquals(116.4100, map.myLocation!!.longitude, 1e-9)
        // The label joins locality, thoroughfare and subThoroughfare from the geocoder address;
        // the province is left out.
        assertEquals("东城区王府井大街1号", a.text(R.id.currentAddressLabel))

        // Each call opens the navigation sheet again, picks one item and returns the intent it
        // starts.
        fun navigate(item: String): Intent {
            tap(a.findViewById(R.id.startNavigationAction))
            val sheet = ShadowDialog.getLatestDialog().window!!.decorView
            var v: View = sheet.texts().first { it.text == item }
            // Walks up from the label until it reaches a clickable view, since the label itself
            // may not take clicks.
            while (!v.isClickable) v = v.parent as View
            tap(v)
            return shadowOf(a).nextStartedActivity
        }
        val baidu = navigate("百度地图")
        // The first item's intent is limited to one app package.
        assertEquals("com.baidu.BaiduMap", baidu.`package`)
        val name = Uri.encode("王府井旗舰店")
        // The store name is URL-encoded in the link, and the coordinates are given in gcj02.
        assertEquals("baidumap://map/geocoder?location=39.915,116.411&name=$name&coord_type=gcj02", baidu.dataString)
        // The second item puts the destination latitude, longitude and name in its link.
        assertTrue(navigate("高德地图").dataString!!.contains("dlat=39.915&dlon=116.411&dname=$name"))
        // The third item opens a drive route to the store by name and coordinates.
        assertTrue(navigate("腾讯地图").dataString!!.startsWith("qqmap://map/routeplan?type=drive&to=$name&tocoord=39.915,116.411"))
    }

    /** The QR check-in and the 100 m rule: a wrong code, a fix 111 m away and no fix are refused and scanning goes on; 89 m punches in. */
    @Test
    fun scanChecksCodeAndDistanceThenPunchesOncePerDay() {
        // The fix is 1 thousandth of a degree north of the store at 39.915, about 111 m away, so a
        // correct code is still refused.
        locateAt(39.9160, 116.4110)
        val detail = open<StoreDetailActivity>("shopId" to "1")
        waitUntil { detail.text(R.id.storeNameLabel).isNotEmpty() }
        tap(detail.findViewById(R.id.storeCheckInAction))
        // Peeks at the intent without taking it, so the scanner result can be delivered against it
        // later.
        val scanIntent = shadowOf(detail).peekNextStartedActivity()
        val scanner = follow(detail, ScanQRCodeActivity::class.java)
        val view = scanner.findViewById<QRCodeView>(R.id.qrCodeScanView)

        // The code text is compared with the store id, so "2" is refused before the distance is
        // checked.
        view.onPreviewFrame(frame("2"), 240, 240)
        assertEquals("不是此商店的二维码", toast())
        view.onPreviewFrame(frame("1"), 240, 240)
        // The distance check runs after a location lookup, so the test waits for the toast.
        waitUntil { toast() == "您距离门店超过100米，无法打卡" }
        // 定位失败: 打卡失败, 继续扫码
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        view.onPreviewFrame(frame("1"), 240, 240)
        waitUntil { toast() == "打卡失败" }
        assertFalse(scanner.isFinishing)

        // 0.8 thousandths of a degree is about 89 m, under the 100 m limit.
        locateAt(39.9158, 116.4110)
        view.onPreviewFrame(frame("1"), 240, 240)
        // A successful check-in closes the scanner with RESULT_OK.
        waitUntil { scanner.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        // The backend records exactly one punch for the check-in.
        assertEquals(1, backend.table("punches").size())
        // Passes the scanner's result to the detail screen by hand, then idles the looper so the
        // toast and label update.
        shadowOf(detail).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("打卡成功", toast())
        assertEquals("今日已打卡", detail.text(R.id.storeCheckInAction))

        // 同一天再进详情: 服务端答已打卡
        val again = open<StoreDetailActivity>("shopId" to "1")
        waitUntil { again.text(R.id.storeCheckInAction) == "今日已打卡" }
        // The button is not selected once the store is already punched that day.
        assertFalse(again.findViewById<View>(R.id.storeCheckInAction).isSelected)
    }

    @Test
    fun distanceLabels() {
        // Binds rows through a bare adapter without a RecyclerView layout, so only the label logic
        // is tested.
        val adapter = OfflineProxyStoreAdapter()
        val parent = FrameLayout(app)
        fun label(m: Double): String {
            // Only the distance, the second argument, matters here; the other fields are blank or
            // zero.
            adapter.setNewData(mutableListOf(StoreBean("", m, 1, 0.0, 0.0, "", "")))
            // Creates and binds a view holder for the single row by hand and reads its distance
            // text.
            return adapter.createViewHolder(parent, 0).also { adapter.onBindViewHolder(it, 0) }.getView<TextView>(R.id.distance).text.toString()
        }
        // Zero distance gives an empty label. Between two marks the label goes to the nearer one:
        // 340 m shows ">300m" and 370 m shows "<400m"; 2300 m shows ">2km" and 2700 m shows
        // "<3km". Anything over 100 km shows ">100km".
        assertEquals(listOf("", "<100m", ">300m", "<400m", "<1km", ">2km", "<3km", ">100km"),
            listOf(0.0, 60.0, 340.0, 370.0, 960.0, 2300.0, 2700.0, 150000.0).map(::label))
    }

    /** Area ids: without location the list uses the user's own deepest area id, else 421 (东城). */
    @Test
    fun areaIdsWithoutLocationPermission() {
        // Gives the user a state area and a province id, so the list has an area of the user's own
        // to fall back on.
        backend.userById("10001")!!.apply { addProperty("stateAreaId", 1); addProperty("provinceId", 3) }
        // Logs in again so the app reads the changed user.
        loginSeedUser()
        // The fix and the address are set but no permission is granted, so the list must not use
        // them.
        locateAt(39.9155, 116.4110, grant = false)
        val (_, tab) = storeTab()
        // Taps the negative button of the dialog shown about the missing permission.
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2))
        val list = tab.requireView().findViewById<RecyclerView>(R.id.storeRecycleView)
        waitUntil { list.rows(R.id.storeName) == listOf("南京东路店", "陆家嘴店") }
        // The request uses the user's province id 3 rather than 421.
        assertTrue(backend.log.any { it.startsWith("GET api/shop/list") && it.contains("\"areaId\":\"3\"") })
    }
}
