/*
 * Turns `--sb-*` CSS variable strings into an opaque-backed Compose palette, and falls back to the
 * default light palette wherever a value is missing or unparseable. parseCssColor reads hex and
 * rgb()/rgba() text. over blends translucent colors onto a chosen backdrop. readableOn uses
 * relative luminance to swap out a foreground whose contrast against its background is below 3:1.
 * Backgrounds are resolved first, because borders, tints and text colors are computed against
 * them.
 */
package vn.bririnix.referee.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Bảng màu sáng mặc định; cũng là nguồn giá trị dự phòng cho [paletteFromCssVars].
 */
val CLASSIC_LIGHT = SbPalette(
    "classic-light",
    "Sáng (như cũ)",
    Color(0xFFF1F5F9), Color(0xFFFFFFFF), Color(0xFF334155), Color(0xFF64748B),
    Color(0xFF0F172A), Color(0xFF0EA5E9), Color(0xFFF97316), Color(0xFFF0F9FF),
    Color(0xFFFFF7ED), Color(0xFFBAE6FD), Color(0xFFFED7AA), Color(0xFFE0F2FE),
    Color(0xFF0369A1), Color(0xFFFFEDD5), Color(0xFFC2410C), Color(0xFFFEF2F2),
    Color(0xFFEF4444), Color(0xFF059669), Color(0xFFDC2626), Color(0xFFFEF9C3),
    Color(0xFFA16207), Color(0xFFFDE047), Color(0xFF0F172A), Color(0xFFF1F5F9),
    Color(0xFFE2E8F0), Color(0xFFDCFCE7), Color(0xFFFEF3C7),
)

/** Đọc màu kiểu CSS sang Compose color. Hỗ trợ #rgb/#rrggbb/#rrggbbaa + rgb()/rgba().
 *  Rỗng hoặc parse lỗi → trả [fallback]; "transparent"/"none" → trong suốt. */
internal fun parseCssColor(raw: String?, fallback: Color): Color {
    // Null, empty and whitespace-only input all return fallback early. Lowercasing lets "#FFF",
    // "RGB(" and "Transparent" match the checks below.
    val s = raw?.trim()?.lowercase()?.ifEmpty { return fallback } ?: return fallback
    if (s == "transparent" || s == "none") return Color.Transparent
    // Any failure while parsing, such as a non-hex digit or a bad number, is caught and becomes
    // fallback instead of throwing.
    return try {
        when {
            s.startsWith("#") -> {
                val h = s.substring(1)
                when (h.length) {
                    // Each short-form digit is multiplied by 17 to duplicate it, so 'a' (10)
                    // becomes 170, the same as "aa".
                    3 -> Color(
                        red = h[0].digitToInt(16) * 17,
                        green = h[1].digitToInt(16) * 17,
                        blue = h[2].digitToInt(16) * 17,
                    )
                    6 -> Color(
                        red = h.substring(0, 2).toInt(16),
                        green = h.substring(2, 4).toInt(16),
                        blue = h.substring(4, 6).toInt(16),
                    )
                    8 -> Color(
                        red = h.substring(0, 2).toInt(16),
                        green = h.substring(2, 4).toInt(16),
                        blue = h.substring(4, 6).toInt(16),
                        alpha = h.substring(6, 8).toInt(16),
                    )
                    else -> fallback
                }
            }
            // This also matches "rgba", and only the text between the first '(' and the first ')'
            // is read.
            s.startsWith("rgb") -> {
                // Treating slash as a space and splitting on commas and spaces accepts both
                // "rgb(1, 2, 3, 0.5)" and "rgb(1 2 3 / 50%)". Empty pieces from repeated
                // separators are dropped, and any parts after the fourth are ignored.
                val parts = s.substringAfter('(').substringBefore(')')
                    .replace('/', ' ')
                    .split(',', ' ')
                    .map { part -> part.trim() }
                    .filter { it.isNotEmpty() }
                if (parts.size < 3) fallback else {
                    // A percentage scales to 0–255, so "50%" gives 127.5, which truncates to 127.
                    // Out-of-range values are clamped rather than rejected.
                    fun channel(part: String): Int = if (part.endsWith("%")) {
                        part.dropLast(1).toFloat() * 255f / 100f
                    } else {
                        part.toFloat()
                    }.toInt().coerceIn(0, 255)
                    val r = channel(parts[0])
                    val g = channel(parts[1])
                    val b = channel(parts[2])
                    // Alpha may be a 0–1 fraction or a percentage and is clamped to 0..1. It is
                    // then truncated onto 0–255, so 0.5 gives 127.
                    val a = if (parts.size >= 4) {
                        val raw = parts[3]
                        (if (raw.endsWith("%")) raw.dropLast(1).toFloat() / 100f else raw.toFloat())
                            .coerceIn(0f, 1f)
                    } else {
                        1f
                    }
                    Color(red = r, green = g, blue = b, alpha = (a * 255).toInt())
                }
            }
            else -> fallback
        }
    } catch (_: Throwable) { fallback }
}

/**
 * Converts a 0..1 sRGB channel to linear light, using the WCAG relative-luminance threshold and
 * curve.
 */
private fun linearize(c: Float): Float =
    if (c <= 0.03928f) c / 12.92f
    else Math.pow(((c + 0.055f) / 1.055f).toDouble(), 2.4).toFloat()

/**
 * Gives relative luminance from 0 (black) to 1 (white), ignoring alpha.
 */
private fun luminance(c: Color): Float =
    linearize(c.red) * 0.2126f + linearize(c.green) * 0.7152f + linearize(c.blue) * 0.0722f

/** Returns [preferred] if it contrasts enough with [bg]; otherwise a dark or white foreground. */
internal fun readableOn(bg: Color, preferred: Color): Color {
    val l1 = luminance(bg)
    val l2 = luminance(preferred)
    // The contrast ratio is always at least 1. White on black gives (1 + 0.05) / (0 + 0.05) = 21.
    val ratio = (maxOf(l1, l2) + 0.05f) / (minOf(l1, l2) + 0.05f)
    if (ratio >= 3f) return preferred // WCAG large-text minimum
    // The replacement depends only on how bright the background is, and its own contrast is not
    // checked again.
    return if (l1 > 0.45f) Color(0xFF0F172A) else Color.White
}

/**
 * This is source-over blending with the result forced opaque; under's own alpha is not used. Red
 * 1.0 at alpha 0.2 over red 0 gives red 0.2.
 */
private fun over(top: Color, under: Color): Color {
    if (top.alpha >= 1f) return top
    if (top.alpha <= 0f) return under
    val a = top.alpha
    return Color(
        red = top.red * a + under.red * (1f - a),
        green = top.green * a + under.green * (1f - a),
        blue = top.blue * a + under.blue * (1f - a),
        alpha = 1f,
    )
}

private fun Map<String, String>.cssColor(key: String, fallback: Color): Color =
    parseCssColor(this[key], fallback)

/**
 * Build an [SbPalette] from `--sb-*` CSS vars. Anything the vars don't cover falls back to [CLASSIC_LIGHT].
 */
internal fun paletteFromCssVars(id: String, label: String, vars: Map<String, String>): SbPalette {
    // The order matters: panel colors are flattened over vBg, and vBorder over vPanel, so each
    // must be resolved before it is used.
    val base = CLASSIC_LIGHT
    val vBg = vars.cssColor("--sb-bg", base.bg)
    // Semi-transparent CSS colors are flattened over the page background (borders over the panel).
    val vPanel = over(vars.cssColor("--sb-panel", base.p1Bg), vBg)
    val vPanelActive = over(vars.cssColor("--sb-panel-active", base.card), vBg)
    val vBorder = over(vars.cssColor("--sb-border", base.p1Border), vPanel)
    val vAccent = vars.cssColor("--sb-accent", base.p1Accent)
    val vAccent2 = vars.cssColor("--sb-accent-2", base.p2Accent)
    val vWarn = vars.cssColor("--sb-warn", base.goldTxt)
    val vDanger = vars.cssColor("--sb-danger", base.red)
    val vScore = vars.cssColor("--sb-score", base.scoreText)
    // `--sb-on-accent` is a foreground color, not a background: never flatten it over the page.
    val vOnAccent = vars.cssColor("--sb-on-accent", Color.White)
    val vGood = vars.cssColor("--sb-good", base.green)
    // Team colors only apply when both --sb-p1-bg and --sb-p2-bg are set.
    val p1BgCss = vars["--sb-p1-bg"]
    val p2BgCss = vars["--sb-p2-bg"]
    // Only the raw strings are checked for blank. A non-blank but unparseable team color still
    // enables duo, with black as its background.
    val duo = if (p1BgCss.isNullOrBlank() || p2BgCss.isNullOrBlank()) null else {
        val p1Bg = over(vars.cssColor("--sb-p1-bg", Color.Black), vBg)
        val p2Bg = over(vars.cssColor("--sb-p2-bg", Color.Black), vBg)
        DuoColors(
            p1Bg,
            readableOn(p1Bg, vars.cssColor("--sb-p1-fg", Color.White)),
            p2Bg,
            readableOn(p2Bg, vars.cssColor("--sb-p2-fg", Color.White)),
        )
    }
    // Arguments are positional and must follow SbPalette's constructor order. Several slots reuse
    // one resolved color, and the tints are accent, warn, danger, score or good colors at fixed
    // alphas, flattened onto the page or active panel.
    return SbPalette(
        id, label,
        vBg,
        vPanelActive,
        over(vars.cssColor("--sb-stat-strong", base.slate), vPanel),
        over(vars.cssColor("--sb-stat", base.subtle), vPanel),
        readableOn(vPanelActive, vScore),
        vAccent, vAccent2,
        vPanel, vPanel,
        vBorder, vBorder,
        over(vAccent.copy(alpha = 0.20f), vBg), vAccent,
        over(vAccent2.copy(alpha = 0.20f), vBg), vAccent2,
        over(vDanger.copy(alpha = 0.16f), vBg), vDanger,
        vGood,
        vDanger,
        over(vWarn.copy(alpha = 0.20f), vBg), vWarn,
        vars.cssColor("--sb-accent", base.goldBorder),
        readableOn(vAccent, vOnAccent),
        over(vScore.copy(alpha = 0.08f), vPanelActive),
        over(vScore.copy(alpha = 0.18f), vPanelActive),
        over(vGood.copy(alpha = 0.20f), vPanelActive),
        over(vWarn.copy(alpha = 0.22f), vPanelActive),
        duo,
    )
}
