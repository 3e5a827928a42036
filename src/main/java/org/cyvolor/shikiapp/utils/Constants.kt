package org.cyvolor.shikiapp.utils

/** The rights the app asks for at login. */
enum class AuthScope(val value: String) { USER_RATES("user_rates"), COMMENTS("comments"), MESSAGES("messages"), CLUBS("clubs"), FRIENDS("friends") }

val AUTH_SCOPES = AuthScope.entries

/** The image cache sizes offered, in MB. */
val CACHE_LIST = listOf(16, 32, 64, 128, 256)
