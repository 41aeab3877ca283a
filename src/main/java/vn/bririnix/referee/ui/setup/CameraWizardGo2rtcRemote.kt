package vn.bririnix.referee.ui.setup

import android.content.Context
import vn.bririnix.referee.data.local.Go2rtcNoiBo

/** Kéo go2rtc từ host remote về qua Go2rtcNoiBo. */
internal fun go2rtcRemote(
    context: Context,
    remote: String,
): String? = Go2rtcNoiBo.keoVe(context, remote)
