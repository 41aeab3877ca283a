package vn.bririnix.referee.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Queued event row; autoGenerate assigns seq on insert when seq is 0, so seq order is insertion
 * order.
 */
@Entity(tableName = "pending_events")
data class PendingEvent(
    @PrimaryKey(autoGenerate = true) val seq: Long = 0,
    val matchId: String,
    val payloadJson: String,
    val createdAt: Long
)
