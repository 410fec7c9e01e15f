package com.Galvovik.network

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The system properties quizapp.api.base and quizapp.bucket.base, when set, point the API and the
 * bootstrap bucket at another server (the replacement in stubs/ for tests and the start).
 * The three Retrofit instances are built together on first access to this object. Each has its own
 * OkHttpClient, so they share no connection pool.
 */
object RetrofitClient {
    private val withinEarthApi: VotestersApi
    private val withinEarthBucketApi: VotestersApi
    private val withinEarthApiNew: VotestersApi
    val api: VotestersApi
        @JvmName("api") get() = withinEarthApi
    val api1: VotestersApi
        @JvmName("api1") get() = withinEarthBucketApi
    val apiNew: VotestersApi
        @JvmName("apiNew") get() = withinEarthApiNew

    // The same three in the form most callers use.
    fun getApi() = api
    fun getApi1() = api1
    fun getApiNew() = apiNew

    private fun initRetrofitClient(): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        // Lenient parsing lets replies that are not strict JSON, such as an unquoted text body,
        // still convert.
        val gson = GsonBuilder()
            .setLenient()
            .create()
        // Retrofit requires the base URL to end in "/". Interface paths have no leading slash, so
        // they append after "api/".
        return Retrofit.Builder()
            .baseUrl(System.getProperty("quizapp.api.base", "https://prod.quizapp.example/api/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()
    }

    private fun initRetrofitClient1(): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        val gson = GsonBuilder()
            .setLenient()
            .create()
        // Relative paths resolve under the bucket folder here, which is what getTermsAndCond
        // needs.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("quizapp.bucket.base", "https://s3-us-west-2.amazonaws.com/quizapp-app-bootstrap/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()
    }

    private fun initRetrofitClientNew(): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        val gson = GsonBuilder()
            .setLenient()
            .create()
        return Retrofit.Builder()
            .baseUrl(System.getProperty("quizapp.api.base", "https://prod.quizapp.example/api/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()
    }

    init {
        withinEarthApi = initRetrofitClient().create(VotestersApi::class.java)
        withinEarthBucketApi = initRetrofitClient1().create(VotestersApi::class.java)
        withinEarthApiNew = initRetrofitClientNew().create(VotestersApi::class.java)
    }
}
