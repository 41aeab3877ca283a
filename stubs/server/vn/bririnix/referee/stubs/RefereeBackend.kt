// Stand-in for the referee backend (the competition API the app calls), used by tests and the start command.
package vn.bririnix.referee.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * In-memory HTTP backend for the referee app. State is seeded from a JSON file (see
 * referee-seed.json) and changed by the requests, so a test can drive the app against it and then
 * read back what arrived.
 *
 * Only the parts of org.json that Android's copy also has are used, so it runs with either.
 */
class RefereeBackend(seedJson: String) {

    constructor(seed: File) : this(seed.readText(Charsets.UTF_8))

    private class Tournament(
        val id: String,
        var name: String,
        var status: String,
        val startDate: String?,
        val club: String?,
        val sport: String,
        val sportName: String?,
        val mp: String,
        var refereePin: String,
        val listed: Boolean,
    ) {
        var streamUrl: String? = null
    }

    private class Participant(
        val id: String,
        val slot: Int,
        val athleteId: String?,
        var name: String,
        val score: MutableMap<String, Double>,
        val stats: MutableMap<String, Double>,
    )

    private class Match(
        val id: String,
        val tournamentId: String,
        val matchNumber: Int?,
        val roundName: String?,
        val tableNo: String?,
        val scheduledStart: String?,
        var status: String,
        var actualStart: String?,
        var winnerSlot: Int?,
        var liveState: JSONObject,
        val metadata: JSONObject,
        val scoringConfig: JSONObject,
        val participants: List<Participant>,
    ) {
        val events = ArrayList<JSONObject>() // as shown in /live
        val received = ArrayList<JSONObject>() // accepted live-score bodies, as sent
        val highlights = ArrayList<JSONObject>()
    }

    private class Club(val code: String, val name: String, val pin: String, val sport: String)

    private class Camera(val url: String, val updatedAt: String)

    private class Reply(val code: Int, val body: JSONObject)

    private class Fault(val pathSuffix: String, val code: Int, var times: Int)

    private val lock = Any()
    private val tournaments = LinkedHashMap<String, Tournament>()
    private val matches = LinkedHashMap<String, Match>()
    private val clubs = ArrayList<Club>()
    private val rosters = ArrayList<JSONObject>()
    private val cameras = HashMap<String, Camera>()
    private val diagnostics = ArrayList<String>()
    private val requestLog = ArrayList<String>()
    private val faults = ArrayList<Fault>()
    private var appVersion: JSONObject? = null
    private var nextEvent = 1
    private var nextFriendly = 1

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    init {
        val seed = JSONObject(seedJson)
        for (t in seed.optJSONArray("tournaments").objects()) {
            val id = t.str("id") ?: continue
            tournaments[id] = Tournament(
                id = id,
                name = t.str("name") ?: id,
                status = t.str("status") ?: "in_progress",
                startDate = t.str("start_date"),
                club = t.str("club"),
                sport = t.str("sport") ?: "carom",
                sportName = t.str("sport_name"),
                mp = t.str("mp") ?: DEFAULT_MP,
                refereePin = t.str("referee_pin").orEmpty(),
                listed = t.optBoolean("listed", true),
            )
        }
        for (m in seed.optJSONArray("matches").objects()) {
            val match = matchFromSeed(m) ?: continue
            matches[match.id] = match
            m.str("camera_url")?.let { cameras[cameraKey(match)] = Camera(it, m.str("camera_updated_at") ?: now()) }
        }
        for (c in seed.optJSONArray("clubs").objects()) {
            val code = c.str("code") ?: continue
            clubs += Club(code, c.str("name") ?: code, c.str("pin").orEmpty(), c.str("sport") ?: "carom")
        }
        rosters += seed.optJSONArray("rosters").objects()
        appVersion = seed.optJSONObject("app_version")
    }

    private fun matchFromSeed(m: JSONObject): Match? {
        val id = m.str("id") ?: return null
        val tid = m.str("tournament_id") ?: return null
        val participants = m.optJSONArray("participants").objects().map { p ->
            val slot = p.int("slot") ?: 0
            Participant(
                id = p.str("id") ?: "$id-p$slot",
                slot = slot,
                athleteId = p.str("athlete_id"),
                name = p.str("full_name").orEmpty(),
                score = numbers(p.optJSONObject("score")).also { it.putIfAbsent("points", 0.0) },
                stats = numbers(p.optJSONObject("match_stats")),
            )
        }
        return Match(
            id = id,
            tournamentId = tid,
            matchNumber = m.int("match_number"),
            roundName = m.str("round_name"),
            tableNo = m.str("table_no"),
            scheduledStart = m.str("scheduled_start"),
            status = m.str("status") ?: "scheduled",
            actualStart = m.str("actual_start"),
            winnerSlot = m.int("winner_slot"),
            liveState = copy(m.optJSONObject("live_state")),
            metadata = copy(m.optJSONObject("metadata")),
            scoringConfig = copy(m.optJSONObject("scoring_config")),
            participants = participants.sortedBy { it.slot },
        )
    }

    // ---- lifecycle -------------------------------------------------------------------------

    /** Starts listening on 127.0.0.1; port 0 picks a free port. Returns the bound port. */
    fun start(port: Int = 0): Int = synchronized(lock) {
        check(server == null) { "already started" }
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "referee-backend").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        http.createContext("/") { exchange -> serve(exchange) }
        http.executor = pool
        http.start()
        server = http
        executor = pool
        http.address.port
    }

    fun stop() {
        val http: HttpServer?
        val pool: ExecutorService?
        synchronized(lock) {
            http = server
            pool = executor
            server = null
            executor = null
        }
        http?.stop(0)
        pool?.shutdownNow()
    }

    /** "http://127.0.0.1:<port>/"; only valid after [start]. */
    val baseUrl: String
        get() {
            val http = synchronized(lock) { server } ?: error("not started")
            return "http://127.0.0.1:${http.address.port}/"
        }

    // ---- accessors for tests ---------------------------------------------------------------

    /** Live-score request bodies that were accepted for this match, in arrival order. */
    fun events(matchId: String): List<JSONObject> = synchronized(lock) {
        matches[matchId]?.received?.map { copy(it) } ?: emptyList()
    }

    /** The same JSON that GET .../live returns, or null for an unknown match. */
    fun live(matchId: String): JSONObject? = synchronized(lock) { matches[matchId]?.let { liveJson(it) } }

    fun status(matchId: String): String? = synchronized(lock) { matches[matchId]?.status }

    fun points(matchId: String, slot: Int): Int = synchronized(lock) {
        matches[matchId]?.participants?.firstOrNull { it.slot == slot }?.score?.get("points")?.toInt() ?: 0
    }

    fun athleteName(matchId: String, slot: Int): String? = synchronized(lock) {
        matches[matchId]?.participants?.firstOrNull { it.slot == slot }?.name
    }

    fun winnerSlot(matchId: String): Int? = synchronized(lock) { matches[matchId]?.winnerSlot }

    fun liveState(matchId: String): JSONObject? = synchronized(lock) { matches[matchId]?.liveState?.let { copy(it) } }

    fun cameraUrl(matchId: String): String? = synchronized(lock) {
        matches[matchId]?.let { cameras[cameraKey(it)]?.url }
    }

    fun streamUrl(tournamentId: String): String? = synchronized(lock) { tournaments[tournamentId]?.streamUrl }

    fun highlights(matchId: String): List<JSONObject> = synchronized(lock) {
        matches[matchId]?.highlights?.map { copy(it) } ?: emptyList()
    }

    /** Raw bodies posted to api/app/diagnostics. */
    fun diagnostics(): List<String> = synchronized(lock) { diagnostics.toList() }

    /** Match ids, optionally of one tournament, in seed/creation order. */
    fun matchIds(tournamentId: String? = null): List<String> = synchronized(lock) {
        matches.values.filter { tournamentId == null || it.tournamentId == tournamentId }.map { it.id }
    }

    /** One line per request: "POST /api/competition/matches/m-103/live-score 200". */
    fun requestLog(): List<String> = synchronized(lock) { requestLog.toList() }

    /** Changes a tournament's referee PIN, e.g. to revoke the PIN a referee is using. */
    fun setRefereePin(tournamentId: String, pin: String) {
        synchronized(lock) { tournaments[tournamentId]?.refereePin = pin }
    }

    /** Replaces what GET api/app/version returns; null makes it answer 404. */
    fun setAppVersion(version: JSONObject?) {
        synchronized(lock) { appVersion = version?.let { copy(it) } }
    }

    /** The next [times] requests whose path ends with [pathSuffix] get [code] and change nothing. */
    fun failNext(pathSuffix: String, code: Int, times: Int = 1) {
        synchronized(lock) { faults += Fault(pathSuffix, code, times) }
    }

    // ---- HTTP plumbing ---------------------------------------------------------------------

    @Suppress("TooGenericExceptionCaught")
    private fun serve(exchange: HttpExchange) {
        try {
            val method = exchange.requestMethod.uppercase(Locale.ROOT)
            val path = exchange.requestURI.path
            val query = parseQuery(exchange.requestURI.rawQuery)
            val raw = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val reply = synchronized(lock) {
                val r = takeFault(path) ?: dispatch(method, path, query, raw)
                requestLog += "$method $path ${r.code}"
                r
            }
            send(exchange, reply)
        } catch (e: Exception) {
            runCatching { send(exchange, fail(500, "stub error: ${e.message}")) }
        } finally {
            exchange.close()
        }
    }

    private fun send(exchange: HttpExchange, reply: Reply) {
        val bytes = reply.body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun takeFault(path: String): Reply? {
        val f = faults.firstOrNull { path.endsWith(it.pathSuffix) } ?: return null
        if (--f.times <= 0) faults.remove(f)
        return fail(f.code, "injected failure ${f.code}")
    }

    private fun dispatch(method: String, path: String, q: Map<String, String>, raw: String): Reply {
        val body: JSONObject? = try {
            if (raw.isBlank()) JSONObject() else JSONObject(raw)
        } catch (_: JSONException) {
            null
        }
        val p = path.trim('/').split('/')
        val route = p.joinToString("/")
        fun json(handler: (JSONObject) -> Reply): Reply = if (body == null) fail(400, "body is not a JSON object") else handler(body)

        return when {
            method == "GET" && route == "api/competition/tournaments/public-active" -> publicActive(q)
            method == "GET" && route == "api/competition/roster-lookup" -> rosterLookup(q)
            method == "GET" && route == "api/app/version" ->
                appVersion?.let { Reply(200, copy(it)) } ?: fail(404, "no app version")
            method == "POST" && route == "api/app/diagnostics" -> diagnostics(raw)
            method == "POST" && route == "api/competition/friendly-matches" -> json { createFriendly(q, it) }
            p.size == 5 && route.startsWith("api/competition/tournaments/") -> {
                val id = p[3]
                when ("$method ${p[4]}") {
                    "GET live-matches" -> liveMatches(id, q)
                    "POST streams" -> json { stream(id, it, register = true) }
                    "DELETE streams" -> json { stream(id, it, register = false) }
                    else -> fail(404, "no route $method $path")
                }
            }
            p.size == 5 && route.startsWith("api/competition/matches/") -> {
                val id = p[3]
                when ("$method ${p[4]}") {
                    "POST referee-session" -> json { refereeSession(id, it) }
                    "GET live" -> matches[id]?.let { Reply(200, liveJson(it)) } ?: matchNotFound()
                    "POST live-score" -> json { liveScore(id, it) }
                    "PUT table-camera" -> json { tableCamera(id, it, write = true) }
                    "POST table-camera" -> json { tableCamera(id, it, write = false) }
                    "POST highlights" -> json { highlights(id, it) }
                    "POST rename" -> json { rename(id, it) }
                    else -> fail(404, "no route $method $path")
                }
            }
            else -> fail(404, "no route $method $path")
        }
    }

    // ---- endpoints -------------------------------------------------------------------------

    private fun publicActive(q: Map<String, String>): Reply {
        val mp = q["mp"]
        val withCompleted = q["include"].orEmpty().split(',').any { it.trim() == "completed" }
        val list = JSONArray()
        tournaments.values
            .filter { it.listed && (mp == null || it.mp == mp) && (withCompleted || it.status != "completed") }
            .forEach { t ->
                list.put(
                    JSONObject()
                        .put("id", t.id)
                        .put("name", t.name)
                        .put("status", t.status)
                        .put("start_date", t.startDate)
                        .put("club", t.club)
                        .put("sport", t.sport),
                )
            }
        return ok(JSONObject().put("tournaments", list))
    }

    private fun liveMatches(tournamentId: String, q: Map<String, String>): Reply {
        if (tournamentId !in tournaments) return fail(404, "tournament not found")
        val statuses = q["statuses"].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            .ifEmpty { listOf("scheduled", "warmup", "in_progress") }
        val list = JSONArray()
        matches.values
            .filter { it.tournamentId == tournamentId && it.status in statuses }
            .sortedBy { it.matchNumber ?: Int.MAX_VALUE }
            .forEach { m ->
                val people = JSONArray()
                m.participants.forEach { p ->
                    people.put(
                        JSONObject()
                            .put("id", p.id)
                            .put("slot", p.slot)
                            .put("score", numbersJson(p.score))
                            .put("comp_athletes", JSONObject().put("full_name", p.name)),
                    )
                }
                list.put(
                    JSONObject()
                        .put("id", m.id)
                        .put("match_number", m.matchNumber)
                        .put("round_name", m.roundName)
                        .put("court_or_field", m.tableNo?.let { "Bàn $it" })
                        .put("score_summary", scoreSummary(m))
                        .put("status", m.status)
                        .put("scheduled_start", m.scheduledStart)
                        .put("comp_match_participants", people),
                )
            }
        return ok(JSONObject().put("matches", list))
    }

    private fun refereeSession(matchId: String, body: JSONObject): Reply {
        val m = matches[matchId] ?: return matchNotFound()
        val t = tournaments.getValue(m.tournamentId)
        val pin = body.str("pin").orEmpty().trim()
        val tid = body.str("tournament_id").orEmpty().trim()
        if (pin.isEmpty() || pin != t.refereePin) return fail(403, "PIN trọng tài không đúng")
        if (tid.isNotEmpty() && tid != t.id) return fail(403, "Trận không thuộc giải này")
        return ok(
            JSONObject()
                .put("ok", true)
                .put("match_id", m.id)
                .put("tournament_id", t.id)
                .put("role", "referee"),
        )
    }

    private fun liveScore(matchId: String, body: JSONObject): Reply {
        val m = matches[matchId] ?: return matchNotFound()
        if (!pinMatches(m, body.str("referee_pin"), body.str("tournament_id"))) {
            return fail(401, "PIN đã bị thu hồi hoặc không đúng")
        }
        val slot = body.int("slot") ?: return fail(400, "slot is required")
        val eventType = body.str("event_type") ?: return fail(400, "event_type is required")
        val player = m.participants.firstOrNull { it.slot == slot }
        if (player == null && slot != 0) return fail(400, "no participant in slot $slot")
        val winner = body.int("winner_slot")?.takeIf { it > 0 }
        if (winner != null && m.participants.none { it.slot == winner }) return fail(400, "no participant in slot $winner")
        if (m.status == "completed") return fail(409, "Trận đã kết thúc")

        val points = body.int("points") ?: 0
        val data = body.optJSONObject("data") ?: JSONObject()
        if (player != null) {
            player.score["points"] = (player.score["points"] ?: 0.0) + points
            // Counters the app may carry in data overwrite the stored ones.
            for (key in SCORE_KEYS) (data.opt(key) as? Number)?.let { player.score[key] = it.toDouble() }
        }
        body.optJSONObject("live_state")?.let { m.liveState = copy(it) }
        val createdAt = now()
        m.events += JSONObject()
            .put("id", "e-${nextEvent++}")
            .put("event_type", eventType)
            .put("slot", slot)
            .put("points", points)
            .put("data", copy(data))
            .put("created_at", createdAt)
        m.received += copy(body)
        if (m.status != "in_progress") {
            m.status = "in_progress"
            if (m.actualStart == null) m.actualStart = createdAt
        }
        if (winner != null) {
            finish(m, winner)
        } else if (eventType in END_EVENTS) {
            finish(m, leader(m))
        }
        return ok(JSONObject().put("ok", true).put("event_id", m.events.last().getString("id")).put("status", m.status))
    }

    private fun tableCamera(matchId: String, body: JSONObject, write: Boolean): Reply {
        val m = matches[matchId] ?: return matchNotFound()
        val pin = body.str("referee_pin").orEmpty().trim()
        val refPin = tournaments.getValue(m.tournamentId).refereePin
        // Writing needs the referee PIN; reading is also open with an empty PIN (viewer mode).
        if (write || pin.isNotEmpty()) {
            if (pin != refPin) return fail(403, "PIN trọng tài không đúng")
        }
        if (write) {
            val url = body.str("camera_url")?.trim() ?: return fail(400, "camera_url is required")
            cameras[cameraKey(m)] = Camera(url, now())
        }
        val cam = cameras[cameraKey(m)]
        return ok(
            JSONObject()
                .put("table_no", m.tableNo)
                .put("camera_url", cam?.url)
                .put("camera_updated_at", cam?.updatedAt)
                .put("ok", true),
        )
    }

    private fun stream(tournamentId: String, body: JSONObject, register: Boolean): Reply {
        val t = tournaments[tournamentId] ?: return fail(404, "tournament not found")
        val pin = body.str("pin").orEmpty().trim()
        if (pin.isEmpty() || pin != t.refereePin) return fail(403, "PIN trọng tài không đúng")
        if (register) {
            val url = body.str("url")?.trim().orEmpty()
            if (url.isEmpty()) return fail(400, "url is required")
            t.streamUrl = url
            return ok(JSONObject().put("ok", true).put("tournament_id", t.id).put("url", url))
        }
        val removed = t.streamUrl != null
        t.streamUrl = null
        return ok(JSONObject().put("ok", true).put("tournament_id", t.id).put("removed", removed))
    }

    private fun highlights(matchId: String, body: JSONObject): Reply {
        val m = matches[matchId] ?: return matchNotFound()
        if (!pinMatches(m, body.str("referee_pin"), body.str("tournament_id"))) {
            return fail(403, "PIN trọng tài không đúng")
        }
        val clips = body.optJSONArray("highlights") ?: return fail(400, "highlights is required")
        // Same clip id again replaces the stored one, so re-syncing does not duplicate.
        for (clip in clips.objects()) {
            val id = clip.str("id")
            val at = m.highlights.indexOfFirst { id != null && it.str("id") == id }
            if (at >= 0) m.highlights[at] = copy(clip) else m.highlights += copy(clip)
        }
        return ok(JSONObject().put("ok", true).put("count", m.highlights.size))
    }

    private fun rename(matchId: String, body: JSONObject): Reply {
        val m = matches[matchId] ?: return matchNotFound()
        if (!pinMatches(m, body.str("referee_pin"), body.str("tournament_id"))) {
            return fail(403, "PIN trọng tài không đúng")
        }
        val slot = body.int("slot") ?: return fail(400, "slot is required")
        val name = body.str("name")?.trim().orEmpty()
        if (name.isEmpty()) return fail(400, "name is required")
        val player = m.participants.firstOrNull { it.slot == slot } ?: return fail(400, "no participant in slot $slot")
        player.name = name
        return ok(JSONObject().put("ok", true).put("slot", slot).put("name", name))
    }

    private fun diagnostics(raw: String): Reply {
        diagnostics += raw
        val code = String.format(Locale.ROOT, "DG%04d", diagnostics.size)
        return ok(JSONObject().put("ok", true).put("code", code))
    }

    private fun createFriendly(q: Map<String, String>, body: JSONObject): Reply {
        val code = body.str("club")?.trim().orEmpty()
        val club = clubs.firstOrNull { it.code.equals(code, ignoreCase = true) }
            ?: return fail(404, "Không tìm thấy CLB \"$code\"")
        if (body.str("pin").orEmpty().trim() != club.pin) return fail(403, "PIN CLB không đúng")
        val p1 = body.str("player1")?.trim().orEmpty()
        val p2 = body.str("player2")?.trim().orEmpty()
        if (p1.isEmpty() || p2.isEmpty()) return fail(400, "Thiếu tên VĐV")

        val t = friendlyTournament(club, q["mp"] ?: DEFAULT_MP)
        val mid = "fm-${nextFriendly++}"
        fun withPartner(name: String, partner: String?) =
            partner?.trim()?.takeIf { it.isNotEmpty() }?.let { "$name & $it" } ?: name
        val names = listOf(withPartner(p1, body.str("player1b")), withPartner(p2, body.str("player2b"))) +
            listOf("player3", "player4", "player5", "player6").mapNotNull { body.str(it)?.trim()?.takeIf { n -> n.isNotEmpty() } }
        val participants = names.mapIndexed { i, name ->
            Participant("$mid-p${i + 1}", i + 1, null, name, mutableMapOf("points" to 0.0), mutableMapOf())
        }
        val discipline = body.str("discipline") ?: "carom"
        matches[mid] = Match(
            id = mid,
            tournamentId = t.id,
            matchNumber = matches.values.count { it.tournamentId == t.id } + 1,
            roundName = "Giao hữu",
            tableNo = null,
            scheduledStart = now(),
            status = "scheduled",
            actualStart = null,
            winnerSlot = null,
            liveState = JSONObject(),
            metadata = JSONObject().put("discipline", discipline).put("friendly", true).put("club", club.code),
            scoringConfig = JSONObject()
                .put("target_points", body.int("target_points") ?: 0)
                .put("target_points_2", body.int("target_points_2") ?: 0)
                .put("shot_clock_seconds", body.int("shot_clock_seconds") ?: 0)
                .put("innings_limit", body.int("innings_limit") ?: 0),
            participants = participants,
        )
        val urls = JSONObject()
            .put("referee", "/referee/matches/$mid?tournament=${t.id}")
            .put("scoreboard", "/scoreboard/$mid")
        return ok(
            JSONObject()
                .put("ok", true)
                .put("match_id", mid)
                .put("tournament_id", t.id)
                .put("pin_bootstrap", false)
                .put("urls", urls),
        )
    }

    /** Each club has one unlisted "friendly" tournament whose referee PIN is the club PIN. */
    private fun friendlyTournament(club: Club, mp: String): Tournament {
        val id = "friendly-" + club.code.lowercase(Locale.ROOT)
        return tournaments.getOrPut(id) {
            Tournament(id, "Giao hữu · ${club.name}", "in_progress", null, club.name, club.sport, null, mp, club.pin, listed = false)
        }
    }

    private fun rosterLookup(q: Map<String, String>): Reply {
        val code = q["code"]?.trim().orEmpty()
        val key = q["key"]?.trim().orEmpty()
        val r = rosters.firstOrNull {
            code.isNotEmpty() && it.str("code").equals(code, ignoreCase = true) && it.str("key") == key
        } ?: return fail(404, "Không tìm thấy đội hình")
        return ok(
            JSONObject()
                .put("teams", r.optJSONObject("teams")?.let { copy(it) })
                .put("config", r.optJSONObject("config")?.let { copy(it) })
                .put("club_line", r.str("club_line"))
                .put("tag", r.str("tag")),
        )
    }

    // ---- match state -----------------------------------------------------------------------

    private fun liveJson(m: Match): JSONObject {
        val t = tournaments.getValue(m.tournamentId)
        val match = JSONObject()
            .put("id", m.id)
            .put("status", m.status)
            .put("score_summary", scoreSummary(m))
            .put("winner_id", m.participants.firstOrNull { it.slot == m.winnerSlot }?.id)
            .put("actual_start", m.actualStart)
            .put("live_state", copy(m.liveState))
            .put("metadata", copy(m.metadata))
            .put("table_camera_rev", cameras[cameraKey(m)]?.updatedAt)
        val people = JSONArray()
        m.participants.forEach { p ->
            people.put(
                JSONObject()
                    .put("id", p.id)
                    .put("slot", p.slot)
                    .put("athlete_id", p.athleteId)
                    .put("athlete_name", p.name)
                    .put("score", numbersJson(p.score))
                    .put("match_stats", numbersJson(p.stats))
                    .put("result", result(m, p)),
            )
        }
        val events = JSONArray()
        m.events.forEach { events.put(copy(it)) }
        return JSONObject()
            .put("match", match)
            .put("participants", people)
            .put("events", events)
            .put("scoring_config", copy(m.scoringConfig))
            .put("sport", JSONObject().put("name", t.sportName ?: t.sport).put("engine_type", t.sport))
            .put("tournament", JSONObject().put("id", t.id).put("name", t.name).put("sport_slug", t.sport))
    }

    private fun finish(m: Match, winnerSlot: Int?) {
        m.status = "completed"
        m.winnerSlot = winnerSlot
    }

    /** The slot with the most points, or null on a tie. */
    private fun leader(m: Match): Int? {
        val best = m.participants.maxByOrNull { it.score["points"] ?: 0.0 } ?: return null
        val top = best.score["points"] ?: 0.0
        return if (m.participants.count { (it.score["points"] ?: 0.0) == top } == 1) best.slot else null
    }

    private fun result(m: Match, p: Participant): String? = when {
        m.status != "completed" -> null
        m.winnerSlot == null -> "draw"
        m.winnerSlot == p.slot -> "win"
        else -> "loss"
    }

    private fun scoreSummary(m: Match): String? =
        if (m.status == "in_progress" || m.status == "completed") {
            m.participants.joinToString("-") { (it.score["points"] ?: 0.0).toInt().toString() }
        } else {
            null
        }

    /** The PIN must be the match's tournament PIN; a tournament id, when sent, must be that one. */
    private fun pinMatches(m: Match, pin: String?, tournamentId: String?): Boolean {
        val t = tournaments.getValue(m.tournamentId)
        val p = pin?.trim().orEmpty()
        val tid = tournamentId?.trim().orEmpty()
        return p.isNotEmpty() && p == t.refereePin && (tid.isEmpty() || tid == t.id)
    }

    /** A camera belongs to the table, so matches on the same table share it. */
    private fun cameraKey(m: Match) = if (m.tableNo != null) "${m.tournamentId}#table:${m.tableNo}" else "match:${m.id}"

    private fun matchNotFound() = fail(404, "Không tìm thấy trận")

    private fun ok(body: JSONObject) = Reply(200, body)

    private fun fail(code: Int, message: String) = Reply(code, JSONObject().put("error", message))

    private companion object {
        const val DEFAULT_MP = "bida-online"
        val SCORE_KEYS = listOf("innings", "turns", "high_run", "high_run_2", "run")

        /** Event types that end the match even without winner_slot (the leader wins). */
        val END_EVENTS = setOf("match_end", "end_match", "match_completed", "complete", "finish")

        val ISO: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.ROOT).withZone(ZoneOffset.UTC)

        fun now(): String = ISO.format(Instant.now())

        fun parseQuery(raw: String?): Map<String, String> {
            if (raw.isNullOrEmpty()) return emptyMap()
            return raw.split('&').filter { it.isNotEmpty() }.associate { pair ->
                val k = pair.substringBefore('=')
                val v = if ('=' in pair) pair.substringAfter('=') else ""
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
        }

        fun copy(o: JSONObject?): JSONObject = if (o == null) JSONObject() else JSONObject(o.toString())

        fun JSONArray?.objects(): List<JSONObject> =
            if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it) }

        /** The value as a string, or null when missing or JSON null (Android's optString gives "null"). */
        fun JSONObject.str(key: String): String? = if (has(key) && !isNull(key)) get(key).toString() else null

        fun JSONObject.int(key: String): Int? = when (val v = opt(key)) {
            is Number -> v.toInt()
            is String -> v.trim().toIntOrNull()
            else -> null
        }

        /** Only numeric entries: the app reads score and match_stats as maps of numbers. */
        fun numbers(o: JSONObject?): MutableMap<String, Double> {
            val out = LinkedHashMap<String, Double>()
            if (o == null) return out
            val keys = o.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                (o.opt(k) as? Number)?.let { out[k] = it.toDouble() }
            }
            return out
        }

        fun numbersJson(map: Map<String, Double>): JSONObject {
            val o = JSONObject()
            for ((k, v) in map) {
                if (v == Math.floor(v) && Math.abs(v) < 1e15) o.put(k, v.toLong()) else o.put(k, v)
            }
            return o
        }
    }
}

/** Start command: `RefereeBackendKt [seed.json] [port]` serves until the process is killed. */
fun main(args: Array<String>) {
    val seed = File(args.getOrElse(0) { "stubs/server/referee-seed.json" })
    val backend = RefereeBackend(seed)
    backend.start(args.getOrNull(1)?.toInt() ?: 8787)
    println("Referee backend stand-in listening on ${backend.baseUrl}")
    Thread.currentThread().join()
}
