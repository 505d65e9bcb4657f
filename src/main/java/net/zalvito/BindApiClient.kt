/*
 * Posts a JSON string synchronously to a path appended to the base URL of the config found by id,
 * and returns the response body as text, or an empty string when there is no body. One shared
 * OkHttp client with 10 s connect and 20 s read timeouts serves every call, and each call blocks
 * the calling thread.
 */
package net.zalvito

import com.zenvivo.hxcbas.manager.CbasManager
import log.Logger
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit

internal object BindApiClient {
    private val httpClient: OkHttpClient = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    @Throws(Exception::class)
    fun requestBindApi(configId: Int, reqText: String, bindApi: String): String {
        try {
            val config = CbasManager.getConfig(configId)
            val url = config.getBaseUrl() + bindApi
            val media = MediaType.parse("application/json")
            val body = RequestBody.create(media, reqText)
            val request = Request.Builder().url(url).post(body).build()
            val response = httpClient.newCall(request).execute()
            var respText = ""
            if (response.body() != null) {
                respText = response.body()!!.string()
            }
            Logger.d("url = $url\nreqText = $reqText\nrespText= $respText")
            return respText
        } catch (e: IOException) {
            // Only IOException is wrapped here, keeping its message; other exceptions pass through
            // unchanged.
            throw Exception("Network request failed. Error: " + e.message)
        }
    }
}
