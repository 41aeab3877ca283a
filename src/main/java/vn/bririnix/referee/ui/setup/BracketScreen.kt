/*
 * Shows a tournament's bracket full screen: a header row holds the title and a close button that
 * calls onClose, and a WebView below it loads the bracket page for the given tournament id. The
 * WebView is built once in the AndroidView factory, with JavaScript, DOM storage, a wide viewport
 * and pinch zoom turned on.
 */
package vn.bririnix.referee.ui.setup

import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import vn.bririnix.referee.ui.i18n.I18n

/**
 * Sơ đồ nhánh đấu (bracket) render trong WebView từ trang `/bida/competitions/:id/bracket`.
 * Full-screen, nút đóng, hỗ trợ pinch-zoom.
 */
@Composable
fun BracketScreen(tournamentId: String, onClose: () -> Unit) {
    val s = I18n.s
    // The id is put into the path as given, so an id of "42" gives the path
    // /bida/competitions/42/bracket.
    val url = "https://tournament.example/bida/competitions/$tournamentId/bracket"
    Column(Modifier.fillMaxSize().background(Color(0xFF0F172A))) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the title take all the width left over, which pushes the close
            // button to the right end of the row.
            Text("🗂 ${s.bracketTitle}", Modifier.weight(1f), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
            // clip comes before background so the fill gets rounded corners, and padding comes
            // after clickable so the padded area also takes taps.
            Text(s.close, Modifier.clip(RoundedCornerShape(10.dp)).background(Color(0xFF334155))
                .clickable(onClick = onClose).padding(horizontal = 16.dp, vertical = 10.dp),
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.useWideViewPort = true
                    // Together with useWideViewPort, this zooms out so the page first fits the
                    // screen width.
                    settings.loadWithOverviewMode = true
                    settings.builtInZoomControls = true
                    // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
                    settings.displayZoomControls = false
                    // With a WebViewClient set, links open inside this WebView instead of in an
                    // outside browser.
                    webViewClient = WebViewClient()
                    // Uses the same dark color as the Column so nothing bright shows before the
                    // page draws.
                    setBackgroundColor(0xFF0F172A.toInt())
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}
