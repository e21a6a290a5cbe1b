// Stand-in replacement for ExoPlayer's MappingTrackSelector, written for this project from the
// app's calls (PlayerX: EventLogger(trackSelector)): a plain holder, see TrackSelector.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector extends TrackSelector {
}
