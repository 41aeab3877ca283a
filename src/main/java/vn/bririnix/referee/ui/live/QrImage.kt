/*
 * Encodes text into a QR bit matrix with ZXing, paints it pixel by pixel into a 512×512 RGB_565
 * bitmap and shows it at sizeDp. The bitmap is remembered per text, so recomposition does not
 * encode again. Any encoding failure gives null, and nothing is drawn.
 */
package vn.bririnix.referee.ui.live

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/** Vẽ mã QR của [text] thành ảnh vuông [sizeDp] dp; mã hoá lỗi thì không hiện gì. */
@Composable
fun QrImage(text: String, sizeDp: Int) {
    val bmp = remember(text) {
        runCatching {
            val n = 512
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, n, n)
            val bmpRaw = Bitmap.createBitmap(n, n, Bitmap.Config.RGB_565)
            // x is the column and y the row. Each new text means 262,144 setPixel calls on the
            // composition thread.
            for (x in 0 until n) for (y in 0 until n) bmpRaw.setPixel(x, y, if (matrix.get(x, y)) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
            bmpRaw
        }.getOrNull()
    }
    bmp?.let { Image(it.asImageBitmap(), null, Modifier.size(sizeDp.dp)) }
}
