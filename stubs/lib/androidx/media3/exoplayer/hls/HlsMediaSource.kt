// Stand-in for media3's exoplayer-hls module, which no registry serves: only the members the app
// calls. It plays the URL as a progressive stream over the given data source; a real HLS playlist
// is not parsed, so such a stream fails and the app's error handling takes over.
package androidx.media3.exoplayer.hls

import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource

class HlsMediaSource private constructor() {
    class Factory(private val dataSourceFactory: DataSource.Factory) {
        fun createMediaSource(mediaItem: MediaItem): MediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
    }
}
