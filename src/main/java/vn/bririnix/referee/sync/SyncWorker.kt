/*
 * Runs RefereeRepository.flush in the background, and trigger queues it as unique work that waits
 * for a connected network. doWork turns the outcome into a WorkManager result: success, failure
 * after raising SyncSignals.authRevoked, or retry.
 */
package vn.bririnix.referee.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import vn.bririnix.referee.data.AuthRevokedException
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.SyncSignals

class SyncWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result = try {
        RefereeRepository.get(applicationContext).flush()
        Result.success()
    } catch (_: AuthRevokedException) {
        // Phiên bị thu hồi → báo UI.
        SyncSignals.authRevoked.value = true
        // A revoked session fails instead of retrying, so it is not re-run under backoff.
        Result.failure()
    } catch (_: Exception) {
        // Every other exception is retried under the linear backoff set in trigger.
        Result.retry()
    }

    companion object {
        private const val WORK = "score_sync"

        fun trigger(context: Context) {
            val req = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.SECONDS)
                .build()
            // APPEND_OR_REPLACE queues this request after any pending score_sync work, and
            // replaces that chain if it already failed or was cancelled.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(WORK, ExistingWorkPolicy.APPEND_OR_REPLACE, req)
        }
    }
}
