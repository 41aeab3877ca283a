package vn.bririnix.referee.ui.setup

import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.local.CameraCreds
import vn.bririnix.referee.data.local.CameraDinhDanh

/** Đọc Mat của camera; thiếu user/pass trong cred thì dùng giá trị nhập tay (đã trim). */
internal fun docMatCamera(
    camIp: String,
    cred: CameraCreds.Cred?,
    u: MutableState<String>,
    p: MutableState<String>,
): CameraDinhDanh.Mat = CameraDinhDanh.doc(
    camIp,
    cred?.user ?: u.value.trim(),
    cred?.pass ?: p.value.trim()
)
