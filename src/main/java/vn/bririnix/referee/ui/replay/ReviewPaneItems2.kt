package vn.bririnix.referee.ui.replay

import android.content.Context

import androidx.media3.common.MediaItem

import vn.bririnix.referee.data.local.RecSegment
import vn.bririnix.referee.data.local.RecSession

// Turns every recorded segment of the session into a media item, keeping their order.
internal suspend fun reviewPaneItems2(segs: List<RecSegment>, ctx: Context, s: RecSession): List<MediaItem> {
    // An empty segment list yields an empty list. The result keeps a one-to-one order with segs,
    // so index i in the playlist is segment i.
    return segs.map { it ->
        ReviewPaneSegmentItem.itemOf(ctx, s, it)
    }
}
