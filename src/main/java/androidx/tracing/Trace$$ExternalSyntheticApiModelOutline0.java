/*
 * Forwards single platform calls through overloaded static methods: reading a media parser input's
 * length or bytes, building content-trigger, performance-point, surface-transaction and sync-group
 * objects, casting to an input reader, and setting gesture exclusion areas on a time bar. The
 * methods share no state and need no call order.
 */
package androidx.tracing;

import android.app.job.JobInfo;
import android.media.MediaCodecInfo;
import android.media.MediaParser;
import android.net.Uri;
import android.view.SurfaceControl;
import android.window.SurfaceSyncGroup;

import androidx.media3.ui.DefaultTimeBar;

import java.util.List;

// Static wrappers around platform API calls.
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static long m(MediaParser.InputReader inputReader) {
        return inputReader.getLength();
    }

    /**
     * Returns the platform read's count of bytes placed into buffer starting at offset, up to
     * length.
     */
    public static int m(MediaParser.InputReader inputReader, byte[] buffer, int offset, int length) throws java.io.IOException {
        return inputReader.read(buffer, offset, length);
    }

    public static JobInfo.TriggerContentUri m(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint m(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    /**
     * A null argument passes through as null, and any other non-reader type throws
     * ClassCastException.
     */
    public static MediaParser.InputReader m(Object object) {
        return (MediaParser.InputReader) object;
    }

    public static SurfaceControl.Transaction m() {
        return new SurfaceControl.Transaction();
    }

    public static SurfaceSyncGroup m(String name) {
        return new SurfaceSyncGroup(name);
    }

    public static void m_2() {}

    public static void m(DefaultTimeBar bar, List list) {
        bar.setSystemGestureExclusionRects(list);
    }

    public static void m$1() {}

    public static void m$2() {}
}
