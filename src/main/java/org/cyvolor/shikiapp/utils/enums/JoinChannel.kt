package org.cyvolor.shikiapp.utils.enums

/** How joining or leaving a club ended. */
enum class JoinChannel { ERROR, MEMBER, NOT_MEMBER }
