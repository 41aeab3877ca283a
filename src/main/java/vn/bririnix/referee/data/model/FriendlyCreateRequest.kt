/*
 * Moshi writes this request as JSON through an adapter generated from the JsonClass annotation.
 * The last four properties use snake_case JSON names.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only club, pin, player1 and player2 are required. Every other property takes the default shown
 * when it is omitted.
 */
@JsonClass(generateAdapter = true)
data class FriendlyCreateRequest(
    val club: String,
    val pin: String,
    val player1: String,
    val player2: String,
    val discipline: String = "carom",
    val player1b: String? = null,
    val player2b: String? = null,
    val player3: String? = null,
    val player4: String? = null,
    val player5: String? = null,
    val player6: String? = null,
    @Json(name = "target_points") val targetPoints: Int = 0,
    @Json(name = "target_points_2") val targetPoints2: Int = 0,
    @Json(name = "shot_clock_seconds") val shotClockSeconds: Int = 0,
    @Json(name = "innings_limit") val inningsLimit: Int = 0,
)
