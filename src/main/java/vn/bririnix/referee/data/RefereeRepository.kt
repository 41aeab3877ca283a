package vn.bririnix.referee.data

import android.content.Context
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject
import vn.bririnix.referee.data.api.ApiClient
import vn.bririnix.referee.data.local.AppDatabase
import vn.bririnix.referee.data.local.HighlightClip
import vn.bririnix.referee.data.local.PendingEvent
import vn.bririnix.referee.data.local.PendingEventDao
import vn.bririnix.referee.data.model.AppVersionInfo
import vn.bririnix.referee.data.model.FriendlyCreateRequest
import vn.bririnix.referee.data.model.FriendlyCreateResponse
import vn.bririnix.referee.data.model.HighlightsRequest
import vn.bririnix.referee.data.model.LiveResponse
import vn.bririnix.referee.data.model.MatchListItem
import vn.bririnix.referee.data.model.PinVerifyRequest
import vn.bririnix.referee.data.model.RenameRequest
import vn.bririnix.referee.data.model.RosterLookupResponse
import vn.bririnix.referee.data.model.ScoreEventRequest
import vn.bririnix.referee.data.model.TableCameraRequest
import vn.bririnix.referee.data.model.TableCameraResponse
import vn.bririnix.referee.data.model.TournamentItem

/**
 * Ghi điểm: mọi sự kiện được lưu vào Room TRƯỚC khi gửi đi. Khi gửi bị
 * lỗi mạng thì GIỮ trong queue để retry qua flush(). Khi gửi thành công
 * (HTTP 2xx) hoặc server từ chối dữ liệu (4xx khác 401) mới xoá.
 */
class RefereeRepository private constructor(context: Context) {

    /** Mã PIN của phiên hiện tại. Giữ trong bộ nhớ, gắn vào các request
     *  chấm điểm. */
    @Volatile
    var pin: String? = null

    /** Giải của phiên hiện tại — gắn vào các request chấm điểm. */
    @Volatile
    var tournamentId: String? = null

    private val api = ApiClient.api
    private val dao: PendingEventDao = AppDatabase.get(context).pendingEventDao()
    private val reqAdapter = ApiClient.moshi.adapter(ScoreEventRequest::class.java)

    /** Skew đồng hồ (server-time - device-time, ms) lấy từ header Date
     *  của snapshot, để bù lệch giờ điện thoại. */
    @Volatile
    var serverSkewMs: Long = 0
        private set

    @Suppress("LongMethod")
    suspend fun loadMatch(matchId: String): LiveResponse {
        val resp = api.getLive(matchId)
        // Đọc Date header → bù lệch. Nếu parse lỗi thì giữ skew cũ.
        val dateHeader = resp.headers()["Date"]
        if (dateHeader != null) {
            // Any parse failure is caught, the previous skew value is kept, and loading the match
            // still goes on.
            runCatching {
                // A new formatter is built on each call because SimpleDateFormat is not
                // thread-safe. Locale.US keeps English day and month names, as HTTP dates use,
                // regardless of the phone's locale.
                val serverMs = SimpleDateFormat(
                    "EEE, dd MMM yyyy HH:mm:ss zzz",
                    Locale.US,
                ).apply {
                    // HTTP dates are in GMT, so a zone is set here in case the zone text does not
                    // resolve.
                    timeZone = TimeZone.getTimeZone("GMT")
                }.parse(dateHeader)?.time
                if (serverMs != null) serverSkewMs = serverMs - System.currentTimeMillis()
            }
        }
        // A 2xx with no body and a non-2xx response both end up here, because body() is null for
        // error responses.
        return resp.body() ?: throw IllegalStateException("Phản hồi /live rỗng")
    }

    /** Số kèo đang chờ gửi trong queue. */
    suspend fun pendingCount(): Int = dao.count()

    /** Xoá kèo thuộc trận khác `matchId` → trả số kèo bị bỏ. */
    suspend fun purgeOtherMatches(matchId: String): Int = dao.purgeOtherMatches(matchId)

    /** POST nhật ký chẩn đoán lên server. Trả `code` trong phản hồi —
     *  null nếu lỗi mạng/HTTP. */
    @Suppress("TooGenericExceptionCaught")
    suspend fun sendDiagnostics(json: String): String? = try {
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), json)
        val resp = api.sendDiagnostics(body)
        // Returns code only if it is a String in a JSON object body; any other shape gives null.
        if (resp.isSuccessful) (resp.body() as? Map<*, *>)?.get("code") as? String else null
    } catch (_: Exception) {
        null
    }

    /** Đăng ký URL stream cho giải. Trả true nếu server trả 2xx, false khi
     *  lỗi mạng / HTTP. */
    @Suppress("TooGenericExceptionCaught")
    suspend fun registerStream(tournamentId: String, pin: String, url: String): Boolean = try {
        val payload =
            JSONObject()
                .put("pin", pin)
                .put("url", url)
                .toString()
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), payload)
        val resp = api.registerStream(tournamentId, body)
        resp.isSuccessful
    } catch (_: Exception) {
        false
    }

    /** Huỷ đăng ký stream của giải. Trả true nếu server trả 2xx. */
    @Suppress("TooGenericExceptionCaught")
    suspend fun unregisterStream(tournamentId: String, pin: String): Boolean = try {
        val payload =
            JSONObject()
                .put("pin", pin)
                .toString()
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), payload)
        val resp = api.unregisterStream(tournamentId, body)
        resp.isSuccessful
    } catch (_: Exception) {
        false
    }

    /** Đọc thông tin phiên bản APK mới nhất. Trả null khi lỗi mạng hoặc
     *  server trả lỗi. */
    @Suppress("TooGenericExceptionCaught")
    suspend fun latestAppVersion(): AppVersionInfo? = try {
        val resp = api.appVersion()
        if (resp.isSuccessful) resp.body() else null
    } catch (_: Exception) {
        null
    }

    /**
     * Liệt kê mọi giải đang công khai.
     * Lỗi mạng / HTTP không thành công → throw cho caller hiện banner.
     */
    @Suppress("TooGenericExceptionCaught")
    /** Tra đội hình theo mã + khoá; lỗi mạng hoặc HTTP → failure. */
    suspend fun lookupRoster(code: String, key: String): Result<RosterLookupResponse> = runCatching {
        val resp = api.lookupRoster(code, key)
        if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code()}")
        resp.body() ?: throw IllegalStateException("empty body")
    }

    suspend fun listPublicTournaments(): List<TournamentItem> {
        val resp = api.listPublicTournaments()
        // Non-2xx throws, but a 2xx with no body or no list returns empty, so "no tournaments"
        // stays separate from "request failed".
        if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code()}")
        return resp.body()?.tournaments ?: emptyList()
    }

    /**
     * Verify cặp (PIN, tournamentId). Trả TRUE nếu server trả 2xx, FALSE
     * nếu 4xx. Lỗi mạng / mã khác → trả NULL (caller phân biệt
     * "không chắc" với "chắc chắn sai").
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun verifyPin(matchId: String, pin: String, tournamentId: String): Boolean? = try {
        val resp =
            api.verifyPin(
                matchId,
                PinVerifyRequest(pin = pin, tournamentId = tournamentId),
            )
        when {
            resp.isSuccessful -> true
            // A 4xx means the PIN and tournament pair is wrong. 5xx and other codes return null,
            // so a server outage is not reported as a bad PIN.
            resp.code() in 400..499 -> false
            else -> null
        }
    } catch (_: Exception) {
        null
    }

    /**
     * Lấy cài đặt camera đã lưu cho `matchId`. PIN gắn vào body. Lỗi mạng
     * hoặc không có body → trả null.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun fetchTableCamera(
        matchId: String,
        pin: String,
    ): TableCameraResponse? = try {
        // The body is read without checking the status; on a non-2xx response body() is null, so
        // an HTTP error also returns null.
        api.getTableCamera(
            matchId,
            TableCameraRequest(refereePin = pin),
        ).body()
    } catch (_: Exception) {
        null
    }

    /**
     * Đẩy URL camera của bàn cho `matchId`. PIN gắn body.
     * Trả true khi server 2xx, false khi lỗi mạng / HTTP.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun pushTableCamera(matchId: String, pin: String, cameraUrl: String): Boolean = try {
        val resp =
            api.putTableCamera(
                matchId,
                TableCameraRequest(refereePin = pin, cameraUrl = cameraUrl),
            )
        resp.isSuccessful
    } catch (_: Exception) {
        false
    }

    /**
     * Liệt kê các trận của 1 giải theo trạng thái. HTTP không thành công
     * → throw cho UI hiện banner.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun listMatches(
        tournamentId: String,
        statuses: String = "scheduled,warmup,in_progress",
    ): List<MatchListItem> {
        val resp = api.listMatches(tournamentId, statuses)
        // Same rule as listPublicTournaments: HTTP failure throws, and a missing body gives an
        // empty list.
        if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code()}")
        return resp.body()?.matches ?: emptyList()
    }

    /**
     * Kiểm tra trận còn tồn tại trên server hay không.
     */
    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    suspend fun matchStillExists(matchId: String): Boolean? = try {
        // FALSE = chắc chắn không tồn tại (404), TRUE = chắc chắn còn,
        // NULL = không chắc (lỗi mạng / 5xx) → caller KHÔNG đụng queue.
        val resp = api.getLive(matchId)
        when {
            // Success with an empty body gives null, not true, so the caller does not rely on a
            // snapshot it cannot read.
            resp.isSuccessful && resp.body() != null -> true
            // Only a 404 proves the match is gone. Any other status, including other 4xx, gives
            // null, so queued events are kept.
            resp.code() == 404 -> false
            else -> null
        }
    } catch (_: Exception) {
        null
    }

    /**
     * Tạo trận giao hữu trên server.
     *
     * Trả pair `(response, err)` thay vì throw để caller hiện banner thân
     * thiện.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun createFriendly(
        club: String,
        pin: String,
        p1: String,
        p2: String,
        target: Int,
        shotClockSec: Int,
        discipline: String = "carom",
        target2: Int = 0,
        p1b: String? = null,
        p2b: String? = null,
        p3: String? = null,
        p4: String? = null,
        p5: String? = null,
        p6: String? = null,
        inningsLimit: Int = 0,
    ): Pair<FriendlyCreateResponse?, String?> {
        val resp =
            try {
                api.createFriendlyMatch(
                    FriendlyCreateRequest(
                        club,
                        pin,
                        p1,
                        p2,
                        discipline,
                        p1b?.takeIf { it.isNotBlank() },
                        p2b?.takeIf { it.isNotBlank() },
                        p3?.takeIf { it.isNotBlank() },
                        p4?.takeIf { it.isNotBlank() },
                        p5?.takeIf { it.isNotBlank() },
                        p6?.takeIf { it.isNotBlank() },
                        target,
                        target2,
                        shotClockSec,
                        inningsLimit,
                    ),
                )
            } catch (e: Exception) {
                // Returning from inside the catch leaves the function early, so resp is only used
                // when the call did not throw.
                return null to "Không kết nối được server — kiểm tra WiFi của máy."
            }
        return try {
            val body = resp.body()
            // Success also needs both matchId and tournamentId, so a 2xx with an incomplete body
            // is reported as an error.
            if (resp.isSuccessful && body?.matchId != null && body.tournamentId != null) {
                body to null
            } else {
                // Server trả lỗi (4xx/5xx). Lấy `error` field từ JSON
                // nếu có để hiện cho người dùng cụ thể hơn.
                val raw =
                    runCatching { resp.errorBody()?.string() }.getOrNull().orEmpty()
                // Pulls the first "error":"..." string out of the raw error body. Example:
                // {"error":"PIN sai"} gives "PIN sai". If it does not match, a message with the
                // status code is used.
                val msg =
                    Regex("\"error\"\\s*:\\s*\"([^\"]+)\"")
                        .find(raw)?.groupValues?.get(1)
                null to (msg ?: "Server trả lỗi ${resp.code()} — thử lại sau.")
            }
        } catch (e: Exception) {
            null to "Không kết nối được server — kiểm tra WiFi của máy."
        }
    }

    /**
     * Kiểm tra kết nối tới trận. Trả (payload, null) khi thành công, hoặc
     * (null, message tiếng Việt) để hiện banner khi 404 / lỗi server /
     * lỗi mạng.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun verifyMatch(matchId: String): Pair<LiveResponse?, String?> =
        try {
            val resp = api.getLive(matchId)
            // body() is read twice; a null body on a 2xx goes to the else branch with that status
            // code.
            if (resp.isSuccessful && resp.body() != null) {
                resp.body() to null
            } else {
                val msg =
                    when (resp.code()) {
                        404 -> "Không tìm thấy trận — kiểm tra lại Match ID."
                        else -> "Server trả lỗi ${resp.code()} — thử lại sau."
                    }
                null to msg
            }
        } catch (e: Exception) {
            null to "Không kết nối được server — kiểm tra WiFi của máy và server có đang chạy không."
        }

    /**
     * Đẩy danh sách highlight clip của 1 trận lên server. Trả true nếu
     * HTTP 2xx, false nếu server trả lỗi; lỗi mạng được ném ra cho caller.
     */
    suspend fun syncHighlights(matchId: String, clips: List<HighlightClip>): Boolean =
        api.syncHighlights(
            matchId,
            HighlightsRequest(clips, pin, tournamentId),
        ).isSuccessful

    /**
     * Gửi tên thật VĐV lên server. Trả true khi server trả 2xx, false khi
     * server trả lỗi; lỗi mạng được ném ra cho caller.
     */
    suspend fun rename(matchId: String, slot: Int, name: String): Boolean = api.rename(
        matchId,
        RenameRequest(slot = slot, name = name, refereePin = pin, tournamentId = tournamentId),
    ).isSuccessful

    suspend fun enqueue(matchId: String, base: ScoreEventRequest): Long {
        // Gắn PIN tại thời điểm CHẤM (không phải lúc gửi) — sau khi tay ref
        // đăng xuất/đổi phiên, kèo cũ vẫn giữ PIN CŨ + tournamentId CŨ.
        val stamped = base.copy(refereePin = pin, tournamentId = tournamentId)
        // The event is written to Room before any network call, so a crash or lost connection
        // after a score is entered does not lose it.
        return dao.insert(
            PendingEvent(
                matchId = matchId,
                payloadJson = reqAdapter.toJson(stamped),
                createdAt = System.currentTimeMillis(),
            ),
        )
    }

    /** Gửi hết queue theo thứ tự, từng lô kèo cũ nhất. Lỗi mạng / 5xx được
     *  ném ra ngoài, kèo vẫn giữ trong queue. */
    @Throws(IOException::class, AuthRevokedException::class)
    suspend fun flush() {
        while (true) {
            // Each pass re-reads the oldest rows; a row leaves the queue only through delete, so a
            // thrown error ends the loop with the remaining rows kept and retried in the same
            // order on the next flush.
            val batch = dao.oldest()
            if (batch.isEmpty()) break
            for (e in batch) {
                val body = runCatching { reqAdapter.fromJson(e.payloadJson) }.getOrNull()
                // A payload that no longer parses into ScoreEventRequest can never be sent, so it
                // is dropped; keeping it would block every later event behind it.
                if (body == null) {
                    dao.delete(e.seq)
                    continue
                }
                val resp = api.postScore(e.matchId, body)
                when {
                    resp.isSuccessful -> dao.delete(e.seq)
                    // 401 = PIN session bị thu hồi → dừng flush, kèo giữ
                    // nguyên trong queue.
                    resp.code() == 401 -> throw AuthRevokedException()
                    // Any other 4xx is treated as rejected data and dropped, so the queue keeps
                    // moving; 401 is matched first because it also falls in this range.
                    resp.code() in 400..499 -> dao.delete(e.seq) // lỗi dữ liệu, bỏ
                    else -> throw RuntimeException("server ${resp.code()}")
                }
            }
        }
        // Queue rỗng → xoá cờ thu hồi phiên để banner ẩn.
        SyncSignals.authRevoked.value = false
    }

    companion object {
        @Volatile private var INSTANCE: RefereeRepository? = null
        /**
         * Double-checked locking: the volatile read skips the lock once created, and the second
         * check inside synchronized stops two threads both building an instance. Only the first
         * caller's context is ever used.
         */
        fun get(context: Context): RefereeRepository = INSTANCE
            ?: synchronized(this) {
                INSTANCE ?: RefereeRepository(context).also { INSTANCE = it }
            }
    }
}
