// Stand-in for ExoPlayer's FileDataSourceFactory (not served by the registry).
package com.google.android.exoplayer2.upstream;

public final class FileDataSourceFactory implements DataSource.Factory {
}
