/*
 * Room queue access: insert rows, read up to fifty oldest by seq, then delete each by seq.
 */
package vn.bririnix.referee.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PendingEventDao {
    @Insert
    suspend fun insert(e: PendingEvent): Long

    @Query("SELECT * FROM pending_events ORDER BY seq ASC LIMIT 50")
    suspend fun oldest(): List<PendingEvent>

    @Query("DELETE FROM pending_events WHERE seq = :seq")
    suspend fun delete(seq: Long)

    @Query("SELECT COUNT(*) FROM pending_events")
    suspend fun count(): Int

    /**
     * Keeps only rows whose matchId equals the argument, and returns how many rows were removed.
     */
    @Query("DELETE FROM pending_events WHERE matchId != :matchId")
    suspend fun purgeOtherMatches(matchId: String): Int
}
