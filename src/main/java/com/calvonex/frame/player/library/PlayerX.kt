/*
 * Wraps an ExoPlayer SimpleExoPlayer as one shared instance per process. It plays a list of
 * PlayerSource items one at a time, sends http URLs through a local HttpProxyCacheServer, and
 * mirrors playback in a custom ongoing notification. getInstance builds the instance on the
 * application context and runs init, which sets up the player, a background thread for artwork
 * downloads, a broadcast receiver for the notification buttons and the notification channel. The
 * setDataSource overloads replace the list, and play, playNext and playPrev load
 * playerSources[currentItemIndex] and rebuild the notification. Player callbacks drive
 * PlayerStateObserver, the progress loop and the play/pause icon, and release undoes init and
 * clears the shared instance.
 */
package com.calvonex.frame.player.library

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.TextureView
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.danikula.videocache.HttpProxyCacheServer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.calvonex.frame.player.library.bean.PlayerSource
import com.calvonex.frame.player.library.listener.OnNotificationClickedLIstener
import com.calvonex.frame.player.library.listener.PlayerStateObserver
import com.calvonex.frame.player.library.utils.Platform
import com.calvonex.frame.player.library.utils.PlayerConfigUtil
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLConnection

class PlayerX(var context: Context) : LifecycleObserver {

    /**
     * Holds the shared instance, built with double-checked locking: the volatile field is read
     * without a lock first, then read again inside synchronized(this) so only one thread builds
     * it.
     */
    companion object {
        @Volatile
        private var player: PlayerX? = null

        /**
         * Stores the application context rather than ctx itself, so the instance does not keep an
         * Activity alive; once built, the ctx of later calls is ignored.
         */
        fun getInstance(ctx: Context): PlayerX {
            return player ?: synchronized(this) {
                player ?: buildPlayer(ctx.applicationContext).also { player = it }
            }
        }

        /**
         * init has to run before any other method, because mainHandler and trackSelector are
         * lateinit and would throw if read first.
         */
        private fun buildPlayer(ctx: Context): PlayerX {
            return PlayerX(ctx).apply {
                init()
            }
        }
    }

    private val TAG = "PlayerX"

    private val NOTIFICATION_ID = 10001

    private val CHANNEL_ID = "player_controll_notification"

    /**
     * Stays null until getProxy is first called, which happens for the first http URL.
     */
    private var proxy: HttpProxyCacheServer? = null

    private var realPlayer: SimpleExoPlayer? = null

    /**
     * The playlist. setMultipleDataSource replaces its contents in place, and currentItemIndex and
     * lastItemIndex index into it.
     */
    private val playerSources = mutableListOf<PlayerSource>()

    /**
     * Position of the selected item; playNext and playPrev move it by one and resetItemIndex puts
     * it back to 0.
     */
    private var currentItemIndex = 0

    /**
     * Index of the item last loaded into realPlayer by the multi-item path of play(); -1 means
     * nothing loaded, so the first play() after a new list always loads.
     */
    private var lastItemIndex = -1

    /**
     * -1 tells createNotification to use the library's default small icon.
     */
    private var smallIcon = -1

    private lateinit var trackSelector: DefaultTrackSelector

    private lateinit var mainHandler: Handler

    private var mPlatform: Platform? = null

    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null

    /**
     * Upper and lower bounds, in milliseconds, for the delay between progress reports in
     * updateProgress.
     */
    private val MAX_UPDATE_INTERVAL_MS: Long = 1000

    private val DEFAULT_TIME_BAR_MIN_UPDATE_INTERVAL_MS: Long = 200

    private var notificationView: RemoteViews? = null

    /**
     * When false, setMultipleDataSource, play and onIsPlayingChanged skip every notification
     * update.
     */
    private var IsShowNotifition: Boolean = true

    /**
     * Runs on the "download_imgage" thread and feeds URLs to ImageDownloadCallback.
     */
    private var imageHandler: Handler? = null

    private var onNotificationClickListener: OnNotificationClickedLIstener? = null

    fun init() {

        mPlatform = Platform.get()

        mainHandler = Handler(Looper.getMainLooper())

        // The thread must be started before its looper is read, since HandlerThread.getLooper
        // returns null for a thread that was never started.
        val thread: HandlerThread = HandlerThread("download_imgage")

        thread.start()

        val looper: Looper = thread.looper

        val callback: ImageDownloadCallback = ImageDownloadCallback()

        imageHandler = Handler(looper, callback)

        val dataSourceFactory: DataSource.Factory =
            PlayerConfigUtil.getDataSourceFactory(context)

        trackSelectorParameters = DefaultTrackSelector.ParametersBuilder(context).build()

        val mediaSourceFactory: DefaultMediaSourceFactory =
            DefaultMediaSourceFactory(dataSourceFactory)

        trackSelector = DefaultTrackSelector(context)

        // trackSelectorParameters was assigned just above, so the !! cannot see null here.
        trackSelector.parameters = trackSelectorParameters!!

        realPlayer =
            SimpleExoPlayer.Builder(context)
                .setMediaSourceFactory(mediaSourceFactory)
                .setTrackSelector(trackSelector)
                .build()

        realPlayer?.addListener(PlayerEventListener())

        realPlayer?.addAnalyticsListener(EventLogger(trackSelector))

        // Passing true lets ExoPlayer request and give up audio focus itself.
        realPlayer?.setAudioAttributes(AudioAttributes.DEFAULT, true)

        initIntentFilter()

        initNotificationChannel()

    }

    /**
     * Notification channels exist only on API 26 and later; older versions post without one.
     */
    private fun initNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val importance = NotificationManager.IMPORTANCE_DEFAULT

            val channel = NotificationChannel(CHANNEL_ID, "player_controll_notification_channel", importance)

            channel.description = "player_controll_notification_channel_desc"

            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            val systemService = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            systemService.createNotificationChannel(channel)

        }
    }

    /**
     * Builds a new RemoteViews each time, which drops any artwork and button wiring set on the old
     * one, and links the close button to the close broadcast.
     */
    private fun createRemoteViews() {

        notificationView = RemoteViews(context.packageName, R.layout.layout_player_notification)

        val pendingIntentClose =
            PendingIntent.getBroadcast(context, NOTIFICATION_CODE_CLOSE, Intent(NOTIFICATION_ACTION_CLOSE), PendingIntent.FLAG_UPDATE_CURRENT)

        notificationView?.setOnClickPendingIntent(R.id.ivClose, pendingIntentClose)
    }

    /**
     * Chooses the centre button's broadcast from isPlaying() at call time, so a tap while playing
     * sends pause and otherwise sends play. Every button has its own request code, so the
     * PendingIntents stay separate and FLAG_UPDATE_CURRENT only refreshes each one. Posting again
     * under NOTIFICATION_ID replaces the earlier notification in place.
     */
    private fun createNotification() {

        if (isPlaying()) {

            val pendingIntentPause =
                PendingIntent.getBroadcast(context, NOTIFICATION_CODE_PAUSE, Intent(NOTIFICATION_ACTION_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT)

            notificationView?.setOnClickPendingIntent(R.id.ivControll, pendingIntentPause)

        } else {

            val pendingIntentPlay =
                PendingIntent.getBroadcast(context, NOTIFICATION_CODE_PLAY, Intent(NOTIFICATION_ACTION_PLAY), PendingIntent.FLAG_UPDATE_CURRENT)

            notificationView?.setOnClickPendingIntent(R.id.ivControll, pendingIntentPlay)

        }

        val pendingIntentClick =
            PendingIntent.getBroadcast(context, NOTIFICATION_CODE_CLICK, Intent(NOTIFICATION_ACTION_CLICK), 0)


        // setOnlyAlertOnce keeps repeated updates silent, and setOngoing together with
        // FLAG_NO_CLEAR below keeps the user from swiping it away, so only the close button or
        // release removes it.
        val notification: Notification? =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentIntent(pendingIntentClick)
            .setSmallIcon(if (smallIcon == -1) R.drawable.ic_notification_small_icon else smallIcon)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCustomBigContentView(notificationView)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .build()


        notification?.let {

            notification.flags = notification.flags or Notification.FLAG_NO_CLEAR

            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)

        }


    }

    private fun removeNotification() {

        // Cancels even when notifications were turned off after one was shown.
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)

    }


    /**
     * Rebuilds the whole notification for one item. A null or empty title or subtitle gets a fixed
     * fallback text. Artwork is requested from the download thread and set later, and the next and
     * previous buttons are enabled or disabled from hasNext and hasPrev.
     */
    private fun updateNotificationView(title: String?, subtitle: String?, picUrl: String?) {

        createRemoteViews()

        if (title != null && title.isNotEmpty()) {

            notificationView?.setTextViewText(R.id.tvTitle, title)

        } else {

            notificationView?.setTextViewText(R.id.tvTitle, "未命名")

        }

        if (subtitle != null && subtitle.isNotEmpty()) {

            notificationView?.setTextViewText(R.id.tvDesc, subtitle)

        } else {

            notificationView?.setTextViewText(R.id.tvDesc, "未知来源")

        }

        if (picUrl != null && picUrl.isNotEmpty()) {

            // Drops any download still queued, so only the newest URL is fetched when items change
            // quickly.
            imageHandler?.removeCallbacksAndMessages(null)

            val msg: Message = Message.obtain()

            msg.obj = picUrl

            imageHandler?.sendMessage(msg)

        } else {

            notificationView?.setImageViewResource(R.id.ivImage, R.drawable.ic_default_play_icon)

        }

        if (hasNext()) {

            notificationView?.setImageViewResource(R.id.ivNext, R.drawable.ic_baseline_skip_next_24)

            val pendingIntentNext =
                PendingIntent.getBroadcast(context, NOTIFICATION_CODE_NEXT, Intent(NOTIFICATION_ACTION_NEXT), PendingIntent.FLAG_UPDATE_CURRENT)

            notificationView?.setOnClickPendingIntent(R.id.ivNext, pendingIntentNext)

        } else {

            notificationView?.setImageViewResource(
                R.id.ivNext,
                R.drawable.ic_baseline_skip_next_24_disabled
            )

            // A disabled button gets an empty Intent under request code -1. Its action matches
            // nothing in mIntentReceiver's filter, so a tap does nothing.
            notificationView?.setOnClickPendingIntent(
                R.id.ivNext,
                PendingIntent.getBroadcast(context, -1, Intent(), PendingIntent.FLAG_UPDATE_CURRENT)
            )

        }

        if (hasPrev()) {

            notificationView?.setImageViewResource(R.id.ivPrevious, R.drawable.ic_baseline_skip_previous_24)

            val pendingIntentPrev =
                PendingIntent.getBroadcast(context, NOTIFICATION_CODE_PREV, Intent(NOTIFICATION_ACTION_PREV), PendingIntent.FLAG_UPDATE_CURRENT)

            notificationView?.setOnClickPendingIntent(R.id.ivPrevious, pendingIntentPrev)

        } else {

            notificationView?.setImageViewResource(
                R.id.ivPrevious,
                R.drawable.ic_baseline_skip_previous_24_disabled
            )

            notificationView?.setOnClickPendingIntent(
                R.id.ivPrevious,
                PendingIntent.getBroadcast(context, -1, Intent(), PendingIntent.FLAG_UPDATE_CURRENT)
            )

        }

        createNotification()
    }

    /**
     * Swaps the centre icon between pause and play, then reposts through createNotification, which
     * also rewires that button's broadcast.
     */
    private fun updateNotificationAction(isPlaying: Boolean) {

        if (isPlaying) {

            notificationView?.setImageViewResource(
                R.id.ivControll,
                R.drawable.ic_baseline_pause_circle_outline_24
            )

        } else {

            notificationView?.setImageViewResource(
                R.id.ivControll,
                R.drawable.ic_baseline_play_circle_outline_24
            )

        }

        createNotification()

    }

    /**
     * Each call cancels any pending tick first, so only one loop ever runs. While playing, it
     * reports progress and schedules the next tick for the next whole second of media time,
     * divided by speed and clamped to 200–1000 ms. For example, at position 12300 and speed 2,
     * delayMs is 700 and the tick comes in 350 ms. At position 12950 and speed 1, the 50 ms is
     * raised to 200. When paused or buffering it polls every 1000 ms, and in ENDED or IDLE the
     * loop stops.
     */
    private fun updateProgress() {

        mainHandler.removeCallbacks(updateProgressAction)

        val playbackState: Int? = realPlayer?.playbackState

        if (isPlaying()) {

            val duration: Long = getDuration()

            val currentPosition: Long = getCurrentPosition()

            val bufferedPosition: Long = getBufferedPosition()

            PlayerStateObserver.updateProgress(duration, currentPosition, bufferedPosition)


            // Time left until the next whole second of media time
            val delayMs: Long = MAX_UPDATE_INTERVAL_MS.coerceAtMost(1000 - currentPosition % 1000)

            var mediaTimeDelayMs = MAX_UPDATE_INTERVAL_MS
            val playbackSpeed: Float = getCurrentSpeed()
            // Guards the division: at speed 0 the delay stays at the 1000 ms maximum.
            if (playbackSpeed > 0) {
                mediaTimeDelayMs = (delayMs / playbackSpeed).toLong()
            }

            val constrainValue = Util.constrainValue(
                mediaTimeDelayMs,
                DEFAULT_TIME_BAR_MIN_UPDATE_INTERVAL_MS,
                MAX_UPDATE_INTERVAL_MS
            )

            mainHandler.postDelayed(updateProgressAction, constrainValue)

        } else if (playbackState != Player.STATE_ENDED && playbackState != Player.STATE_IDLE) {

            mainHandler.postDelayed(updateProgressAction, MAX_UPDATE_INTERVAL_MS)

        }


    }

    /**
     * One shared Runnable instance, so removeCallbacks in updateProgress, onIsPlayingChanged and
     * release can find and cancel the pending tick.
     */
    private val updateProgressAction: Runnable = Runnable {

        updateProgress()

    }

    /**
     * Both http and https URLs start with "http" and are rewritten to the caching proxy's local
     * URL; any other scheme is passed to ExoPlayer unchanged.
     */
    private fun createMediaItem(url: String): MediaItem {

        var url = url

        if (url.startsWith("http")) {

            url = getProxy().getProxyUrl(url)

        }

        return MediaItem.Builder().setUri(Uri.parse(url)).build()

    }


    /**
     * Creates the proxy on first use and reuses it afterwards.
     */
    private fun getProxy(): HttpProxyCacheServer {

        return proxy ?: newProxy().also { proxy = it }

    }

    private fun newProxy(): HttpProxyCacheServer {

        return HttpProxyCacheServer(context)

    }

    private val NOTIFICATION_ACTION_CLICK = "com.calvonex.player.notification.status.click"

    private val NOTIFICATION_ACTION_PAUSE = "com.calvonex.player.notification.status.pause"

    private val NOTIFICATION_ACTION_PLAY = "com.calvonex.player.notification.status.play"

    private val NOTIFICATION_ACTION_CLOSE = "com.calvonex.player.notification.status.close"

    private val NOTIFICATION_ACTION_NEXT = "com.calvonex.player.notification.status.next"

    private val NOTIFICATION_ACTION_PREV = "com.calvonex.player.notification.status.prev"

    private val NOTIFICATION_CODE_CLICK = 100

    private val NOTIFICATION_CODE_PAUSE = 101

    private val NOTIFICATION_CODE_PLAY = 102

    private val NOTIFICATION_CODE_CLOSE = 103

    private val NOTIFICATION_CODE_NEXT = 104

    private val NOTIFICATION_CODE_PREV = 105

    /**
     * Maps each notification broadcast to the matching public method. The click action is passed
     * on to the listener set through setOnNotificationClickedListener, if there is one.
     */
    private val mIntentReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            val action: String? = intent.action

            if (action == NOTIFICATION_ACTION_CLICK) {

                onNotificationClickListener?.onNotificationClicked()

            } else if (action == NOTIFICATION_ACTION_PLAY) {

                play()

            } else if (action == NOTIFICATION_ACTION_PAUSE) {

                pause()

            } else if (action == NOTIFICATION_ACTION_CLOSE) {

                removeNotification()

            } else if (action == NOTIFICATION_ACTION_NEXT) {

                playNext()

            } else if (action == NOTIFICATION_ACTION_PREV) {

                playPrev()

            }

        }

    }

    /**
     * Called once from init; release unregisters the receiver. No Handler is given, so onReceive
     * runs on the main thread.
     */
    private fun initIntentFilter() {

        val filter: IntentFilter = IntentFilter()

        filter.addAction(NOTIFICATION_ACTION_CLICK)

        filter.addAction(NOTIFICATION_ACTION_PLAY)

        filter.addAction(NOTIFICATION_ACTION_PAUSE)

        filter.addAction(NOTIFICATION_ACTION_CLOSE)

        filter.addAction(NOTIFICATION_ACTION_NEXT)

        filter.addAction(NOTIFICATION_ACTION_PREV)

        context.registerReceiver(mIntentReceiver, filter)

    }

    /**
     * A new list starts at item 0 with nothing loaded, so the next multi-item play() loads instead
     * of resuming.
     */
    private fun resetItemIndex() {

        currentItemIndex = 0

        lastItemIndex = -1

    }

    /**
     * Each setDataSource overload wraps a single item in a one-element list and passes missing
     * fields as null.
     */
    fun setDataSource(
        id: Int,
        url: String,
        title: String?,
        subtitle: String?,
        picUrl: String?,
        playWhenReady: Boolean
    ) {

        val playerSources = mutableListOf(PlayerSource(id, url, title, subtitle, picUrl))

        setMultipleDataSource(sources = playerSources, playWhenReady = playWhenReady)

    }

    fun setDataSource(
        id: Int,
        url: String,
        title: String?,
        subtitle: String?,
        playWhenReady: Boolean
    ) {

        setDataSource(id, url, title, subtitle, null, playWhenReady = playWhenReady)

    }

    fun setDataSource(id: Int, url: String, title: String?, playWhenReady: Boolean) {

        setDataSource(id, url, title, null, null, playWhenReady = playWhenReady)

    }

    fun setDataSource(id: Int, url: String, playWhenReady: Boolean = true) {

        setDataSource(id, url, null, null, null, playWhenReady = playWhenReady)

    }

    /**
     * An empty list is ignored and the current playlist stays. With more than one item, only the
     * list and playWhenReady are stored, and nothing loads until play() is called. A single item
     * is loaded and prepared at once, and its notification is shown.
     */
    fun setMultipleDataSource(sources: MutableList<PlayerSource>, playWhenReady: Boolean) {

        if (sources.isEmpty()) {

            return

        }

        if (playerSources.isNotEmpty()) {

            playerSources.clear()

        }

        playerSources.addAll(sources)

        resetItemIndex()

        if (playerSources.size > 1) {

            realPlayer?.playWhenReady = playWhenReady

        } else {

            realPlayer?.setMediaItem(createMediaItem(playerSources[0].url))

            realPlayer?.playWhenReady = playWhenReady

            realPlayer?.prepare()

            if (IsShowNotifition) {

                updateNotificationView(
                    playerSources[0].title,
                    playerSources[0].subtitle,
                    playerSources[0].picUrl
                )

            }

        }

    }


    /**
     * Compares realPlayer's position with its duration; with no player both sides are -1, so it
     * returns true.
     */
    fun isComplete(): Boolean {

        return getCurrentPosition() >= getDuration()

    }

    /**
     * Returns -1 for an empty playlist, otherwise the id of the selected item.
     */
    fun getCurrentMediaId(): Int {

        return if (playerSources.isEmpty()) -1
        else playerSources[currentItemIndex].id

    }

    /**
     * Overwrites the id of the selected item in place; does nothing when the list is empty.
     */
    fun setCurrentTrackId(id: Int) {

        if (playerSources.isNotEmpty()) {

            playerSources[currentItemIndex].id = id

        }

    }

    fun getCurrentTrackId(): Int {

        return if (playerSources.isEmpty()) -1
        else playerSources[currentItemIndex].id

    }

    /**
     * Has no empty check, so with an empty playlist indexing at currentItemIndex throws
     * IndexOutOfBoundsException.
     */
    fun getCurrentSource(): PlayerSource {

        return playerSources[currentItemIndex]

    }

    /**
     * Only one listener may ever be set; a second call throws, even with the same listener.
     */
    fun setOnNotificationClickedListener(listener: OnNotificationClickedLIstener) {

        if (onNotificationClickListener != null) {

            throw IllegalStateException("this listener can not be repeate set ")

        }

        this.onNotificationClickListener = listener

    }

    private var videoTextureView: TextureView? = null

    /**
     * Keeps the view so that clearVideoTextureView can later detach exactly this one.
     */
    fun setVideoTextureView(textureView: TextureView) {

        videoTextureView = textureView

        realPlayer?.setVideoTextureView(textureView)

    }

    /**
     * When this object is added to a Lifecycle, ON_STOP detaches the texture view. Calling it with
     * no view attached does nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)

    fun clearVideoTextureView() {

        videoTextureView?.let {

            realPlayer?.clearVideoTextureView(it)

            videoTextureView = null

        }

    }

    /**
     * With several items, it only resumes when the selected item is already loaded and has not
     * ended. Otherwise it loads the item, records it in lastItemIndex and rebuilds the
     * notification. For example, in a list of 3 where item 0 is playing, playNext sets
     * currentItemIndex to 1, which differs from lastItemIndex 0, so item 1 is loaded.
     */
    fun play() {

        val size = playerSources.size

        if (size > 1) {

            if (currentItemIndex == lastItemIndex && realPlayer?.playbackState != Player.STATE_ENDED) {

                realPlayer?.play()

            } else {

                lastItemIndex = currentItemIndex

                val source = playerSources[currentItemIndex]

                realPlayer?.setMediaItem(createMediaItem(source.url))

                realPlayer?.prepare()

                realPlayer?.play()

                // Without braces, this if guards only the updateNotificationView call below it.
                if (IsShowNotifition)

                updateNotificationView(source.title, source.subtitle, source.picUrl)

            }

        } else if (playerSources.size == 1) {

            // The single item was already loaded by setMultipleDataSource, so this only resumes
            // it, from the start once it has ended.
            if (realPlayer?.playbackState == Player.STATE_ENDED) realPlayer?.seekTo(0)

            realPlayer?.play()

        } else {

            Log.i(TAG, "play: data source can not be null")

        }


    }

    fun pause() {

        realPlayer?.pause()

    }

    fun setSmallIcon(resId: Int) {

        smallIcon = resId

    }

    /**
     * True while a later item exists: with 3 items, index 1 gives 1 < 2, true, and index 2 gives 2
     * < 2, false.
     */
    fun hasNext(): Boolean {

        return (currentItemIndex) < (playerSources.size - 1)

    }

    /**
     * Moves the index forward only when hasNext is true, then lets play() load the new item.
     */
    fun playNext() {

        if (hasNext()) {

            currentItemIndex += 1

            play()

        } else {

            Log.i(TAG, "playNext: null")

        }

    }

    /**
     * True when currentItemIndex is 1 or more.
     */
    fun hasPrev(): Boolean {

        return (currentItemIndex - 1) > -1

    }

    fun playPrev() {

        if (hasPrev()) {

            currentItemIndex -= 1

            play()

        } else {

            Log.i(TAG, "playPrev: null")

        }

    }


    /**
     * Stops realPlayer but keeps the playlist and both indexes, so a later play() on the same item
     * calls play() on the stopped player.
     */
    fun stop() {

        realPlayer?.stop()

    }

    fun seekTo(positionMs: Long) {

        realPlayer?.seekTo(positionMs)

    }

    /**
     * These getters return -1 once realPlayer has been released and set to null.
     */
    fun getDuration(): Long {

        return realPlayer?.duration ?: -1

    }

    fun getCurrentPosition(): Long {

        return realPlayer?.currentPosition ?: -1

    }

    fun getBufferedPosition(): Long {

        return realPlayer?.bufferedPosition ?: -1

    }

    /**
     * Falls back to normal speed, 1f, when there is no player.
     */
    fun getCurrentSpeed(): Float {

        return realPlayer?.playbackParameters?.speed ?: 1f

    }


    /**
     * Sets speed only; pitch is always left at 1.
     */
    fun setSpeed(speed: Float) {

        realPlayer?.setPlaybackParameters(PlaybackParameters(speed, 1f))

    }

    fun isLoading(): Boolean {

        return realPlayer?.isLoading ?: false

    }

    fun isPlaying(): Boolean {

        return realPlayer?.isPlaying ?: false

    }

    fun isShowNotification(isShowNotification: Boolean) {

        IsShowNotifition = isShowNotification

    }

    /**
     * Forwards ExoPlayer state changes to PlayerStateObserver, starts or stops the progress loop,
     * and keeps the notification's play/pause button in step.
     */
    inner class PlayerEventListener : Player.EventListener {

        override fun onPlaybackStateChanged(state: Int) {

            super.onPlaybackStateChanged(state)

            when (state) {

                Player.STATE_READY -> {

                    PlayerStateObserver.stateReady(getDuration())

                }

                Player.STATE_BUFFERING -> {

                    PlayerStateObserver.stateBuffering()

                }

                Player.STATE_ENDED -> {

                    PlayerStateObserver.stateComplete()

                }

                Player.STATE_IDLE -> {

                    PlayerStateObserver.stateIDLE()

                }

            }


        }

        override fun onIsLoadingChanged(isLoading: Boolean) {

            super.onIsLoadingChanged(isLoading)

            PlayerStateObserver.onIsLoadingChanged(isLoading)

        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {

            super.onIsPlayingChanged(isPlaying)

            PlayerStateObserver.onIsPlayingChanged(isPlaying)

            if (isPlaying) {

                // Posting the task rather than calling updateProgress directly sends the first
                // report on the next pass of the main looper.
                mainHandler.post(updateProgressAction)

            } else {

                mainHandler.removeCallbacks(updateProgressAction)

            }

            if (IsShowNotifition) updateNotificationAction(isPlaying)

        }

        override fun onPlayerError(error: PlaybackException) {

            super.onPlayerError(error)

            PlayerStateObserver.playError(error)

        }

    }


    /**
     * Runs on the download thread, so the blocking network read with its 10-second timeouts never
     * blocks the main thread. A decoded bitmap is handed to mPlatform.execute, which sets it on
     * notificationView and reposts the notification. Returning false also lets the Handler's own
     * handleMessage run.
     */
    inner class ImageDownloadCallback : Handler.Callback {

        override fun handleMessage(msg: Message): Boolean {

            val imageUrl: String = msg.obj as String

            try {

                val url: URL = URL(imageUrl)

                val connection: URLConnection = url.openConnection()

                connection.readTimeout = 10000

                connection.connectTimeout = 10000

                connection.setDoInput(true)

                val inputStream: InputStream = connection.getInputStream()

                // use closes the stream even if decoding throws. decodeStream returns null for
                // data it cannot decode, and in that case no image is set.
                val bitmap: Bitmap? = inputStream.use { BitmapFactory.decodeStream(it) }

                bitmap?.let {

                    mPlatform?.execute(Runnable {

                        notificationView?.setImageViewBitmap(R.id.ivImage, it)

                        createNotification()

                    })

                }

            } catch (e: IOException) {

                e.printStackTrace()

                notificationView?.setImageViewResource(
                    R.id.ivImage,
                    R.drawable.ic_default_play_icon
                )

            }

            return false

        }


    }

    /**
     * Unregisters the receiver, shuts down the proxy, stops both handler loops, releases
     * ExoPlayer, clears the shared instance and cancels the notification. This object must not be
     * used afterwards; the next getInstance builds a new one.
     */
    fun release() {

        context.unregisterReceiver(mIntentReceiver)

        getProxy().shutdown()

        mainHandler.removeCallbacks(updateProgressAction)

        imageHandler?.removeCallbacksAndMessages(null)

        // quitSafely lets messages already due finish before the download thread ends.
        imageHandler?.looper?.quitSafely()

        realPlayer?.stop()

        realPlayer?.release()

        realPlayer = null

        player = null

        removeNotification()

    }

}
