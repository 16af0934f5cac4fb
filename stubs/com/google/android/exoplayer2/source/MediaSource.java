// Stand-in for ExoPlayer's MediaSource (not served by the registry).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
