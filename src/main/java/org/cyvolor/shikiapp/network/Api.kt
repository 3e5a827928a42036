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
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.network.models.TitleShort
import org.cyvolor.shikiapp.network.models.CalendarEntry
import org.cyvolor.shikiapp.network.models.CharacterDetail
import io.ktor.client.request.forms.submitForm
import io.ktor.http.parameters
import org.cyvolor.shikiapp.network.models.ClubDto
import org.cyvolor.shikiapp.network.models.DialogDto
import org.cyvolor.shikiapp.network.models.HistoryDto
import org.cyvolor.shikiapp.network.models.MessageDto
import org.cyvolor.shikiapp.network.models.ProfileShort
import org.cyvolor.shikiapp.network.models.TokenDto
import org.cyvolor.shikiapp.network.models.UserDto
import org.cyvolor.shikiapp.network.models.UserShort
import org.cyvolor.shikiapp.network.models.CommentDto
import org.cyvolor.shikiapp.network.models.LinkDto
import org.cyvolor.shikiapp.network.models.RelatedDto
import org.cyvolor.shikiapp.network.models.RoleDto
import org.cyvolor.shikiapp.network.models.TitleDetail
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

    /** A title of [path] ("animes", "mangas"), or one of its lists: "related", "similar", "franchise", "roles", "external_links". */
    suspend fun title(path: String, id: String): TitleDetail = client.get("api/$path/$id").body()
    suspend fun related(path: String, id: String): List<RelatedDto> = client.get("api/$path/$id/related").body()
    suspend fun similar(path: String, id: String): List<TitleShort> = client.get("api/$path/$id/similar").body()
    suspend fun franchise(path: String, id: String): List<TitleShort> = client.get("api/$path/$id/franchise").body()
    suspend fun roles(path: String, id: String): List<RoleDto> = client.get("api/$path/$id/roles").body()
    suspend fun links(path: String, id: String): List<LinkDto> = client.get("api/$path/$id/external_links").body()

    /** Creates the signed-in user's rate of [type] ("Anime", "Manga") [targetId], or changes rate [id]. */
    suspend fun saveRate(status: String, score: Int, progress: Int, type: String, targetId: String? = null, id: String? = null) {
        val body = buildJsonObject {
            put("user_rate", buildJsonObject {
                put("user_id", preferences.userId)
                targetId?.let { put("target_id", it); put("target_type", type) }
                put("status", status)
                put("score", score)
                put(if (type == "Anime") "episodes" else "chapters", progress)
            })
        }
        val url = if (id == null) "api/v2/user_rates" else "api/v2/user_rates/$id"
        val request: io.ktor.client.request.HttpRequestBuilder.() -> Unit = { contentType(ContentType.Application.Json); setBody(body) }
        if (id == null) client.post(url, request) else client.patch(url, request)
    }

    suspend fun deleteRate(id: String) {
        client.delete("api/v2/user_rates/$id")
    }

    suspend fun club(id: Long): ClubDto = client.get("api/clubs/$id").body()

    /** A page of a club's list: [path] is "members", "animes", "mangas", "ranobe", "characters", "images" or "clubs". */
    suspend inline fun <reified T> clubList(id: Long, path: String, page: Int): List<T> =
        client.get("api/clubs/$id/$path") { parameter("page", page); parameter("limit", PAGE_SIZE) }.body()

    /** Joins club [id], or leaves it. */
    suspend fun join(id: Long, join: Boolean) {
        client.post("api/clubs/$id/${if (join) "join" else "leave"}")
    }

    suspend fun user(id: Long): UserDto = client.get("api/users/$id").body()
    suspend fun whoami(): UserShort = client.get("api/users/whoami").body()
    suspend fun userClubs(id: Long): List<ClubDto> = client.get("api/users/$id/clubs").body()
    suspend fun favourites(id: Long): Map<String, List<ProfileShort>> = client.get("api/users/$id/favourites").body()

    /** A page of user [id]'s [path]: "friends" or "history". */
    suspend inline fun <reified T> userList(id: Long, path: String, page: Int): List<T> =
        client.get("api/users/$id/$path") { parameter("page", page); parameter("limit", PAGE_SIZE) }.body()

    /** Adds user [id] to the signed-in user's friends, or removes them. */
    suspend fun friend(id: Long, add: Boolean) {
        if (add) client.post("api/friends/$id") else client.delete("api/friends/$id")
    }

    /** Exchanges the code the login redirect brought for a token. */
    suspend fun token(code: String): String = client.submitForm("oauth/token", parameters {
        append("grant_type", "authorization_code")
        append("client_id", "YOUR_CLIENT_ID")
        append("code", code)
        append("redirect_uri", "app://login")
    }).body<TokenDto>().accessToken

    suspend fun dialogs(): List<DialogDto> = client.get("api/dialogs").body()
    suspend fun messages(nickname: String): List<MessageDto> = client.get("api/dialogs/$nickname").body()

    suspend fun deleteDialog(nickname: String) {
        client.delete("api/dialogs/$nickname")
    }

    suspend fun send(toId: Long, text: String) {
        client.post("api/messages") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                put("message", buildJsonObject {
                    put("body", text); put("from_id", preferences.userId); put("to_id", toId); put("kind", "Private")
                })
            })
        }
    }
}
