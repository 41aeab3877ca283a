package vn.bririnix.referee.data.local

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.speech.tts.TextToSpeech
import androidx.core.content.ContextCompat

/** Mời cài giọng đọc tiếng Việt qua màn cài dữ liệu TTS của máy; cài xong thì gọi lại. */
object GiongViet {
    /** Mỗi lần chạy app chỉ mời một lần. */
    private var daMoi = false

    fun thuCai(ctx: Context, onInstalled: () -> Unit) {
        if (daMoi) return
        daMoi = true
        // The application context keeps the receiver independent of the calling screen.
        val app = ctx.applicationContext
        // Exported because the install broadcast comes from the TTS engine's app.
        ContextCompat.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                // Unregistering on the first broadcast means onInstalled runs at most once.
                runCatching { app.unregisterReceiver(this) }
                onInstalled()
            }
        }, IntentFilter(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED), ContextCompat.RECEIVER_EXPORTED)
        // A device with no activity for this intent throws, and that is swallowed here.
        runCatching {
            app.startActivity(Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
