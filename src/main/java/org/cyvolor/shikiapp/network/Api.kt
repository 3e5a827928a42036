package org.cyvolor.shikiapp.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.parameter
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.network.models.TitleShort
import org.cyvolor.shikiapp.network.models.CalendarEntry
import org.cyvolor.shikiapp.network.models.CharacterDetail
import org.cyvolor.shikiapp.network.models.CommentDto
import org.cyvolor.shikiapp.network.models.PersonDetail
import org.cyvolor.shikiapp.network.paging.PAGE_SIZE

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

    /** Makes a path the API gives (an image, a page) absolute. */
    fun absolute(path: String?) = path?.let { if (it.startsWith("http")) it else preferences.baseUrl.trimEnd('/') + it }.orEmpty()

    suspend fun calendar(): List<CalendarEntry> = client.get("api/calendar").body()

    /** A list of [path] ("animes", "mangas", "ranobe"), with the query's non-null parameters. */
    suspend fun titles(path: String, vararg query: Pair<String, Any?>): List<TitleShort> = client.get("api/$path") {
        query.forEach { (key, value) -> value?.let { parameter(key, it) } }
    }.body()

    suspend fun character(id: String): CharacterDetail = client.get("api/characters/$id").body()

    suspend fun person(id: Long): PersonDetail = client.get("api/people/$id").body()

    /** A page of the comments on [type] ("Character", "Person", "Anime", "Manga", "User", "Club") [id]. */
    suspend fun comments(type: String, id: Any, page: Int): List<CommentDto> = client.get("api/comments") {
        parameter("commentable_type", type)
        parameter("commentable_id", id)
        parameter("page", page)
        parameter("limit", PAGE_SIZE)
    }.body()

    /** Adds [type] [id] to the signed-in user's favourites, or removes it; a person's favourite has a [kind]. */
    suspend fun favourite(type: String, id: Any, add: Boolean, kind: String = "") {
        if (add) client.post("api/favorites/$type/$id/$kind".trimEnd('/')) else client.delete("api/favorites/$type/$id")
    }
}
