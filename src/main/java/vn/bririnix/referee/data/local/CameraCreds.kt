package vn.bririnix.referee.data.local

import android.content.Context

/** Tài khoản camera đã lưu (tách từ URL camera đã lưu). */
object CameraCreds {
    data class Cred(val user: String, val pass: String)

    /** Các tài khoản đã lưu; chưa có mật khẩu thì rỗng để người dùng tự nhập. */
    fun all(ctx: Context): List<Cred> {
        val s = Prefs.load(ctx)
        /**
         * A stored user name with a blank password still gives an empty list.
         */
        return if (s.camPass.isBlank()) emptyList() else listOf(Cred(s.camUser, s.camPass))
    }
}
