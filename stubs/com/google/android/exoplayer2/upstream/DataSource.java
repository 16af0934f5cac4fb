// Stand-in for ExoPlayer's DataSource (not served by the registry).
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
