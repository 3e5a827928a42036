/*
 * Stand-in for the catalogue site's web API, for the tests and the start example: a small server on the
 * JDK's own HTTP server, bound to 127.0.0.1, answering only the endpoints the app calls. Every answer is
 * computed from stubs/data.json and from what the app changed, which is kept in memory; every image is stubs/image.png.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.temporal.TemporalAdjusters
import java.util.concurrent.CopyOnWriteArrayList

class StubServer {
    class Request(val path: List<String>, val query: Map<String, String>, val body: JsonObject?, val token: String?)

    private val data = Json.parseToJsonElement(File("stubs/data.json").readText()).jsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /** The favourites the app added, as "Type/id". */
    val favourites = mutableSetOf<String>()
    /** The signed-in user's friends and messages; the tests read the messages while the server's thread changes them. */
    val friends = items("users").first { it.string("id") == ME }["friends"]!!.jsonArray.map { it.jsonPrimitive.content.toLong() }.toMutableSet()
    val messages = CopyOnWriteArrayList(items("messages"))
    /** Each club's member ids, by club id; join and leave change them. */
    val members = items("clubs").associate { club -> club.string("id")!! to club["members"]!!.jsonArray.map { it.jsonPrimitive.content }.toMutableSet() }
    /** The user's rates the app made, by id. */
    val rates = mutableMapOf<Long, JsonObject>()
    private var lastRate = 0L
    private val routes = mutableListOf<Triple<String, Regex, (Request) -> JsonElement?>>()
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        route("GET", "/api/calendar") { calendar() }
        route("GET", "/api/animes") { list("animes", it.query) }
        route("GET", "/api/mangas") { list("mangas", it.query + ("kind" to (it.query["kind"] ?: "manga,manhwa,manhua,one_shot"))) }
        route("GET", "/api/ranobe") { list("mangas", it.query + ("kind" to (it.query["kind"] ?: "light_novel,novel"))) }
        for (kind in listOf("animes", "mangas")) {
            route("GET", "/api/$kind/{id}") { title(kind, it.path[0]) }
            route("GET", "/api/$kind/{id}/related") { request -> byId(kind, request.path[0])?.let { titles(it["related"]!!, "relation") } }
            route("GET", "/api/$kind/{id}/similar") { request -> byId(kind, request.path[0])?.let { similar(kind, it) } }
            route("GET", "/api/$kind/{id}/franchise") { request -> byId(kind, request.path[0])?.let { franchise(kind, it) } }
            route("GET", "/api/$kind/{id}/roles") { request -> byId(kind, request.path[0])?.let { roles(it) } }
            route("GET", "/api/$kind/{id}/external_links") { request -> byId(kind, request.path[0])?.get("external_links") }
        }
        route("POST", "/api/v2/user_rates") { rate(null, it.body!!) }
        route("PATCH", "/api/v2/user_rates/{id}") { rate(it.path[0].toLong(), it.body!!) }
        route("DELETE", "/api/v2/user_rates/{id}") { rates.remove(it.path[0].toLong()) }
        route("GET", "/api/clubs/{id}") { request -> byId("clubs", request.path[0])?.with("is_member" to JsonPrimitive(ME in members[request.path[0]]!!)) }
        route("GET", "/api/clubs/{id}/{list}") { clubList(it.path[0], it.path[1], it.query) }
        route("POST", "/api/clubs/{id}/(join|leave)") { request ->
            byId("clubs", request.path[0])?.also { members[request.path[0]]!!.apply { if (request.path[1] == "join") add(ME) else remove(ME) } }
        }
        // The token is the code with token- in front, so code abc gives token-abc, rather than a
        // token the server makes up itself as an OAuth token endpoint does.
        route("POST", "/oauth/token") { request ->
            request.query["code"]?.let { JsonObject(mapOf("access_token" to JsonPrimitive("token-$it"))) }
        }
        // Any token at all, whatever its value, gives user ME. A real whoami endpoint answers with
        // the user the token was issued to.
        route("GET", "/api/users/whoami") { request -> request.token?.let { byId("users", ME) } }
        route("GET", "/api/users/{id}") { request ->
            byId("users", request.path[0])?.with("in_friends" to JsonPrimitive(request.path[0].toLong() in friends))
        }
        route("GET", "/api/users/{id}/clubs") { request ->
            JsonArray(items("clubs").filter { request.path[0] in members[it.string("id")]!! })
        }
        route("GET", "/api/users/{id}/favourites") { request -> byId("users", request.path[0])?.let { favouritesOf(it) } }
        route("GET", "/api/users/{id}/friends") { request ->
            val ids = if (request.path[0] == ME) friends.toList() else byId("users", request.path[0])?.get("friends")?.jsonArray?.map { it.jsonPrimitive.content.toLong() }
            ids?.let { page(it.mapNotNull { id -> byId("users", id) }, request.query) }
        }
        route("GET", "/api/users/{id}/history") { request ->
            byId("users", request.path[0])?.let { user ->
                page(user["history"]!!.jsonArray.map { it.jsonObject }.map { entry ->
                    entry.with("target" to byId(if (entry.string("target_type") == "Anime") "animes" else "mangas", entry.string("target_id")))
                }, request.query)
            }
        }
        route("POST", "/api/friends/{id}") { request -> JsonPrimitive(friends.add(request.path[0].toLong())) }
        route("DELETE", "/api/friends/{id}") { request -> JsonPrimitive(friends.remove(request.path[0].toLong())) }
        route("GET", "/api/dialogs") {
            JsonArray(messages.groupBy { other(it) }.mapNotNull { (user, list) ->
                byId("users", user)?.let { buildJsonObject { put("target_user", it); put("message", message(list.last())) } }
            })
        }
        route("GET", "/api/dialogs/{nickname}") { request -> JsonArray(conversation(request.path[0]).reversed().map { message(it) }) }
        route("DELETE", "/api/dialogs/{nickname}") { request ->
            val gone = conversation(request.path[0])
            messages.removeAll(gone)
            JsonPrimitive(gone.isNotEmpty())
        }
        route("POST", "/api/messages") { request ->
            val message = request.body!!["message"]!!.jsonObject
            JsonObject(message + ("created_at" to JsonPrimitive(OffsetDateTime.now().toString()))).also { messages += it }
        }
        route("GET", "/api/characters/{id}") { character(it.path[0]) }
        route("GET", "/api/people/{id}") { person(it.path[0]) }
        route("GET", "/api/comments") { comments(it.query) }
        route("POST", "/api/favorites/{type}/{id}(/\\w+)?") { favourite(it, true) }
        route("DELETE", "/api/favorites/{type}/{id}") { favourite(it, false) }
        server.createContext("/") { handle(it) }
    }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    fun route(method: String, path: String, answer: (Request) -> JsonElement?) {
        routes += Triple(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), answer)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        // The images the data names (/system/...) are all one plain picture.
        if (path.startsWith("/system/")) return exchange.answer(200, "image/png", File("stubs/image.png").readBytes())
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = text.takeIf { it.startsWith("{") }?.let { Json.parseToJsonElement(it).jsonObject }
        // A form's fields are read as the query's.
        val query = (exchange.requestURI.rawQuery.orEmpty() + "&" + text.takeIf { body == null }.orEmpty()).split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val route = routes.firstOrNull { it.first == exchange.requestMethod && it.second.matches(path) }
        val answer = route?.let { it.third(Request(it.second.matchEntire(path)!!.groupValues.drop(1), query, body, token)) }
        val bytes = (answer ?: JsonObject(mapOf("message" to JsonPrimitive("Not found")))).toString().toByteArray()
        exchange.answer(if (answer == null) 404 else 200, "application/json; charset=utf-8", bytes)
    }

    private fun HttpExchange.answer(status: Int, type: String, bytes: ByteArray) {
        responseHeaders.add("Content-Type", type)
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    fun items(kind: String) = data[kind]!!.jsonArray.map { it.jsonObject }

    private fun JsonObject.string(key: String) = this[key]?.jsonPrimitive?.content

    /** Whether the list [key] of this item holds [id]; no id asks for nothing. */
    private fun JsonObject.hasId(key: String, id: String?) = id == null || this[key]?.jsonArray.orEmpty().any { it.jsonObject.string("id") == id }

    /** A page of [kind], filtered by the API's query parameters and sorted by its order. */
    private fun list(kind: String, query: Map<String, String>): JsonArray {
        val found = items(kind).filter { item ->
            query["status"]?.let { item.string("status") in it.split(',') } != false &&
                query["kind"]?.let { item.string("kind") in it.split(',') } != false &&
                query["search"]?.let { item.string("name")!!.contains(it, ignoreCase = true) } != false &&
                item.hasId("studios", query["studio"]) && item.hasId("publishers", query["publisher"])
        }
        val sorted = when (query["order"]) {
            "popularity" -> found.sortedBy { it["popularity"]?.jsonPrimitive?.intOrNull }
            "random" -> found.shuffled()
            else -> found
        }
        return page(sorted, query)
    }

    /** The next episode of every ongoing anime, at the next weekly broadcast ("day-of-week HH:mm", UTC+3). */
    private fun calendar(): JsonArray {
        val now = OffsetDateTime.now(ZoneOffset.ofHours(3))
        return JsonArray(items("animes").filter { it.string("status") == "ongoing" }.map { anime ->
            val (day, time) = anime.string("broadcast")!!.split(' ')
            var next = now.with(TemporalAdjusters.nextOrSame(DayOfWeek.of(day.toInt()))).with(LocalTime.parse(time))
            if (next.isBefore(now)) next = next.plusWeeks(1)
            buildJsonObject {
                put("next_episode_at", next.toString())
                put("anime", anime)
            }
        }.sortedBy { it.string("next_episode_at") })
    }

    private fun byId(kind: String, id: Any?) = items(kind).firstOrNull { it.string("id") == id.toString() }

    private fun JsonObject.with(vararg fields: Pair<String, JsonElement?>) = JsonObject(this + fields.mapNotNull { (k, v) -> v?.let { k to it } })

    /** The titles that list [id] under [key] ("characters", "persons"), each with the role given there. */
    private fun titlesWith(key: String, id: String) = listOf("animes" to "anime", "mangas" to "manga").flatMap { (kind, field) ->
        items(kind).mapNotNull { title ->
            title[key]!!.jsonArray.map { it.jsonObject }.firstOrNull { it.string("id") == id }?.let {
                buildJsonObject { put("character_role", it.string("role")); put(field, title) }
            }
        }
    }

    private fun character(id: String) = byId("characters", id)?.let { character ->
        character.with("seyu" to JsonArray(character["seyu"]!!.jsonArray.mapNotNull { byId("people", it) }),
            "titles" to JsonArray(titlesWith("characters", id)), "favoured" to JsonPrimitive("Character/$id" in favourites))
    }

    private fun person(id: String) = byId("people", id)?.let { person ->
        val works = titlesWith("persons", id)
        person.with("works" to JsonArray(works),
            "grouped_roles" to JsonArray(works.groupingBy { it.string("character_role")!! }.eachCount()
                .map { (role, count) -> JsonArray(listOf(JsonPrimitive(role), JsonPrimitive(count.toString()))) }),
            "characters" to JsonArray(items("characters").filter { c -> c["seyu"]!!.jsonArray.any { it.jsonPrimitive.content == id } }),
            "favoured" to JsonPrimitive("Person/$id" in favourites))
    }

    private fun comments(query: Map<String, String>): JsonArray {
        return page(items("comments").filter { it.string("commentable_type") == query["commentable_type"] && it.string("commentable_id") == query["commentable_id"] }
            .map { it.with("user" to byId("users", it.string("user_id"))) }, query)
    }

    private fun favourite(request: Request, add: Boolean): JsonObject {
        val key = "${request.path[0]}/${request.path[1]}"
        if (add) favourites += key else favourites -= key
        return JsonObject(mapOf("success" to JsonPrimitive(true)))
    }

    private fun title(kind: String, id: String) = byId(kind, id)?.let { title ->
        val type = if (kind == "animes") "Anime" else "Manga"
        title.with("user_rate" to rates.values.firstOrNull { it.string("target_type") == type && it.string("target_id") == id },
            "favoured" to JsonPrimitive((if (kind == "animes") listOf("Anime") else listOf("Manga", "Ranobe")).any { "$it/$id" in favourites }))
    }

    /** The titles that [links] ({kind, id, [key]}) point at, each under its [key]. */
    private fun titles(links: JsonElement, key: String) = JsonArray(links.jsonArray.map { it.jsonObject }.mapNotNull { link ->
        byId(link.string("kind")!!, link.string("id"))?.let { title ->
            buildJsonObject { put(key, link[key]!!); put(if (link.string("kind") == "animes") "anime" else "manga", title) }
        }
    })

    private fun JsonObject.genres() = this["genres"]!!.jsonArray.map { it.jsonObject.string("id") }.toSet()

    private fun similar(kind: String, title: JsonObject) =
        JsonArray(items(kind).filter { it != title && it.genres().intersect(title.genres()).isNotEmpty() })

    private fun franchise(kind: String, title: JsonObject) = JsonArray(title.string("franchise")!!.let { name ->
        if (name.isEmpty()) emptyList() else items(kind).filter { it.string("franchise") == name }
    })

    private fun roles(title: JsonObject) = JsonArray(listOf("characters" to "character", "persons" to "person").flatMap { (key, field) ->
        title[key]!!.jsonArray.map { it.jsonObject }.map { link ->
            buildJsonObject {
                put("roles", JsonArray(listOf(JsonPrimitive(link.string("role")))))
                put(field, byId(if (key == "characters") "characters" else "people", link.string("id"))!!)
            }
        }
    })

    /** Creates a rate ([id] null) or changes one from the body's user_rate; the stored rate is the answer. */
    private fun rate(id: Long?, body: JsonObject): JsonObject? {
        val fields = body["user_rate"]!!.jsonObject
        val rate = if (id == null) JsonObject(fields + ("id" to JsonPrimitive(++lastRate))) else rates[id]?.let { JsonObject(it + fields) }
        rate?.let { rates[it.string("id")!!.toLong()] = it }
        return rate
    }

    private fun page(list: List<JsonElement>, query: Map<String, String>): JsonArray {
        val limit = query["limit"]?.toInt() ?: 20
        return JsonArray(list.drop(((query["page"]?.toInt() ?: 1) - 1) * limit).take(limit))
    }

    /** A page of club [id]'s [list]: its images as they are, the rest as the items the ids name. */
    private fun clubList(id: String, list: String, query: Map<String, String>) = byId("clubs", id)?.let { club ->
        page(when (list) {
            "images" -> club[list]!!.jsonArray
            "members" -> members[id]!!.mapNotNull { byId("users", it) }
            else -> club[list]!!.jsonArray.mapNotNull { byId(if (list == "ranobe") "mangas" else list, it) }
        }, query)
    }

    /** A user's favourites by kind: the data's and, for the signed-in user, those the app added. */
    private fun favouritesOf(user: JsonObject) = JsonObject(user["favourites"]!!.jsonObject.mapValues { (kind, ids) ->
        val type = mapOf("animes" to "Anime", "mangas" to "Manga", "ranobe" to "Ranobe", "characters" to "Character", "people" to "Person").getValue(kind)
        val added = if (user.string("id") == ME) favourites.filter { it.startsWith("$type/") }.map { it.substringAfter('/') } else emptyList()
        JsonArray((ids.jsonArray.map { it.jsonPrimitive.content } + added).distinct().mapNotNull { byId(if (kind == "ranobe") "mangas" else kind, it) })
    })

    /** The other user of a message of the signed-in user. */
    private fun other(message: JsonObject) = message.string(if (message.string("from_id") == ME) "to_id" else "from_id")!!

    private fun conversation(nickname: String) = messages.filter { message -> byId("users", other(message))?.string("nickname") == nickname }

    private fun message(message: JsonObject) = message.with("from" to byId("users", message.string("from_id")))

    companion object {
        /** The id of the user the stand-in sign-in service signs in. */
        const val ME = "1"
    }
}
