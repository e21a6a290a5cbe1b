// Stand-in replacement for ExoPlayer's DefaultTrackSelector, written for this project from the
// app's calls (PlayerX: DefaultTrackSelector(context), ParametersBuilder(context).build(),
// trackSelector.parameters = ...): holds its Parameters; android.media.MediaPlayer picks the
// tracks itself.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector extends MappingTrackSelector {

    private Parameters parameters = new Parameters();

    public DefaultTrackSelector(Context context) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public static class Parameters {
    }

    public static class ParametersBuilder {

        public ParametersBuilder(Context context) {
        }

        public Parameters build() {
            return new Parameters();
        }
    }
}
