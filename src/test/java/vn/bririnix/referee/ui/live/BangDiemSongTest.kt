package vn.bririnix.referee.ui.live

import android.graphics.Bitmap
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import vn.bririnix.referee.data.live.DungBangDiem
import vn.bririnix.referee.data.live.ViTriBang
import vn.bririnix.referee.data.live.VeBangDiemSong
import vn.bririnix.referee.data.local.LiveSnapshot

/** The scoreboard drawn over the published picture follows the live score. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BangDiemSongTest {
    private fun anh(diem1: Int): Bitmap {
        // `datBang` replaces the shared board, so each call draws from the latest score only.
        LiveSnapshot.datBang(DungBangDiem.motVsMot("An", "Bình", diem1, 7, dangDanh = 1, seri = 3, inning = 9))
        return VeBangDiemSong.ve(LiveSnapshot.bang, 1280, 720, ViTriBang.TREN_TRAI, null)
    }

    @Test fun boardShowsTheLiveScore() {
        val a = anh(12)
        // The same score draws the same pixels.
        assertTrue(a.sameAs(anh(12)))
        val b = anh(13)
        assertFalse(a.sameAs(b))
        // Only the top-left board changed: the rest of the frame (brand label included) is the same.
        for (x in 0 until 1280 step 4) for (y in 0 until 720 step 4)
            // Every 4th pixel is checked. Any change must lie inside the top-left board area: x <
            // 448 and y < 180.
            if (a.getPixel(x, y) != b.getPixel(x, y)) assertTrue("($x,$y)", x < 1280 * 0.35 && y < 720 * 0.25)
    }
}
