/*
 * Drives the moment screens against MuseumServer: lists opened from the map, home and Me, likes,
 * comment paging and writing, the full-screen photo pager, and posting with photos. Each test
 * starts from freshBackend(). Each then checks both what the screens show and what the server
 * recorded, through lastRequest, requests and userState. MuseumServer.reset() is called mid-test
 * so that the login the app still holds goes stale and the next server call has to route to
 * LoginActivity. Posting tests register a picture store backed by the pictures list of generated
 * files, and camera() plays the picker's result back into the screen that asked for it.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.follow
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.loginAs
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.opens
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.texts
import com.calvonex.smart.sxbwg.m.ui.activity.CommentActivity
import com.calvonex.smart.sxbwg.m.ui.activity.ImageActivity
import com.calvonex.smart.sxbwg.m.ui.activity.LoginActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MomentActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MomentPostActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WriteCommentActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.map2.MapActivity
import com.calvonex.smart.sxbwg.m.waitFor
import com.huantansheng.easyphotos.ui.NewestPhotoActivity
import museumserver.MuseumServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Random

/** Moments from the map and from Me, likes, comments, photos and posting. */
@RunWith(AppTestRunner::class)
class MomentJobsTest {

    @Before
    fun setUp() {
        // Runs before every test, so the counts and ids asserted below (4 moments, pid 1, moment
        // 5, upload names 1_1 and 1_2) come from the same starting data.
        freshBackend()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
    }

    /**
     * Opens MomentActivity with FROM_ACTIVITY set to one of the FROM_* origins and returns only
     * once the list adapter reports exactly count rows.
     */
    private fun moments(from: Int, count: Int): MomentActivity {
        val m = open(MomentActivity::class.java, MomentActivity.FROM_ACTIVITY to from)
        waitFor("$count moments") { m.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == count }
        pass(300)
        return m
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for a row that is not
     * laid out, and the !! then fails the test. Scrolling to the last row is also what triggers
     * load-more in the first test.
     */
    private fun row(a: Activity, pos: Int): View = a.findViewById<RecyclerView>(R.id.rv).run {
        scrollToPosition(pos)
        pass(300)
        findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** A finger pressed at y1, moved to y2 and lifted. */
    private fun drag(v: View, y1: Float, y2: Float) {
        // One down time t is shared by every event of the gesture, and all events sit at the
        // view's horizontal middle.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.width / 2f, y1, 0))
        // Five moves spread evenly 20 ms apart: drag(v, 100f, 700f) sends y = 220, 340, 460, 580
        // and 700, then lifts at t + 120. With y1 equal to y2 the finger never moves, so the
        // gesture acts as a tap.
        for (i in 1..5) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, v.width / 2f, y1 + (y2 - y1) * i / 5, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, v.width / 2f, y2, 0))
    }

    /**
     * Reads the message TextView inside the latest toast's custom view; the !! fails for a plain
     * text toast, which the tests read with getTextOfLatestToast instead.
     */
    private fun status(): String = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text.toString()

    @Test
    fun fromTheMapEveryonesMomentsTenAPageWithRefreshAndLoadMoreFromMeOnlyTheUsersOwn() {
        val map = open(MapActivity::class.java, settleMs = 1000)
        map.findViewById<View>(R.id.photo).performClick()
        val m = follow(map, MomentActivity::class.java)
        waitFor("4 moments") { m.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 4 }
        assertEquals(View.VISIBLE, m.findViewById<View>(R.id.btnTakePhoto).visibility)
        // The first page asks for ten rows from zero, so the 4 rows shown are a short first page.
        assertEquals("0" to "10", MuseumServer.lastRequest("pai_list")!!.let { it["skip"] to it["take"] })
        assertTrue(texts(row(m, 0)).contains("丝路特展的玻璃碗竟然有一千多年历史。"))
        row(m, 3)
        // Reaching row 3, the last of 4, asks for the next page at skip 4, the number of rows
        // already shown.
        waitFor("load more") { MuseumServer.lastRequest("pai_list")!!["skip"] == "4" }
        m.findViewById<RecyclerView>(R.id.rv).scrollToPosition(0)
        pass(300)
        // Back at the top, a 600-pixel downward drag on the refresh layout reloads from skip 0.
        // The count still being 4 afterwards shows that the refresh replaced the rows instead of
        // appending them.
        drag(m.findViewById(R.id.refreshLayout), 100f, 700f)
        waitFor("refresh") { MuseumServer.lastRequest("pai_list")!!["skip"] == "0" }
        pass(300)
        assertEquals(4, m.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)

        loginAs()
        // From Me the list holds one moment, the logged-in user's own, and the take-photo button
        // is hidden.
        val mine = moments(MomentActivity.FROM_MINE, 1)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.btnTakePhoto).visibility)
        assertTrue(texts(row(mine, 0)).contains("夜游博物馆的灯光和皮影表演很有氛围。"))
        // A like tapped in the Me list must send no pai_dolike request at all.
        row(mine, 0).findViewById<View>(R.id.tvLike).performClick()
        pass(300)
        assertNull(MuseumServer.lastRequest("pai_dolike"))
    }

    @Test
    fun aLikeCountsAndAStaleLoginOpensTheLoginScreen() {
        loginAs()
        val m = moments(MomentActivity.FROM_HOME, 4)
        val like = row(m, 2).findViewById<TextView>(R.id.tvLike)
        // Row 2 starts with one like, so a successful like raises the label to 2.
        assertEquals("1", like.text.toString())
        like.performClick()
        waitFor("liked") { row(m, 2).findViewById<TextView>(R.id.tvLike).text.toString() == "2" }
        // Filtering liked_moments for moment 2 and expecting exactly [2] checks that the server
        // stored the like once, not twice.
        assertEquals(listOf(2), MuseumServer.userState("demo@example.com")!!["liked_moments"].let { (it as List<*>).filter { p -> p == 2 } })
        // The app still holds its login after reset(), but the server no longer knows it. The next
        // like is therefore refused, and the app must open LoginActivity instead of changing the
        // count.
        MuseumServer.reset()
        row(m, 1).findViewById<View>(R.id.tvLike).performClick()
        waitFor("login") { shadowOf(m).peekNextStartedActivity() != null }
        follow(m, LoginActivity::class.java)
    }

    @Test
    fun commentsArePagedAndWritingOneNeedsLoginAndIsHeldForReview() {
        val m = moments(MomentActivity.FROM_HOME, 4)
        // Row 3 is the moment with pid 1, as the pai_comment_list request below shows.
        row(m, 3).findViewById<View>(R.id.tvComment).performClick()
        val c = follow(m, CommentActivity::class.java)
        waitFor("comments") { c.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 2 }
        assertEquals(listOf("1", "0", "10"), MuseumServer.lastRequest("pai_comment_list")!!.let { listOf(it["pid"], it["skip"], it["take"]) })
        c.findViewById<View>(R.id.btnWriteComment).performClick()
        // Without login the write button opens LoginActivity, carrying TARGET set to the class
        // name of WriteCommentActivity.
        opens(c, LoginActivity::class.java, LoginActivity.TARGET to WriteCommentActivity::class.java.name)

        loginAs()
        c.findViewById<View>(R.id.btnWriteComment).performClick()
        val w = follow(c, WriteCommentActivity::class.java)
        w.findViewById<View>(R.id.rightBtn).performClick()
        // An empty comment gets a plain text toast, while a sent one gets the status view read by
        // status().
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast())
        w.findViewById<EditText>(R.id.et).setText("纹饰真精美")
        w.findViewById<View>(R.id.rightBtn).performClick()
        waitFor("sent") { w.isFinishing }
        assertEquals("提交成功\n等待后台审核", status())
        // The server keeps the comment as moment:<pid>:pending:<text>, held for review rather than
        // published.
        assertTrue((MuseumServer.userState("demo@example.com")!!["comments"] as List<*>).contains("moment:1:pending:纹饰真精美"))

        // Same stale-login case as the like test: the written text is sent, refused, and the login
        // screen opens.
        MuseumServer.reset()
        c.findViewById<View>(R.id.btnWriteComment).performClick()
        val stale = follow(c, WriteCommentActivity::class.java)
        stale.findViewById<EditText>(R.id.et).setText("再来一条")
        stale.findViewById<View>(R.id.rightBtn).performClick()
        waitFor("login") { shadowOf(stale).peekNextStartedActivity() != null }
        follow(stale, LoginActivity::class.java)
    }

    @Test
    fun aMomentsPhotosShowFullScreenAndATapCloses() {
        val m = moments(MomentActivity.FROM_HOME, 4)
        // Row 1 has its own nested photo grid with id rv; its third photo, at position 2, is
        // tapped.
        val photos = row(m, 1).findViewById<RecyclerView>(R.id.rv)
        photos.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val img = follow(m, ImageActivity::class.java, 1500)
        val pager = img.findViewById<ViewPager>(R.id.mViewPager)
        // The pager opens on the tapped photo: 3 pages with current item 2.
        assertEquals(3 to 2, pager.adapter!!.count to pager.currentItem)
        // cacheView keeps the pager's page views; the one at 2 is the image being shown, and its
        // drawable arrives asynchronously.
        val photo = (pager.adapter as ImageActivity.ViewPageAdapter).cacheView!!.get(2)
        waitFor("the photo") { photo.drawable != null }
        // A drag that starts and ends at the same middle point is a tap on the photo, which closes
        // the viewer.
        drag(photo, photo.height / 2f, photo.height / 2f)
        waitFor("closed") { img.isFinishing }
    }

    /**
     * Newest first: takePicture inserts at index 0, and the picture store lists rows in this
     * order.
     */
    private val pictures = mutableListOf<File>()

    /** A photo taken with the device's camera: the newest picture of the picture store. */
    private fun takePicture(name: String) = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name).also { f ->
        val b = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888)
        // Seeded by the name's hash, so the same name always draws the same noise. One pixel in
        // three is set in each direction, which is 534 by 400 pixels.
        val r = Random(name.hashCode().toLong())
        for (y in 0 until 1200 step 3) for (x in 0 until 1600 step 3) b.setPixel(x, y, r.nextInt())
        // Noise saved at quality 100 gives a large file, against which the posting test measures
        // the app's compression.
        f.outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        pictures.add(0, f)
    }

    /**
     * Registers a provider for the media authority in Robolectric's content resolver, so media
     * queries made during the test are answered from pictures.
     */
    private fun pictureStore() = ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
        override fun onCreate() = true
        // MatrixCursor.addRow needs exactly one value per requested column, so this fits only a
        // projection of these eight columns in this order. Ids count down from the newest: [b.jpg,
        // a.jpg] gives b.jpg id 2 and a.jpg id 1.
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(p).apply {
            pictures.forEachIndexed { i, f -> addRow(arrayOf<Any>(pictures.size - i, f.path, f.name, 0, 1600, 1200, f.length(), "image/jpeg")) }
        }
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    })

    /** Runs the camera that [from] started and hands its result back. */
    private fun camera(from: Activity) {
        // nextStartedActivityForResult takes the request off the queue, so this must be called
        // once per click that started the picker. The request's intent is also what receiveResult
        // uses to find its request code.
        val req = shadowOf(from).nextStartedActivityForResult
        // The picker is built from that same intent and taken through setup (create, start,
        // resume), as if the system had launched it.
        val cam = Robolectric.buildActivity(NewestPhotoActivity::class.java, req.intent).setup().get()
        waitFor("the photo") { cam.isFinishing }
        // Hands the picker's result code and data back, which reaches from's onActivityResult.
        shadowOf(from).receiveResult(req.intent, shadowOf(cam).resultCode, shadowOf(cam).resultIntent)
    }

    /**
     * NATIVE graphics makes Bitmap encoding and decoding do real work, so the uploaded sizes can
     * be compared with the file on disk.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPostedMomentUploadsItsCompressedPhotosAndIsHeldForReview() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pictureStore()
        val m = moments(MomentActivity.FROM_HOME, 4)
        // Before login the take-photo button leads to LoginActivity; after loginAs the same button
        // starts the picker.
        m.findViewById<View>(R.id.btnTakePhoto).performClick()
        follow(m, LoginActivity::class.java)
        loginAs()

        // a.jpg becomes the newest picture, the one the picker hands back.
        val first = takePicture("a.jpg")
        m.findViewById<View>(R.id.btnTakePhoto).performClick()
        camera(m)
        val post = follow(m, MomentPostActivity::class.java)
        val grid = post.findViewById<RecyclerView>(R.id.rvImage)
        // Two cells: the compressed photo and the add cell after it.
        waitFor("the compressed photo") { grid.adapter!!.itemCount == 2 }
        takePicture("b.jpg")
        // Position 1 is the add cell, and b.jpg, taken just before, is what the picker returns.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivAdd).performClick()
        camera(post)
        waitFor("the second photo") { grid.adapter!!.itemCount == 3 }
        val text = post.findViewById<EditText>(R.id.etContent)
        // 250 characters are cut to the 200 limit, shown as 200/200.
        text.setText("鼎".repeat(250))
        assertEquals("200/200", post.findViewById<TextView>(R.id.limitTextView).text.toString())
        text.setText("青铜器真好看")
        post.findViewById<View>(R.id.rightBtn).performClick()
        waitFor("sent") { post.isFinishing }
        assertEquals("提交成功\n等待后台审核", status())
        // Each upload request's pai field describes its photo with "(N bytes"; the regex takes N
        // as a number.
        val sizes = MuseumServer.requests().filter { it["path"] == "/api/pai_uploadimg" }
                .map { Regex("\\((\\d+) bytes").find(it["pai"]!!)!!.groupValues[1].toLong() }
        assertEquals(2, sizes.size)
        // The first upload, from a.jpg, must be under half the size of the file on disk.
        assertTrue("compressed", sizes[0] < first.length() / 2)
        // Moment 5 is held as pending with the typed text and the two uploaded paths, 1_1 and 1_2.
        assertEquals("5:pending:青铜器真好看:[/uploads/pai/1_1.png, /uploads/pai/1_2.png]",
                (MuseumServer.userState("demo@example.com")!!["moments"] as List<*>).last())
    }

    @Test
    fun postingWithoutAPhotoIsRefusedAndAStaleLoginOpensTheLoginScreen() {
        loginAs()
        val empty = open(MomentPostActivity::class.java)
        empty.findViewById<View>(R.id.rightBtn).performClick()
        assertEquals("无法提交，请确定上传图片后再点击发送按钮!", status())

        // A 2048-byte file of zeros passed as EXTRA_TAKE_PHOTO gives the grid one photo plus the
        // add cell.
        val small = File(RuntimeEnvironment.getApplication().cacheDir, "small.jpg").apply { writeBytes(ByteArray(2048)) }
        val post = open(MomentPostActivity::class.java, MomentActivity.EXTRA_TAKE_PHOTO to small.path)
        waitFor("the photo") { post.findViewById<RecyclerView>(R.id.rvImage).adapter!!.itemCount == 2 }
        MuseumServer.reset()
        post.findViewById<View>(R.id.rightBtn).performClick()
        waitFor("login") { shadowOf(post).peekNextStartedActivity() != null }
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast())
        follow(post, LoginActivity::class.java)
        // The stale login stops the post before send_pai, so no moment is created.
        assertNull(MuseumServer.lastRequest("send_pai"))

        // A photo whose upload failed (still empty) is sent again with the first one, each once.
        loginAs()
        // Permissions and the picture store are set up only now, because only the second photo
        // comes through the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pictureStore()
        val second = takePicture("c.jpg")
        // The real JPEG bytes are kept so they can be written back for the retry.
        val bytes = second.readBytes()
        post.findViewById<RecyclerView>(R.id.rvImage).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivAdd).performClick()
        camera(post)
        // Emptied only after the picker has returned it, so the file is still listed but has
        // nothing to upload.
        second.writeBytes(ByteArray(0))
        post.findViewById<View>(R.id.rightBtn).performClick()
        waitFor("the refused upload") { MuseumServer.requests().count { it["path"] == "/api/pai_uploadimg" } == 3 }
        pass(300)
        second.writeBytes(bytes)
        post.findViewById<View>(R.id.rightBtn).performClick()
        waitFor("sent") { post.isFinishing }
        // No text was typed, so the field between the colons is empty; the two uploads of this
        // send are named 1_2 and 1_3.
        assertEquals("5:pending::[/uploads/pai/1_2.png, /uploads/pai/1_3.png]", (MuseumServer.userState("demo@example.com")!!["moments"] as List<*>).last())
    }

    @Test
    @Config(qualifiers = "w360dp-h900dp")
    fun nineChosenPhotosHideTheAddCellAndDeletingOneBringsItBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pictureStore()
        // p.jpg is the only entry of pictures, so every pick from the picker returns this same
        // file.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "p.jpg").apply { writeBytes(ByteArray(2048)) }
        pictures.add(photo)
        val post = open(MomentPostActivity::class.java, MomentActivity.EXTRA_TAKE_PHOTO to photo.path)
        val grid = post.findViewById<RecyclerView>(R.id.rvImage)
        fun cell(pos: Int, id: Int): View? = grid.findViewHolderForAdapterPosition(pos)?.itemView?.findViewById(id)
        // For n = 1 to 8, the add cell sits at position n and each pick adds one photo, ending
        // with nine photos.
        for (n in 1 until 9) {
            waitFor("$n photos and the add cell") { cell(n, R.id.ivAdd) != null }
            cell(n, R.id.ivAdd)!!.performClick()
            camera(post)
        }
        // With nine photos, position 8 shows a photo with its delete button instead of the add
        // cell.
        waitFor("nine photos, no add cell") { cell(8, R.id.ivDelete) != null }
        // The list is told of every change it shows: the removed photo and the add cell back in the last place.
        var told = grid.adapter!!.itemCount
        // From 9 rows, deleting photo 0 should notify one removal and one insertion of the add
        // cell: 9 − 1 + 1 = 9, the new item count. Notifying the removal alone would leave told at
        // 8.
        grid.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(start: Int, count: Int) { told -= count }
            override fun onItemRangeInserted(start: Int, count: Int) { told += count }
        })
        cell(0, R.id.ivDelete)!!.performClick()
        waitFor("the add cell again") { cell(8, R.id.ivAdd) != null }
        assertEquals(grid.adapter!!.itemCount, told)
    }
}
