/*
 * Title-screen parts: info lines for status and score, overlays for related titles, similar titles
 * and list statistics, and the dialog that edits the user's rate. The dialog holds no state of its
 * own. It draws from the given NewRate and sends each change as a RateEvent through onEvent. It
 * leaves saving, deleting and closing to the callbacks, and isActive decides between create and
 * update.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.RateEvent
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.models.ui.list.Related
import org.cyvolor.shikiapp.models.viewModels.NewRate
import org.cyvolor.shikiapp.screens.LabelInfoItem
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.navigation.Screen

/**
 * Each pair is the status value sent in SetStatus and the label resource shown on its chip; list
 * order is chip order.
 */
private val RATE_STATUSES = listOf("planned" to R.string.text_status_planned, "watching" to R.string.text_status_watching,
    "completed" to R.string.text_status_completed, "on_hold" to R.string.text_status_on_hold, "dropped" to R.string.text_status_dropped)

/** The status with the dates it spans, as far as they are known. */
@Composable
fun StatusInfo(status: String, airedOn: String?, releasedOn: String?) =
    LabelInfoItem(stringResource(R.string.text_status), listOfNotNull(status, listOfNotNull(airedOn, releasedOn).joinToString(" – ").ifEmpty { null }).joinToString(", "))

/**
 * The score value is shown after a star, under the score label.
 */
@Composable
fun ScoreInfo(score: String) = LabelInfoItem(stringResource(R.string.text_score), "★ $score")

/** Every linked title: the direct relations, the chronology (prequels and sequels) and the whole franchise. */
@Composable
fun RelatedFull(related: List<Related>, chronology: List<Related>, franchise: List<Related>, show: Boolean, onDismiss: () -> Unit, onOpen: (Screen) -> Unit) =
    RelatedFull(mapOf(stringResource(R.string.text_related) to related, stringResource(R.string.text_chronology) to chronology,
        stringResource(R.string.text_franchise) to franchise).filterValues { it.isNotEmpty() }, show, onDismiss, onOpen)

/**
 * Similar titles as a grid in an overlay; Adaptive(112 dp) fits as many columns of at least 112 dp
 * as the width allows, for example three on a 360 dp wide screen.
 */
@Composable
fun SimilarFull(similar: List<Content>, state: LazyGridState, show: Boolean, onOpen: (String) -> Unit, onDismiss: () -> Unit) =
    Overlay(show, stringResource(R.string.text_similar), onDismiss) { padding ->
        LazyVerticalGrid(GridCells.Adaptive(112.dp), state = state, contentPadding = padding) {
            // A blank score becomes null so no empty star shows; a tap passes the title id.
            items(similar) { CatalogGridItem(it.title, it.poster, it.kind, it.score.ifBlank { null }, it.year) { onOpen(it.id) } }
        }
    }

/** How many users have the title in each list. */
@Composable
fun Statistics(stats: List<Pair<String, Int>>, show: Boolean, onHide: () -> Unit) =
    Overlay(show, stringResource(R.string.text_statistics), onHide) { padding ->
        val most = stats.maxOfOrNull { it.second }?.coerceAtLeast(1) ?: 1
        // Bars are scaled to the largest count, kept at least 1 so empty stats or all-zero counts
        // never divide by zero: with counts 5 and 20, the bars fill 0.25 and 1.0.
        LazyColumn(contentPadding = padding) {
            // Each pair is a list name and its count, shown in the given order.
            items(stats) { (name, count) ->
                ListItem({ Text(name) }, trailingContent = { Text(count.toString()) },
                    supportingContent = { LinearProgressIndicator({ count.toFloat() / most }, Modifier.fillMaxWidth()) })
            }
        }
    }

/** Creates the user's rate of a title of [type], or, where one exists ([isActive]), changes or deletes it. */
@Composable
fun DialogEditRate(state: NewRate, type: LinkedType, isActive: Boolean, onEvent: (RateEvent) -> Unit, onCreate: (LinkedType) -> Unit,
    onUpdate: () -> Unit, onDelete: () -> Unit, onClose: () -> Unit) = AlertDialog(
    onClose,
    { TextButton({ if (isActive) onUpdate() else onCreate(type) }, content = saveButtonText) },
    dismissButton = {
        Row {
            // The icon is decorative, so the button carries the label.
            val delete = stringResource(R.string.text_delete)
            // Delete is offered only for an existing rate.
            if (isActive) IconButton(onDelete, Modifier.semantics { contentDescription = delete }, content = trashIcon)
            // Cancel only calls onClose; changes already sent through onEvent are not undone here.
            TextButton(onClose, content = cancelButtonText)
        }
    },
    title = { Text(stringResource(if (isActive) R.string.text_change_rate else R.string.text_add_rate)) },
    text = {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // FlowRow wraps the chips onto further lines when they do not fit on one.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // A chip is selected when its value equals state.status; any other status leaves
                // no chip selected.
                RATE_STATUSES.forEach { (value, name) ->
                    FilterChip(state.status == value, { onEvent(RateEvent.SetStatus(value)) }, { Text(stringResource(name)) })
                }
            }
            // Shows the current score as a number, since the slider has no label of its own.
            Text("${stringResource(R.string.text_score)}: ${state.score}")
            // A range of 0 to 10 with 9 steps gives eleven stops, one for each whole score, so a
            // thumb at 7 sends SetScore(7).
            Slider(state.score.toFloat(), { onEvent(RateEvent.SetScore(it.toInt())) }, valueRange = 0f..10f, steps = 9)
            // Text that does not parse as an Int, such as an empty field or "12a", sends no event,
            // so the field keeps showing the last progress. The label says episodes for anime and
            // chapters otherwise.
            OutlinedTextField(state.progress.toString(), { text -> text.toIntOrNull()?.let { onEvent(RateEvent.SetProgress(it)) } },
                label = { Text(stringResource(if (type == LinkedType.ANIME) R.string.text_episodes else R.string.text_rate_chapters)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
        }
    }
)
