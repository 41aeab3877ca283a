package vn.bririnix.referee

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start command: MainActivity with the stand-in backend, its texts and a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        // The backend must answer before MainActivity's first request, and `finally` stops it even
        // when the launch or the screenshot throws.
        val backend = startBackend()
        try {
            ActivityScenario.launch(MainActivity::class.java).use { sc ->
                rule.waitForIdle()
                println(rule.onRoot().printToString())
                sc.onActivity { a ->
                    val v = a.window.decorView
                    // The bitmap is sized from the decor view inside `onActivity`, on the main
                    // thread after the compose tree went idle, so the view has been laid out.
                    val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
                    v.draw(Canvas(bmp))
                    // The path is relative to the working directory, and `outputStream()` throws
                    // if `target/` does not exist. PNG is lossless, so the quality of 100 has no
                    // effect.
                    File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
            }
        } finally {
            backend.stop()
        }
    }
}
