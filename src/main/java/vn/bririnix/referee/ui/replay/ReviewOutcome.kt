/*
 * Declares a two-constant enum with no fields or behavior.
 */
package vn.bririnix.referee.ui.replay

enum class ReviewOutcome {
    KEEP,
    FIX_SCORE,
}
