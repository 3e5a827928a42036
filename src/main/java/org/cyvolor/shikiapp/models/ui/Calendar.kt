package org.cyvolor.shikiapp.models.ui

import org.cyvolor.shikiapp.models.ui.list.Content
import java.time.LocalDate

/** The calendar screen's data: trending and random ongoing titles, and the coming episodes by day. */
data class Calendar(val trending: List<Content>, val random: List<Content>, val days: List<Pair<LocalDate, List<Content>>>)
