/*
 * Drives the photo features: the photo tab and album, picking device pictures to post a mood card,
 * the filter, crop and sticker editors, the generated card with save and share, and the posting
 * rules. Media serves as the device's MediaStore through files in the cache directory.
 * devicePicture adds rows and registers input streams for their Uris, while insert registers
 * output streams so saved images land in files the tests read back. forResult links a screen
 * started for a result to a built instance of its target, runs the given actions and feeds the
 * result back, so edits can be nested. device() resets Media, starts the manifest's providers,
 * grants the camera permission and reports GLES 2.0 before each test.
 */
package com.lorvitix.cn.photo

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.gson.JsonParser
import com.lorvitix.cn.BackendTest
import com.lorvitix.cn.R
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.ui.TabMainActivity
import com.lorvitix.cn.ui.photo.album.AlbumListActivity
import com.lorvitix.cn.ui.photo.edit.CropImageActivity
import com.lorvitix.cn.ui.photo.edit.FilterImageActivity
import com.lorvitix.cn.ui.photo.edit.PhotoEditActivity
import com.lorvitix.cn.ui.photo.edit.StickerActivity
import com.lorvitix.cn.ui.photo.generate_cart.GenerateCartActivity
import com.lorvitix.cn.ui.photo.generate_cart.PreviewImageActivity
import com.lorvitix.cn.ui.photo.mood.PostMoodActivity
import com.lorvitix.cn.ui.photo.photo_list.PhotoListFragment
import com.lorvitix.cn.utils.extension.getGlideCacheFile
import com.lorvitix.cn.utils.extension.putExtras
import com.zhihu.matisse.ui.MatisseActivity
import jp.co.cyberagent.android.gpuimage.GPUImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowViewGroup
import java.io.File
import java.time.Duration

/** Photo tab and album, posting a mood card, editing photos, the card; and their rules. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["jp.co.cyberagent.android.gpuimage"], shadows = [PhotoJobsTest.GlLessGPUImageView::class])
class PhotoJobsTest : BackendTest() {

    /** The device's MediaStore: the images the picker lists and the album the app saves into. */
    class Media : ContentProvider() {
        /**
         * id is the number used in content Uris, size is the byte count reported as _size and can
         * differ from the file, and file is the backing image.
         */
        class Row(val id: Long, val size: Long, val file: File)
        /**
         * The list lives in the companion so devicePicture, insert and the assertions share it.
         * New ids are the list size plus one, so they stay 1-based and unique while no row is
         * removed.
         */
        companion object { val rows = mutableListOf<Row>() }
        override fun onCreate() = true
        /**
         * Returns only the requested columns, or just _id if none are given, with null for unknown
         * columns. A Uri ending in a number selects that row, any other Uri selects all rows, and
         * thumbnail Uris give an empty cursor.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection ?: arrayOf("_id")).apply {
                val id = uri.lastPathSegment?.toLongOrNull()
                if (!uri.path!!.contains("thumbnails")) rows.filter { id == null || it.id == id }.forEach { r ->
                    addRow(columnNames.map { when (it) { "_id" -> r.id; "mime_type" -> "image/png"; "_size" -> r.size; "_data" -> r.file.path; else -> null } })
                }
            }
        /**
         * Each insert appends a row with size 0 and a file albumN.png. It also registers an output
         * stream for the returned Uri, so bytes the app writes go into that file.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val row = Row(rows.size + 1L, 0, File(context!!.cacheDir, "album${rows.size + 1}.png")).also { rows += it }
            return ContentUris.withAppendedId(uri, row.id).also { shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) { row.file.outputStream() } }
        }
        override fun getType(uri: Uri) = "image/png"
        /**
         * update and delete change nothing and report 0 rows.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    /** Robolectric has no OpenGL: a capture reads back the blank frame a GL-less host gives. */
    @Implements(GPUImageView::class)
    class GlLessGPUImageView : ShadowViewGroup() {
        /**
         * The bitmap is newly created at the requested size, so all its pixels are zero.
         */
        @Implementation
        fun capture(width: Int, height: Int): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    /** A picture on the device, e.g. 200×150 red; [size] is the byte size MediaStore reports. */
    private fun devicePicture(w: Int, h: Int, color: Int, size: Long? = null): Uri {
        // The file name and row id both come from the row count before adding: with 2 rows, the
        // picture is pic3.png with id 3, matching the Uri built from the new size.
        val file = File(app.cacheDir, "pic${Media.rows.size + 1}.png")
        file.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // size lets a test report more bytes than the file holds, as postMoodRules does with 7 MB.
        Media.rows += Media.Row(Media.rows.size + 1L, size ?: file.length(), file)
        // Registering the Uri with the shadow resolver lets openInputStream on it read the PNG
        // file.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media.rows.size.toLong())
            .also { shadowOf(app.contentResolver).registerInputStreamSupplier(it) { file.inputStream() } }
    }

    private fun decode(path: String): Bitmap = File(path).inputStream().use { BitmapFactory.decodeStream(it) }

    /** The device's MediaStore; and the manifest's content providers, which Android starts with the app's process. */
    @Before
    @Suppress("UNCHECKED_CAST")
    fun device() {
        // Clearing first restarts ids at 1 in each test, which the id arithmetic in devicePicture
        // relies on.
        Media.rows.clear()
        // Registers Media under the authority "media", the authority of MediaStore Uris, so the
        // app's queries and inserts reach it.
        Robolectric.setupContentProvider(Media::class.java, "media")
        // Each provider declared for the app's package is built from its class name and created
        // with its ProviderInfo.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            .forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // reqGlEsVersion 0x20000 reports OpenGL ES 2.0 in the device configuration, with the major
        // version in the high 16 bits.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
    }

    /** A user's tap: only on a shown, enabled view. */
    override fun tap(view: View) {
        // The message names the view, so a test fails at a tap a user could not make rather than
        // later.
        assertTrue("not tappable: $view", view.isShown && view.isEnabled)
        super.tap(view)
    }

    /** Runs the screen [from] started for a result with [act], and hands its result back. */
    private fun <T : Activity> forResult(from: Activity, cls: Class<T>, act: (T) -> Unit): Intent? {
        // Takes the next pending startActivityForResult of from and checks its target class, so
        // calls must follow the order in which the app starts screens.
        val request = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, request.intent.component!!.className)
        // Built with the request's own Intent, the target sees the extras the app passed.
        val screen = Robolectric.buildActivity(cls, request.intent).setup().get()
        act(screen)
        // The screen must finish itself; its resultCode and result Intent are then delivered to
        // from with the original request Intent.
        waitUntil { screen.isFinishing }
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        waitUntil { true }
        return shadowOf(screen).resultIntent
    }

    private fun rv(a: Activity, id: Int): RecyclerView = a.findViewById(id)
    private fun item(rv: RecyclerView, pos: Int): View = rv.findViewHolderForAdapterPosition(pos)!!.itemView
    private fun topRight(a: Activity): View = a.findViewById(R.id.rightTextButton)
    /**
     * Depth-first search that returns the first view of cls, counting the root itself, or null if
     * there is none.
     */
    private fun <T : View> find(v: View, cls: Class<T>): T? =
        if (cls.isInstance(v)) cls.cast(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls) } }

    /** The app's start: the tab screen, which fetches the upload parameters. */
    private fun startApp(): TabMainActivity {
        // Logs in, opens the tab screen and waits until UserInfo.cosParam is set, which the upload
        // tests need.
        loginSeedUser()
        val tab = open<TabMainActivity>("informationId" to "")
        waitUntil { UserInfo.cosParam != null }
        return tab
    }

    /**
     * Seeds one mood card, id 7001 of user 10001, for the given doll with three pictures from the
     * backend's files, a QR code, a share URL and a view count of 3.
     */
    private fun seedCard(dollId: Int) = backend.table("moodCards").add(JsonParser.parseString("""{"id": 7001, "dollId": $dollId, "userId": 10001,
        "moodText": "旧的心情", "userPicList": ["${backend.baseUrl}files/img/p1.png", "${backend.baseUrl}files/img/p2.png", "${backend.baseUrl}files/img/p3.png"], "moodCardImg": "",
        "viewNum": 3, "createdAt": "2024/05/01 12:30", "qrCodeUrl": "${backend.baseUrl}files/img/qr.png", "shareUrl": "${backend.baseUrl}share?from=app"}"""))

    /** Ticks the device's pictures at [positions] in the picker and confirms. */
    private fun pick(post: PostMoodActivity, vararg positions: Int) = forResult(post, MatisseActivity::class.java) { picker ->
        val grid = find(picker.window.decorView, GridView::class.java)!!
        // Clicks the grid positions in the order given, then taps the first Button in the picker's
        // view tree to confirm.
        positions.forEach { grid.performItemClick(null, it, 0) }
        tap(find(picker.window.decorView, Button::class.java)!!)
    }

    /** PhotoEdit's "next" without editing. */
    private fun editNext(post: PostMoodActivity) = forResult(post, PhotoEditActivity::class.java) { tap(topRight(it)) }

    /**
     * The qualifier gives a 360×640 dp screen, a 16:9 ratio, which the cover size check below
     * depends on.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun photoTabZonesAndAlbum() {
        seedCard(3002)
        val tab = startApp()
        tab.findViewById<TextView>(R.id.tabPhoto).performClick()
        // Index 3 of the tab's fragment list is the photo list here; its zones load 10, then 11
        // after one load-more.
        val zones = tab.fragmentList[3] as PhotoListFragment
        waitUntil { zones.adapter.data.size == 10 }
        zones.adapter.loadMoreModule.loadMoreToLoading()
        waitUntil { zones.adapter.data.size == 11 }
        tap(item(zones.requireView().findViewById(R.id.photoRecyclerView), 0))
        // The album screen is built from the very Intent the tab started, so it gets the tapped
        // zone's extras.
        val albumScreen = Robolectric.buildActivity(AlbumListActivity::class.java, started(tab, AlbumListActivity::class.java)).setup()
        val album = albumScreen.get()
        waitUntil { album.adapter.data.size == 2 }
        assertEquals("专区1", album.findViewById<TextView>(R.id.centerTitle).text)
        val page = item(album.findViewById<ViewPager2>(R.id.albumViewPager).getChildAt(0) as RecyclerView, 0)
        val (withoutCard, withCard) = page.findViewById<View>(R.id.doll1) to page.findViewById<View>(R.id.doll2)
        // Doll 3001 has no card and is dimmed to 0.5; doll 3002, which seedCard gave a card, is at
        // full alpha.
        assertEquals(0.5f, withoutCard.alpha)
        assertEquals(1f, withCard.alpha)
        // A doll without a card leads to posting, and a doll with a card opens the card in EDIT
        // mode.
        tap(withoutCard)
        assertEquals("3001", started(album, PostMoodActivity::class.java).getStringExtra("dollId"))
        tap(withCard)
        val card = started(album, GenerateCartActivity::class.java)
        assertEquals("3002" to GenerateCartActivity.ViewType.EDIT, card.getStringExtra("dollId") to card.getSerializableExtra("viewType"))
        // back on the album it reloads, now with 14 shown dolls, into the page that showed the old album:
        // dolls 13 and 14 take the first special slots; on a 16:9 screen the cover keeps its 0.8 size
        val dolls = backend.table("dollSeries")[0].asJsonObject.getAsJsonArray("dollRspList")
        (3101..3111).forEach { dolls.add(JsonParser.parseString("""{"id": "$it", "dollImg": "", "ifConceal": false, "seriesId": 201}""")) }
        // pause().resume() makes the album reload. The series then has 15 dolls, 4 seeded plus 11
        // added, and 500 ms of looper time lets the page be rebuilt.
        albumScreen.pause().resume()
        waitUntil { album.adapter.data[0].dollRspList.size == 15 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val reloaded = item(album.findViewById<ViewPager2>(R.id.albumViewPager).getChildAt(0) as RecyclerView, 0)
        // The expected width is 240 dp times 0.8, converted with the density and truncated: at
        // density 1, this is 192 px.
        assertEquals((240 * 0.8 * app.resources.displayMetrics.density).toInt(), reloaded.findViewById<View>(R.id.albumImage).layoutParams.width)
        // After the reload, doll14 holds the last doll added, 3111.
        tap(reloaded.findViewById(R.id.doll14))
        assertEquals("3111", started(album, PostMoodActivity::class.java).getStringExtra("dollId"))
    }

    @Test
    fun postMoodCard() {
        startApp()
        devicePicture(200, 150, Color.RED)
        // The red file's bytes are kept to check at the end that the editors worked on a copy.
        val red = Media.rows.last().file
        val redBytes = red.readBytes()
        devicePicture(120, 160, Color.BLUE)
        devicePicture(100, 100, Color.GREEN)
        val post = open<PostMoodActivity>("dollId" to "3001")
        val photos = rv(post, R.id.choosePhotoRv)
        post.findViewById<EditText>(R.id.moodContentEdit).setText("今天很开心")
        // The counter shows typed length over the 140 limit, here 5 characters.
        assertEquals("5/140", post.findViewById<TextView>(R.id.maxTextLabel).text)
        // Before any pick, the list shows one child, the add tile at position 0.
        waitUntil { photos.childCount == 1 }
        tap(item(photos, 0))
        pick(post, 0, 1, 2)
        editNext(post)
        // Three picks plus the add tile give 4 entries; postMoodRules shows that the add tile is a
        // null entry, gone once 5 are chosen.
        assertEquals(4, post.adapter.data.size)
        // a photo opens the editor at its place (the edited copy is uploaded too); × deletes it
        tap(item(photos, 1))
        // Photo 2 of 3 is opened in the editor and cropped without changes. The crop is confirmed
        // only after its rotate drawing has finished.
        forResult(post, PhotoEditActivity::class.java) { edit ->
            assertEquals("2/3", edit.findViewById<TextView>(R.id.centerTitle).text)
            tap(edit.findViewById(R.id.cropAction))
            forResult(edit, CropImageActivity::class.java) { waitUntil { !it.isImageRotateDraw }; tap(it.findViewById(R.id.rightImageBtn)) }
            tap(topRight(edit))
        }
        // Deleting the third photo after confirmation leaves 2 chosen images, and exactly those 2
        // are uploaded.
        tap(item(photos, 2).findViewById(R.id.deletePhotoAction))
        confirmDialog()
        assertEquals(2, post.localChooseImageList.size)
        tap(topRight(post))
        waitUntil { post.isFinishing }
        val card = backend.table("moodCards").single().asJsonObject
        // Exactly one create call reaches the backend. The card's picture URLs, with baseUrl
        // removed, are keys of non-empty uploaded files.
        assertEquals(1, backend.log.count { it.contains("api/moodCard/create") })
        assertEquals("今天很开心", card.get("moodText").asString)
        val pics = card.getAsJsonArray("userPicList").map { it.asString.removePrefix(backend.baseUrl) }
        assertEquals(2, pics.size)
        assertTrue(pics.all { backend.files[it]!!.isNotEmpty() })
        assertTrue("the picked picture itself is left as it was", redBytes.contentEquals(red.readBytes()))
        // The loading dialog is closed, and the next screen shows the posted text.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val cart = follow(post, GenerateCartActivity::class.java)
        waitUntil { cart.findViewById<TextView>(R.id.cartTextContent).text == "今天很开心" }
    }

    @Test
    fun editPhotos() {
        val red = devicePicture(200, 150, Color.RED)
        val blue = devicePicture(120, 160, Color.BLUE)
        // A bare host activity starts the editor for a result with the two Uris, so forResult can
        // read the list it returns.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        host.startActivityForResult(Intent(app, PhotoEditActivity::class.java).putExtras("choosePhotoListUri" to listOf(red, blue)), 1)
        val edited = forResult(host, PhotoEditActivity::class.java) { edit ->
            tap(edit.findViewById(R.id.optionImage2))
            // Choosing the second thumbnail sets the title to 2/2 and makes the blue 120×160
            // picture the target of each edit.
            assertEquals("2/2", edit.findViewById<TextView>(R.id.centerTitle).text)
            // the gallery picture itself (a content Uri) goes to the filter
            tap(edit.findViewById(R.id.filterAction))
            val filtered = forResult(edit, FilterImageActivity::class.java) { filter ->
                waitUntil { rv(filter, R.id.filterRv).childCount > 2 }
                // The third filter is chosen once more than two filter rows exist; the saved file
                // keeps the source's 120×160 size.
                tap(item(rv(filter, R.id.filterRv), 2))
                tap(filter.findViewById(R.id.rightImageBtn))
            }!!.getStringExtra("filterImagePath")!!
            assertEquals(120 to 160, decode(filtered).run { width to height })
            tap(edit.findViewById(R.id.cropAction))
            val cropped = forResult(edit, CropImageActivity::class.java) { crop ->
                waitUntil { !crop.isImageRotateDraw }
                // One rotate turns the 120×160 picture on its side, which the
                // width-greater-than-height check confirms.
                tap(crop.findViewById(R.id.rotateAction))
                waitUntil { !crop.isImageRotateDraw }
                tap(crop.findViewById(R.id.rightImageBtn))
            }!!.getStringExtra("cropImagePath")!!
            // turned a quarter: wider than high
            decode(cropped).run { assertTrue("$width×$height", width > height) }
            tap(edit.findViewById(R.id.stickerAction))
            forResult(edit, StickerActivity::class.java) { st ->
                waitUntil { st.findViewById<ImageView>(R.id.targetImage).drawable != null }
                // Four sticker taps bring the three-sticker limit toast.
                repeat(4) { tap(item(rv(st, R.id.stickerRv), it)) }
                assertEquals(st.getString(R.string.toast_most_add_three_sticker), toast())
                tap(st.findViewById(R.id.rightImageBtn))
            }
            tap(topRight(edit))
        }!!.extras!!.get("choosePhotoListUri") as List<*>
        // The result list keeps the untouched first picture as its Uri and gives the edited second
        // one as a file path String.
        assertEquals(red, edited[0])
        // the stickers sit in the middle of the (blank, GL-less) filtered picture
        decode(edited[1] as String).run { assertNotEquals(Color.BLACK, getPixel(width / 2, height / 2)) }
    }

    @Test
    fun filterUnreadablePicture() {
        // a picked picture that no longer decodes: confirming ends the wait and saves nothing
        val broken = devicePicture(50, 50, Color.GRAY).also { Media.rows.last().file.writeText("not a picture") }
        // The row keeps its Uri, but the file now holds text, so the picture can't be decoded.
        val filter = open<FilterImageActivity>("targetImage" to broken)
        tap(filter.findViewById(R.id.rightImageBtn))
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        // The filter screen stays open instead of finishing with a result.
        assertFalse(filter.isFinishing)
    }

    @Test
    fun moodCard() {
        seedCard(3002)
        loginSeedUser()
        val cart = open<GenerateCartActivity>("viewType" to GenerateCartActivity.ViewType.EDIT, "dollId" to "3002")
        val text = { id: Int -> cart.findViewById<TextView>(id).text.toString() }
        // The card has three pictures, so the wait is for the third picture and the QR code, and
        // the fourth slot is GONE.
        waitUntil { cart.findViewById<ImageView>(R.id.qrCode).drawable != null && cart.findViewById<ImageView>(R.id.cartImage3).drawable != null }
        // The card shows the seeded text, the view count of 3 and the created time split into date
        // and time labels.
        assertEquals(listOf("旧的心情", "访问量 3", "2024/05/01", "12:30"), listOf(R.id.cartTextContent, R.id.visitsNumber, R.id.cartDateLabel, R.id.cartTimeLabel).map(text))
        assertEquals(View.GONE, cart.findViewById<View>(R.id.cartImage4).visibility)
        // pictures 2 and 3 are laid out side by side; a picture opens the preview at its place; save writes it to the album
        val (second, third) = cart.findViewById<View>(R.id.cartImage2) to cart.findViewById<View>(R.id.cartImage3)
        assertTrue("${second.width}×${second.height} ${third.width}×${third.height}", second.width > 0 && second.height > 0 && third.width > 0 && third.left > second.right)
        tap(third)
        val preview = follow(cart, PreviewImageActivity::class.java)
        // Tapping the third picture opens the preview at index 2.
        assertEquals(2, preview.findViewById<ViewPager2>(R.id.previewVp2).currentItem)
        tap(topRight(preview))
        // Saving goes through Media.insert, so the first album row receives the written bytes.
        waitUntil { Media.rows.size == 1 && Media.rows[0].file.length() > 0 }
        // long-press saves the whole card
        cart.findViewById<View>(R.id.cart).performLongClick()
        confirmDialog()
        // The long-press save is the second album row, and its width equals the card view's width,
        // so the whole card is drawn at its laid-out size.
        assertEquals(cart.findViewById<View>(R.id.cart).width, decode(Media.rows[1].file.path).width)
        // share offers its targets; QQ gets the first picture saved for it
        tap(cart.findViewById(R.id.shareAction))
        val sheet = ShadowDialog.getLatestDialog()
        listOf(R.id.shareWeixinAction, R.id.shareFriendCircleAction, R.id.shareWeiboAction, R.id.shareQqSpaceAction).forEach { assertTrue(sheet.findViewById<View>(it).isShown) }
        tap(sheet.findViewById(R.id.shareQqAction))
        // This share target writes one file under externalCacheDir/shareImage and closes the
        // dialog.
        waitUntil { File(app.externalCacheDir, "shareImage").list()?.size == 1 && !ShadowDialog.getLatestDialog().isShowing }
        // regenerate opens the post screen in edit mode with the card's text and pictures
        tap(cart.findViewById(R.id.regenerateAction))
        val post = follow(cart, PostMoodActivity::class.java)
        // Regenerate loads the card's three pictures plus the add tile and its text. Saving then
        // edits the single card instead of adding one.
        waitUntil { post.adapter.data.size == 4 }
        assertEquals("旧的心情", post.findViewById<EditText>(R.id.moodContentEdit).text.toString())
        post.findViewById<EditText>(R.id.moodContentEdit).setText("新的心情")
        tap(topRight(post))
        waitUntil { post.isFinishing }
        assertEquals("新的心情", backend.table("moodCards").single().asJsonObject.get("moodText").asString)
    }

    @Test
    fun postMoodRules() {
        // The six ordinary pictures get ids 1 to 6, and big gets id 7 with a reported 7×1024×1024
        // = 7340032 bytes.
        repeat(6) { devicePicture(50, 50, Color.GRAY) }
        val big = devicePicture(50, 50, Color.GRAY, size = 7L * 1024 * 1024)
        val post = open<PostMoodActivity>("dollId" to "3001")
        val photos = rv(post, R.id.choosePhotoRv)
        // Generate is disabled until something is chosen.
        assertFalse(topRight(post).isEnabled)
        waitUntil { photos.childCount == 1 }
        // the picker offers five; a picture over 6 MB can't be ticked
        tap(item(photos, 0))
        // Seven positions are ticked, position 6 first; only five are kept and the limit toast
        // shows.
        pick(post, 6, 0, 1, 2, 3, 4, 5)
        assertEquals("最多只能选择5张图片", toast())
        editNext(post)
        // With 5 chosen, no null add tile remains, and big is not among them.
        assertEquals(5, post.adapter.data.size)
        assertTrue(post.adapter.data.none { it == null || it == big })
        val edit = post.findViewById<EditText>(R.id.moodContentEdit)
        // 141 characters are over the 140 limit; blank text counts as no content.
        edit.setText("字".repeat(141))
        assertEquals("141/140", post.findViewById<TextView>(R.id.maxTextLabel).text)
        tap(topRight(post))
        assertEquals(post.getString(R.string.input_exceed_max), toast())
        edit.setText("  ")
        tap(topRight(post))
        assertEquals(post.getString(R.string.please_input_content), toast())
        // with every photo deleted, generating asks for one
        edit.setText("好")
        // Each delete needs confirmation; removing row 0 five times empties the list.
        repeat(5) { tap(item(photos, 0).findViewById(R.id.deletePhotoAction)); confirmDialog() }
        tap(topRight(post))
        assertEquals(post.getString(R.string.please_choose_img), toast())
        // None of the rejected attempts reached any moodCard endpoint.
        assertTrue(backend.log.none { it.contains("moodCard") })
    }

    @Test
    fun aPictureGlideLoadedIsFoundInItsDiskCache() {
        Glide.tearDown() // Glide starts with this test's application, as in a fresh process
        val url = "${backend.baseUrl}files/img/p1.png"
        // downloadOnly fetches the URL into Glide's disk cache and returns the cached File, which
        // getGlideCacheFile must find for the same URL.
        val loaded = Glide.with(app).downloadOnly().load(url).submit()
        waitUntil { loaded.isDone }
        assertEquals(loaded.get(), getGlideCacheFile(url))
    }
}
