package org.cyvolor.shikiapp.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.network.models.TitleShort
import org.cyvolor.shikiapp.network.models.CalendarEntry

/** The app's client of the site's web API; the address and the token are read for each request. */
object Api {
    val client = HttpClient(OkHttp) {
        expectSuccess = true
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true; explicitNulls = false }) }
        defaultRequest {
            url(preferences.baseUrl.trimEnd('/') + "/")
            preferences.token?.let { bearerAuth(it) }
        }
    }

    /** Makes a relative image path of the API absolute. */
    fun image(path: String?) = path?.let { if (it.startsWith("http")) it else preferences.baseUrl.trimEnd('/') + it }.orEmpty()

    suspend fun calendar(): List<CalendarEntry> = client.get("api/calendar").body()

    /** A list of [path] ("animes", "mangas", "ranobe"), with the query's non-null parameters. */
    suspend fun titles(path: String, vararg query: Pair<String, Any?>): List<TitleShort> = client.get("api/$path") {
        query.forEach { (key, value) -> value?.let { parameter(key, it) } }
    }.body()
}
