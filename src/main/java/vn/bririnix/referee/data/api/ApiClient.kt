package vn.bririnix.referee.data.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import vn.bririnix.referee.data.net.LegacyTls
import java.util.concurrent.TimeUnit

object ApiClient {
    /**
     * KotlinJsonAdapterFactory lets Moshi build adapters for Kotlin classes by reflection,
     * honouring default values.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    // tắt log HTTP hoàn toàn
    private val interceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }

    // timeout 8s + cấu hình TLS từ LegacyTls
    private val ok = LegacyTls.legacyTls(
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
    )
        .addInterceptor(interceptor)
        .build()

    /**
     * Single Retrofit instance; every endpoint path in RefereeApi is relative to this base URL,
     * which must end in a slash.
     */
    val api: RefereeApi = Retrofit.Builder()
        // The system property points runs and tests at a local backend; the app uses the default.
        .baseUrl(System.getProperty("referee.api.base", "https://referee-api.example/")!!)
        .client(ok)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(RefereeApi::class.java)
}
