/*
 * Retrofit interface for the referee backend, covering tournament and match listing, friendly
 * match creation, PIN sessions, live scores, table camera settings, stream registration,
 * highlights, renaming, roster lookup, app version and diagnostics. Every call is a suspend
 * function returning Retrofit's Response, so non-2xx replies come back as values that callers must
 * check instead of exceptions. Typed bodies go through the client's Moshi converter, while several
 * endpoints reply with an untyped Map that callers read by key.
 */
package vn.bririnix.referee.data.api

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import vn.bririnix.referee.data.model.AppVersionInfo
import vn.bririnix.referee.data.model.FriendlyCreateRequest
import vn.bririnix.referee.data.model.FriendlyCreateResponse
import vn.bririnix.referee.data.model.HighlightsRequest
import vn.bririnix.referee.data.model.LiveResponse
import vn.bririnix.referee.data.model.MatchListResponse
import vn.bririnix.referee.data.model.PinVerifyRequest
import vn.bririnix.referee.data.model.RenameRequest
import vn.bririnix.referee.data.model.RosterLookupResponse
import vn.bririnix.referee.data.model.ScoreEventRequest
import vn.bririnix.referee.data.model.TableCameraRequest
import vn.bririnix.referee.data.model.TableCameraResponse
import vn.bririnix.referee.data.model.TournamentListResponse

interface RefereeApi {
    /**
     * Defaults send mp=bida-online and include=completed, and callers can pass other values to
     * override them.
     */
    @GET("api/competition/tournaments/public-active")
    suspend fun listPublicTournaments(
        @Query("mp") mp: String = "bida-online",
        @Query("include") include: String = "completed"
    ): Response<TournamentListResponse>

    /**
     * The default statuses string goes out as one comma-joined query value listing scheduled,
     * warmup and in_progress.
     */
    @GET("api/competition/tournaments/{id}/live-matches")
    suspend fun listMatches(
        @Path("id") tournamentId: String,
        @Query("statuses") statuses: String = "scheduled,warmup,in_progress"
    ): Response<MatchListResponse>

    /**
     * mp travels as a query parameter, while the match details are the JSON body encoded from
     * FriendlyCreateRequest.
     */
    @POST("api/competition/friendly-matches")
    suspend fun createFriendlyMatch(
        @Body body: FriendlyCreateRequest,
        @Query("mp") mp: String = "bida-online"
    ): Response<FriendlyCreateResponse>

    /**
     * Posts the PIN to open a referee session; the reply stays an untyped map, so under Moshi any
     * JSON numbers in it arrive as Double.
     */
    @POST("api/competition/matches/{id}/referee-session")
    suspend fun verifyPin(
        @Path("id") matchId: String,
        @Body body: PinVerifyRequest
    ): Response<Map<String, Any>>

    /**
     * cam defaults to the string "1" rather than a number, so it is sent as a text query value.
     */
    @GET("api/competition/matches/{id}/live")
    suspend fun getLive(
        @Path("id") matchId: String,
        @Query("cam") cam: String = "1"
    ): Response<LiveResponse>

    /**
     * Posts one score event per call; as with the other map replies, callers pick fields out by
     * key.
     */
    @POST("api/competition/matches/{id}/live-score")
    suspend fun postScore(
        @Path("id") matchId: String,
        @Body body: ScoreEventRequest
    ): Response<Map<String, Any>>

    /**
     * Takes a prebuilt RequestBody, which Retrofit sends as-is without the Moshi converter, so the
     * caller sets the content type and encoding.
     */
    @POST("api/app/diagnostics")
    suspend fun sendDiagnostics(@Body body: okhttp3.RequestBody): Response<Map<String, Any>>

    // Ghi cấu hình camera của bàn.
    @PUT("api/competition/matches/{id}/table-camera")
    suspend fun putTableCamera(
        @Path("id") matchId: String,
        @Body body: TableCameraRequest
    ): Response<TableCameraResponse>

    // Đọc cấu hình camera của bàn (POST kèm body TableCameraRequest).
    @POST("api/competition/matches/{id}/table-camera")
    suspend fun getTableCamera(
        @Path("id") matchId: String,
        @Body body: TableCameraRequest
    ): Response<TableCameraResponse>

    // POST = đăng ký nguồn stream; DELETE = gỡ nguồn stream.
    @POST("api/competition/tournaments/{id}/streams")
    suspend fun registerStream(
        @Path("id") tournamentId: String,
        @Body body: okhttp3.RequestBody
    ): Response<Map<String, Any>>

    @retrofit2.http.HTTP(method = "DELETE", path = "api/competition/tournaments/{id}/streams", hasBody = true)
    suspend fun unregisterStream(
        @Path("id") tournamentId: String,
        @Body body: okhttp3.RequestBody
    ): Response<Map<String, Any>>

    // Đồng bộ highlights của trận.
    @POST("api/competition/matches/{id}/highlights")
    suspend fun syncHighlights(
        @Path("id") matchId: String,
        @Body body: HighlightsRequest
    ): Response<Map<String, Any>>

    // Kiểm tra phiên bản app.
    @GET("api/app/version")
    suspend fun appVersion(): Response<AppVersionInfo>

    // Sửa tên VĐV
    @POST("api/competition/matches/{id}/rename")
    suspend fun rename(
        @Path("id") matchId: String,
        @Body body: RenameRequest
    ): Response<Map<String, Any>>

    // Tra đội hình theo mã CLB/sự kiện + khoá truy cập.
    @GET("api/competition/roster-lookup")
    suspend fun lookupRoster(
        @Query("code") code: String,
        @Query("key") key: String,
    ): Response<RosterLookupResponse>
}
