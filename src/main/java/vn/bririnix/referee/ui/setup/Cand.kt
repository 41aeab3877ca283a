package vn.bririnix.referee.ui.setup

/** Ứng viên: [label] (tên hiển thị), [url] đầy đủ, [brand] hãng (nếu biết). */
internal data class Cand(val label: String, val url: String, val brand: String?)
