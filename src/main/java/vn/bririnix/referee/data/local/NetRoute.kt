package vn.bririnix.referee.data.local

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.SystemClock
import android.util.Log
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.URI
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Dinh tuyen mang cho app:
 *  - Liet ke cac duong mang (WiFi/day LAN/khac) co IP LAN, kem co internet hay khong.
 *  - Kiem tra duong nao toi duoc camera; neu duong mac dinh khong toi duoc thi ghim
 *    tien trinh vao duong toi duoc (chi khi duong do co internet).
 *  - Theo doi doi mang de tu chon lai duong.
 */
object NetRoute {

    private const val TAG = "NetRoute"
    private const val PROBE_MS = 1200
    // Thoi gian giu ket qua chan doan trong cache.
    private const val CACHE_MS = 20_000L
    // Thoi diem kick gan nhat (dung de gian cach cac lan chon lai duong).
    private var lastKickAt = 0L
    private var watching = false
    // Vet van tay cac duong mang + ket luan lan truoc -> bo qua kick khi khong co gi doi.
    private var lastSig = ""
    private var lastVerdict: Verdict? = null

    // Lay ConnectivityManager qua application context.
    private fun cm(ctx: Context) =
        ctx.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    // Tuong thich doi binding theo cap API (<23 -> process default network).
    private fun boundNet(cm: ConnectivityManager): Network? =
        if (Build.VERSION.SDK_INT >= 23) cm.boundNetworkForProcess else ConnectivityManager.getProcessDefaultNetwork()

    private fun bindNet(cm: ConnectivityManager, n: Network?): Boolean =
        if (Build.VERSION.SDK_INT >= 23) cm.bindProcessToNetwork(n) else ConnectivityManager.setProcessDefaultNetwork(n)

    private fun activeNet(cm: ConnectivityManager): Network? {
        if (Build.VERSION.SDK_INT >= 23) return cm.activeNetwork
        // API < 23: tim Network co cung loai (type) voi mang dang hoat dong.
        val ti = cm.activeNetworkInfo ?: return null
        // Takes the first network of the same type; with two networks of one type this may not be
        // the active one.
        return cm.allNetworks.firstOrNull { n -> cm.getNetworkInfo(n)?.type == ti.type }
    }

    // Mang ma app THUC SU dang dung: bound (process) hoac ket qua he thong neu chua bind.
    private fun effectiveNetwork(cm: ConnectivityManager): Network? =
        runCatching { boundNet(cm) }.getOrNull() ?: runCatching { activeNet(cm) }.getOrNull()

    data class Link(
        val network: Network,
        val ifName: String,
        val ips: List<String>,
        val transport: String,
        val hasInternet: Boolean,
        val isDefault: Boolean
    ) {
        val ip get() = ips.firstOrNull().orEmpty()
        val label get() = if (ip.isBlank()) transport else "$transport $ip"
    }

    enum class Verdict { OK, ROUTE_MISMATCH, UNREACHABLE, UNKNOWN }

    data class Diag(
        val verdict: Verdict,
        val host: String = "",
        val port: Int = 0,
        val defaultLink: Link? = null,   // duong app dang dung (he thong cap)
        val workingLink: Link? = null,   // duong toi duoc camera (neu co)
        val links: List<Link> = emptyList()
    ) { val multiHomed get() = links.size >= 2 }

    /** Liet ke cac dong co IP LAN, kem co internet hay khong. */
    fun links(ctx: Context): List<Link> {
        val cm = cm(ctx) ?: return emptyList()
        val def = effectiveNetwork(cm)
        return runCatching {
            cm.allNetworks.mapNotNull { n ->
                val caps = cm.getNetworkCapabilities(n) ?: return@mapNotNull null
                val lp = cm.getLinkProperties(n) ?: return@mapNotNull null
                val ips = lp.linkAddresses.mapNotNull { (it.address as? Inet4Address)?.hostAddress }
                    .filter { !it.startsWith("127.") }
                // Networks with no IPv4 address are left out entirely and never probed.
                if (ips.isEmpty()) return@mapNotNull null
                val transport = when {
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "day-LAN"
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
                    else -> "khac"
                }
                // Co internet = co INTERNET va (tu API 23) da VALIDATED.
                val validated = if (Build.VERSION.SDK_INT >= 23)
                    // Below API 23 VALIDATED is not checked, so internet depends only on the
                    // INTERNET capability.
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) else
                    true
                // isDefault compares against the bound network when there is one, so after bindTo
                // the bound link counts as default.
                Link(n, lp.interfaceName ?: "", ips, transport,
                    validated && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                    n == def)
            }
        }.getOrDefault(emptyList())
    }

    /** Thu mo ket noi TCP toi host:port qua duong link. */
    fun canReach(link: Link, host: String, port: Int, timeoutMs: Int = PROBE_MS): Boolean = runCatching {
        // Name lookup goes through the link's own network so the host resolves via that
        // interface's DNS, not the default route.
        val ip = link.network.getAllByName(host).firstOrNull() ?: return false
        link.network.socketFactory.createSocket().use { it.connect(InetSocketAddress(ip, port), timeoutMs) }
        true
    }.getOrDefault(false)

    /**
     * GET HTTP qua "link" duoc chi dinh (null -> mang mac dinh).
     * Tra null khi loi hoac ma phan hoi khac 200.
     */
    fun httpGet(link: Link?, url: String, connectMs: Int = 1500, readMs: Int = 2500): String? =
        runCatching {
            val u = URL(url)
            // With link null the connection uses the process default, which may itself be bound by
            // bindTo.
            val c = (link?.network?.openConnection(u) ?: u.openConnection()) as HttpURLConnection
            c.connectTimeout = connectMs
            c.readTimeout = readMs
            try {
                // Any code other than 200, redirects included, gives null; the finally block
                // disconnects on every path.
                if (c.responseCode != 200) null
                else c.inputStream.bufferedReader().use { it.readText() }
            } finally { c.disconnect() }
        }.getOrNull()

    fun hostPortOf(rawUrl: String): Pair<String, Int>? {
        val u = rawUrl.trim()
        // A bare scheme from an empty form field has no host; returning null here gives UNKNOWN
        // without parsing.
        if (u.isBlank() || u == "rtsp://") return null
        return runCatching {
            val uri = URI(u)
            val host = uri.host ?: return null
            // Without an explicit port the scheme decides: rtsp gives 554, https gives 443,
            // anything else 80. Checking "rtsp" first also matters because "rtsps" starts with it.
            host to (if (uri.port > 0) uri.port else if (u.startsWith("rtsp", true)) 554 else if (u.startsWith("https", true)) 443 else 80)
        }.getOrNull()
    }

    fun diagnose(ctx: Context, camUrl: String): Diag {
        val (host, port) = hostPortOf(camUrl) ?: return Diag(Verdict.UNKNOWN)
        val links = links(ctx)
        if (links.isEmpty()) return Diag(Verdict.UNKNOWN, host, port)
        val def = links.firstOrNull { it.isDefault }
        // When no link is default (def is null), every link is probed and a working one still
        // gives ROUTE_MISMATCH.
        if (def != null && canReach(def, host, port)) return Diag(Verdict.OK, host, port, def, def, links)
        // Probes the other links one at a time in order; the first that connects wins, so the
        // worst case is about PROBE_MS times the number of links.
        val work = links.firstOrNull { it != def && canReach(it, host, port) }
        return if (work != null) Diag(Verdict.ROUTE_MISMATCH, host, port, def, work, links)
        else Diag(Verdict.UNREACHABLE, host, port, def, null, links)
    }

    /** Ghim moi KET NOI cua app vao dong nay. */
    fun bindTo(ctx: Context, link: Link): Boolean {
        // Chi ghim vao dong co internet.
        if (!link.hasInternet) { Log.w(TAG, "KHONG ghim vao ${link.label}: duong nay khong co internet"); return false }
        val cm = cm(ctx) ?: return false
        return runCatching { bindNet(cm, link.network) }
            .onFailure { Log.w(TAG, "bindProcessToNetwork loi: ${it.message}") }
            .getOrDefault(false)
            .also { Log.i(TAG, "ghim tien trinh vao ${link.label} -> $it") }
    }

    /** Quay ve mang he thong. */
    fun clearBind(ctx: Context) {
        runCatching { cm(ctx)?.let { bindNet(it, null) } }
    }

    /**
     * Tu dong: neu tim duoc dong khac den duoc camera thi ghim vao; neu khong dong nao
     * toi duoc ma tien trinh dang bi ghim thi tha ghim.
     */
    fun autoFix(ctx: Context, camUrl: String): Diag {
        val d = diagnose(ctx, camUrl)
        Log.i(TAG, "autoFix: ${d.verdict} | cam=${d.host}:${d.port} | mac_dinh=${d.defaultLink?.label} | toi_duoc=${d.workingLink?.label} | so_duong=${d.links.size}")
        if (d.verdict == Verdict.ROUTE_MISMATCH) {
            // After a successful bind the verdict is reported as OK with the bound link as
            // default; the cache and signature are reset so the next kick sees the new topology
            // and skips.
            d.workingLink?.let { if (bindTo(ctx, it)) { cacheVal = null; lastVerdict = Verdict.OK; lastSig = runCatching { sig(ctx) }.getOrDefault(""); return d.copy(verdict = Verdict.OK, defaultLink = it) } }
        }
        // Khong toi duoc gi ma tien trinh dang bi ghim -> tha ghim, tra ve mang he thong.
        lastVerdict = d.verdict
        if (d.verdict == Verdict.UNREACHABLE) {
            val cm = cm(ctx)
            // Releases only when the process is actually bound; an unbound process has nothing to
            // release, so d is returned as is.
            if (cm != null && runCatching { boundNet(cm) }.getOrNull() != null) {
                Log.i(TAG, "khong duong nao toi duoc -> tha ghim, tra ve mang he thong")
                // Diagnoses again after releasing because the default network changes, so the
                // returned Diag reflects the system route.
                clearBind(ctx); cacheVal = null; return diagnose(ctx, camUrl)
            }
        }
        return d
    }

    private var cacheKey = ""
    private var cacheVal: Diag? = null
    private var cacheAt = 0L

    /** Chan doan co-cache cho endpoint (tranh probe moi lan poll). */
    @Synchronized
    private fun diagnoseCached(ctx: Context, camUrl: String): Diag {
        val now = SystemClock.elapsedRealtime()
        val c = cacheVal
        // A hit needs the same URL and an age under CACHE_MS; changing the URL always probes
        // again.
        if (c != null && cacheKey == camUrl && now - cacheAt < CACHE_MS) return c
        val d = diagnose(ctx, camUrl)
        cacheKey = camUrl; cacheVal = d; cacheAt = now
        return d
    }

    /**
     * The signature covers interface, first IP and default flag; changes in internet capability
     * alone don't alter it.
     */
    private fun sig(ctx: Context) =
        links(ctx).joinToString("|") { "${it.ifName}:${it.ip}:${it.isDefault}" }

    /**
     * Dang ky theo doi doi mang de TU chon lai duong mang cho camera.
     * Moi lan doi mang, kick thu lai sau 2/8/20 giay.
     */
    fun watchNetworkChanges(ctx: Context, camUrl: () -> String) {
        // Registers only once per process; later calls with a different camUrl supplier are
        // ignored.
        if (watching) return
        val cm = cm(ctx) ?: return
        val app = ctx.applicationContext
        runCatching {
            cm.registerNetworkCallback(
                NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(n: Network) { kick(app, camUrl, "co mang moi") }
                    override fun onLost(n: Network) { kick(app, camUrl, "mat mot mang") }
                })
            watching = true
            Log.i(TAG, "da dang ky theo doi doi mang")
        }.onFailure { Log.w(TAG, "khong dang ky duoc theo doi mang: ${it.message}") }
    }

    // Cac lan kick cach nhau toi thieu 5 s; bo qua neu cac duong mang khong doi va lan truoc da OK.
    private fun kick(ctx: Context, camUrl: () -> String, ly_do: String = "") {
        val now = SystemClock.elapsedRealtime()
        // Callbacks often fire in bursts (several onAvailable/onLost); one kick per 5 s keeps
        // retry threads from piling up.
        if (now - lastKickAt < 5000) return
        lastKickAt = now
        val s = runCatching { sig(ctx) }.getOrDefault("")
        // Cung topology + dang OK -> khong can kick lai.
        if (s == lastSig && lastVerdict == Verdict.OK) return
        lastSig = s
        Log.i(TAG, "mang doi ($ly_do) -> chon lai duong")
        Thread { runCatching {
            for (d in longArrayOf(2000, 8000, 20000)) {
                Thread.sleep(d)
                // Clears the cache before each retry so status polls don't return a diagnosis made
                // before the network change.
                cacheVal = null
                val endpoint = camUrl()
                // Stops at the first OK, or once the endpoint supplier returns blank; otherwise
                // tries again after each delay, so the last try is about 30 s after the change.
                if (endpoint.isBlank() || autoFix(ctx, endpoint).verdict == Verdict.OK) break
            }
        } }.start()
    }

    /** Cuong che chon lai duong mang cho camera.
     *  Goi autoFix + xoa cache + tra trang thai, de ket qua phan anh thuc te ngay. */
    fun forceFix(ctx: Context, camUrl: String): JSONObject {
        cacheVal = null
        val d = autoFix(ctx, camUrl)
        cacheVal = null
        val out = statusJson(ctx, camUrl)
        // da_ghim is true only for an OK result with two or more links, which also covers a
        // default route that already worked.
        out.put("da_ghim", d.verdict == Verdict.OK && d.multiHomed)
        return out
    }

    /** Trang thai de hien ra man hinh app (dashboard). */
    fun statusJson(ctx: Context, camUrl: String): JSONObject {
        // forceFix clears the cache first, so this call probes again instead of reading the old
        // result.
        val d = diagnoseCached(ctx, camUrl)   // cache: tranh probe lai moi lan poll
        return JSONObject()
            .put("duong_mang", JSONArray().apply {
                d.links.forEach { l ->
                    put(JSONObject().put("if", l.ifName).put("loai", l.transport)
                        .put("ip", l.ips.joinToString(",")).put("internet", l.hasInternet)
                        .put("dang_dung", l.isDefault))
                }
            })
            .put("nhieu_duong", d.multiHomed)
            .put("cam_host", if (d.host.isBlank()) "" else "${d.host}:${d.port}")
            .put("ket_luan", d.verdict.name)
            .put("duong_toi_duoc", d.workingLink?.label ?: "")
            .put("duong_dang_dung", d.defaultLink?.label ?: "")
    }
}
