// Stand-in replacement for ExoPlayer's SimpleExoPlayer, written for this project from the app's
// calls (PlayerX.kt): plays one media item through android.media.MediaPlayer. setMediaItem sets
// the data source, prepare() prepares asynchronously, playWhenReady starts or pauses, and the
// playback state (IDLE, BUFFERING, READY, ENDED), isPlaying, isLoading and errors are reported to
// the listeners on the thread that built the player (the main thread).
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps one android.media.MediaPlayer in ExoPlayer's state model. The flags prepareRequested,
 * preparing and prepared decide whether setMediaItem, prepare, seekTo and the MediaPlayer
 * callbacks act now or defer. playWhenReady is carried out by syncPlayback once the item is ready.
 * Listener events come from setPlaybackState, updateIsPlaying and setLoading, which fire only when
 * their value changes, and from onError, which fires on every failure.
 */
public class SimpleExoPlayer implements Player {

    // Duration while it is not known (nothing prepared, or a live stream).
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static class Builder {

        private final Context context;
        private MediaSourceFactory mediaSourceFactory;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMediaSourceFactory(MediaSourceFactory mediaSourceFactory) {
            this.mediaSourceFactory = mediaSourceFactory;
            return this;
        }

        // MediaPlayer selects its tracks itself; the selector is accepted and not used.
        public Builder setTrackSelector(TrackSelector trackSelector) {
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context, mediaSourceFactory);
        }
    }

    private final Context context;
    private final MediaSourceFactory mediaSourceFactory;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();

    private MediaItem mediaItem;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private boolean loading;
    private boolean released;

    // prepare() was called and neither stop() nor an error has happened since.
    private boolean prepareRequested;
    // MediaPlayer is preparing, or prepared, the current item.
    private boolean preparing;
    private boolean prepared;
    private boolean streaming;
    private int bufferedPercent;
    private long pendingSeekMs = -1;

    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private AudioAttributes audioAttributes;
    private boolean handleAudioFocus;
    private boolean hasAudioFocus;
    private boolean pausedForFocus;

    private TextureView textureView;
    private Surface surface;

    private SimpleExoPlayer(Context context, MediaSourceFactory mediaSourceFactory) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mediaSourceFactory = mediaSourceFactory;
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> onCompletion());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onError(new PlaybackException("MediaPlayer error what=" + what + " extra=" + extra, null));
            return true;
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            bufferedPercent = percent;
            setLoading(percent < 100);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && prepared) {
                setPlaybackState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && prepared && playbackState == STATE_BUFFERING) {
                setPlaybackState(STATE_READY);
            }
            return false;
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        this.audioAttributes = audioAttributes;
        this.handleAudioFocus = handleAudioFocus;
        if (!handleAudioFocus) {
            abandonAudioFocus();
        }
    }

    // Replaces the current item. When the player is already prepared, the new item is prepared at
    // once, as prepare() would.
    public void setMediaItem(MediaItem mediaItem) {
        if (released) return;
        this.mediaItem = mediaItem;
        resetMediaPlayer();
        if (prepareRequested) {
            startPreparing();
        }
    }

    public void prepare() {
        if (released) return;
        prepareRequested = true;
        if (!preparing && !prepared) {
            startPreparing();
        }
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        pausedForFocus = false;
        this.playWhenReady = playWhenReady;
        if (!playWhenReady) {
            abandonAudioFocus();
        }
        syncPlayback();
    }

    // Keeps the item; prepare() plays it again from the start.
    public void stop() {
        if (released) return;
        prepareRequested = false;
        resetMediaPlayer();
        abandonAudioFocus();
        setLoading(false);
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        if (released) return;
        abandonAudioFocus();
        detachSurface();
        mediaPlayer.release();
        released = true;
        prepared = false;
        preparing = false;
        playing = false;
        playbackState = STATE_IDLE;
        listeners.clear();
        analyticsListeners.clear();
    }

    public void seekTo(long positionMs) {
        if (released) return;
        long position = Math.max(0, positionMs);
        if (!prepared) {
            pendingSeekMs = position;
            return;
        }
        long duration = getDuration();
        if (duration != TIME_UNSET) {
            position = Math.min(position, duration);
        }
        try {
            mediaPlayer.seekTo((int) position);
        } catch (IllegalStateException e) {
            return;
        }
        if (playbackState == STATE_ENDED) {
            setPlaybackState(STATE_READY);
            syncPlayback();
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isLoading() {
        return loading;
    }

    public long getDuration() {
        if (!prepared) return TIME_UNSET;
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? TIME_UNSET : duration;
    }

    public long getCurrentPosition() {
        if (!prepared) return Math.max(pendingSeekMs, 0);
        if (playbackState == STATE_ENDED) return Math.max(getDuration(), 0);
        return mediaPlayer.getCurrentPosition();
    }

    // Local media is buffered whole; a stream as far as MediaPlayer's last buffering percentage.
    public long getBufferedPosition() {
        if (!prepared) return getCurrentPosition();
        long duration = getDuration();
        if (duration == TIME_UNSET) return getCurrentPosition();
        if (!streaming) return duration;
        return Math.max(duration * bufferedPercent / 100, getCurrentPosition());
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
        // MediaPlayer starts playing when given a speed while paused, so a paused player takes
        // the speed on its next start.
        if (playing) {
            applyPlaybackParameters();
        }
    }

    public void setVideoTextureView(TextureView textureView) {
        detachSurface();
        this.textureView = textureView;
        if (textureView == null) return;
        textureView.setSurfaceTextureListener(surfaceListener);
        if (textureView.isAvailable()) {
            attachSurface(textureView.getSurfaceTexture());
        }
    }

    public void clearVideoTextureView(TextureView textureView) {
        if (textureView != null && textureView == this.textureView) {
            detachSurface();
        }
    }

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            attachSurface(texture);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            setSurface(null);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private void attachSurface(SurfaceTexture texture) {
        setSurface(new Surface(texture));
    }

    private void detachSurface() {
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            textureView = null;
        }
        setSurface(null);
    }

    private void setSurface(Surface newSurface) {
        if (surface != null) {
            surface.release();
        }
        surface = newSurface;
        if (!released) {
            mediaPlayer.setSurface(newSurface);
        }
    }

    private void resetMediaPlayer() {
        mediaPlayer.reset();
        preparing = false;
        prepared = false;
        bufferedPercent = 0;
        pendingSeekMs = -1;
        updateIsPlaying();
    }

    private void startPreparing() {
        // With no item, prepare() leaves the state at IDLE and sends no event, unlike ExoPlayer,
        // which moves a player with an empty playlist to ENDED.
        if (mediaItem == null || mediaItem.uri == null) return;
        mediaPlayer.reset();
        prepared = false;
        bufferedPercent = 0;
        String scheme = mediaItem.uri.getScheme();
        streaming = scheme != null && scheme.startsWith("http");
        try {
            if (audioAttributes != null) {
                mediaPlayer.setAudioAttributes(audioAttributes.getPlatformAttributes());
            }
            mediaPlayer.setDataSource(context, mediaItem.uri, requestHeaders());
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(new PlaybackException("Cannot open " + mediaItem.uri + ": " + e.getMessage(), e));
            return;
        }
        preparing = true;
        setLoading(true);
        setPlaybackState(STATE_BUFFERING);
    }

    private Map<String, String> requestHeaders() {
        if (mediaSourceFactory == null) return Collections.emptyMap();
        DataSource.Factory factory = mediaSourceFactory.getDataSourceFactory();
        if (factory == null) return Collections.emptyMap();
        Map<String, String> headers = factory.createDataSource().getRequestHeaders();
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    private void onPrepared() {
        preparing = false;
        prepared = true;
        if (!streaming) {
            setLoading(false);
        }
        if (pendingSeekMs > 0) {
            mediaPlayer.seekTo((int) pendingSeekMs);
        }
        pendingSeekMs = -1;
        setPlaybackState(STATE_READY);
        syncPlayback();
    }

    private void onCompletion() {
        if (!prepared) return;
        setPlaybackState(STATE_ENDED);
    }

    private void onError(PlaybackException error) {
        prepareRequested = false;
        preparing = false;
        prepared = false;
        setLoading(false);
        setPlaybackState(STATE_IDLE);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onPlayerError(error);
        }
    }

    // Starts or pauses MediaPlayer to match playWhenReady, once the item is ready.
    private void syncPlayback() {
        if (released) return;
        if (prepared && playbackState != STATE_ENDED) {
            try {
                if (playWhenReady && !mediaPlayer.isPlaying()) {
                    if (requestAudioFocus()) {
                        mediaPlayer.start();
                        applyPlaybackParameters();
                    } else {
                        playWhenReady = false;
                    }
                } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                onError(new PlaybackException("MediaPlayer in a wrong state", e));
                return;
            }
        }
        updateIsPlaying();
    }

    private void applyPlaybackParameters() {
        if (Build.VERSION.SDK_INT < 23) return;
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams()
                    .setSpeed(playbackParameters.speed)
                    .setPitch(playbackParameters.pitch));
        } catch (RuntimeException e) {
            // Speed not supported for this media: it keeps playing at normal speed.
        }
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            for (Player.EventListener listener : listeners) {
                listener.onPlaybackStateChanged(state);
            }
            for (AnalyticsListener listener : analyticsListeners) {
                listener.onPlaybackStateChanged(state);
            }
        }
        updateIsPlaying();
    }

    private void updateIsPlaying() {
        boolean isPlaying = prepared && playWhenReady && playbackState == STATE_READY;
        if (playing != isPlaying) {
            playing = isPlaying;
            for (Player.EventListener listener : listeners) {
                listener.onIsPlayingChanged(isPlaying);
            }
            for (AnalyticsListener listener : analyticsListeners) {
                listener.onIsPlayingChanged(isPlaying);
            }
        }
    }

    private void setLoading(boolean isLoading) {
        if (loading != isLoading) {
            loading = isLoading;
            // Loading changes reach only the Player.EventListeners here, unlike ExoPlayer, which
            // also reports them to its AnalyticsListeners.
            for (Player.EventListener listener : listeners) {
                listener.onIsLoadingChanged(isLoading);
            }
        }
    }

    private final AudioManager.OnAudioFocusChangeListener focusListener = change -> {
        if (change == AudioManager.AUDIOFOCUS_LOSS) {
            setPlayWhenReady(false);
        } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Paused until the focus comes back; the focus request stays held.
            if (playWhenReady) {
                // Transient loss clears playWhenReady here, so getPlayWhenReady returns false
                // until the focus comes back. ExoPlayer instead keeps playWhenReady true and
                // reports a playback suppression. For music content with LOSS_TRANSIENT_CAN_DUCK,
                // ExoPlayer lowers the volume where this stub pauses.
                playWhenReady = false;
                pausedForFocus = true;
                syncPlayback();
            }
        } else if (change == AudioManager.AUDIOFOCUS_GAIN && pausedForFocus) {
            pausedForFocus = false;
            playWhenReady = true;
            syncPlayback();
        }
    };

    @SuppressWarnings("deprecation")
    private boolean requestAudioFocus() {
        if (!handleAudioFocus || hasAudioFocus) return true;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return true;
        hasAudioFocus = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return hasAudioFocus;
    }

    @SuppressWarnings("deprecation")
    private void abandonAudioFocus() {
        if (!hasAudioFocus) return;
        hasAudioFocus = false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }
}
