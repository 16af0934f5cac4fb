// Stand-in for ExoPlayer's ExoPlaybackException (not served by the registry).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
