/*
 * Shows the profile tab by switching on the view model's login response: a login prompt, a
 * spinner, a retry screen, or the user view once logged in. ProfileScreen reads two flows from
 * ProfileViewModel, response and state, and hands every branch the same settings callback, so
 * settings can be opened from any of them. SettingsScreen is composed after whichever branch is
 * shown, and an effect hides the navigation bar while settings, a menu or dialogs are open.
 * LoginScreen opens the browser for authorization only once the app's link domain is verified, and
 * otherwise first sends the user to the app links settings page.
 */
package org.cyvolor.shikiapp.screens

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import io.ktor.http.URLBuilder
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.viewModels.ProfileViewModel
import org.cyvolor.shikiapp.network.response.LoginResponse
import org.cyvolor.shikiapp.utils.AUTH_SCOPES
import org.cyvolor.shikiapp.utils.extensions.NavigationBarVisibility
import org.cyvolor.shikiapp.utils.extensions.appLinksSettings
import org.cyvolor.shikiapp.utils.extensions.isDomainVerified
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun ProfileScreen(
    onNavigate: (Screen) -> Unit,
    visibility: NavigationBarVisibility,
) {
    val viewModel = viewModel<ProfileViewModel>()
    // Both flows are collected only while the lifecycle is at least started, so nothing updates
    // here while the screen is in the background.
    val response by viewModel.response.collectAsStateWithLifecycle()
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on viewModel so the lambda keeps one identity across recompositions and children
    // taking it are not recomposed for a new instance; a new lambda is made only when the view
    // model instance changes.
    val showSettings = remember(viewModel) { { viewModel.onEvent(ContentDetailEvent.User.ShowSettings) } }

    // Any response subtype not listed falls to the empty else branch, which draws nothing but
    // still leaves SettingsScreen and the visibility effect below in place.
    when (val model = response) {
        is LoginResponse.NotLogged -> {
            LoginScreen(showSettings)
        }
        is LoginResponse.Logging -> {
            LoadingScreen(showSettings)
        }
        is LoginResponse.NetworkError -> {
            // Retry passes loadData straight to the button, and settings stay reachable from the
            // error state.
            ErrorScreen(viewModel::loadData, showSettings)
        }
        is LoginResponse.Logged -> {
            val onEvent = remember(viewModel) { viewModel::onEvent }
            // signOut is passed to UserView as its back callback, so leaving the user view there
            // signs the user out.
            val onSignOut = remember(viewModel) { viewModel::signOut }
            UserView(
                user = model.user,
                state = state,
                onEvent = onEvent,
                onNavigate = onNavigate,
                back = onSignOut,
                visibility = visibility,
            )
        }
        else -> {}
    }

    // Composed after the when so it sits over whichever branch is showing; whether it is open
    // comes only from state.showSettings.
    SettingsScreen(state.showSettings, showSettings)
    // Reruns only when one of the three flags changes. The bar is shown only when all are clear:
    // showSettings false, menu null and showDialogs false gives show; any single one set gives
    // hide.
    LaunchedEffect(state.showSettings, state.menu, state.showDialogs) {
        if (!state.showSettings && state.menu == null && !state.showDialogs) visibility.show()
        else visibility.hide()
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LoginScreen(
    openSettings: () -> Unit,
) {
    val context = LocalContext.current
    // Computed once when LoginScreen enters composition and kept in state, so the launcher result
    // below can flip the branch without recreating the screen.
    val verified = remember { mutableStateOf(context.isDomainVerified()) }
    // Runs when the user returns from the app links settings page; the result code is ignored and
    // verification is simply checked again.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        verified.value = context.isDomainVerified()
    }
    // Built on every recomposition. Parameters go in through encodedParameters, so values are
    // appended without further escaping; that is why scopes are joined with a literal plus.
    val url = URLBuilder("https://shikimori.one/oauth/authorize").apply {
        encodedParameters.append("client_id", "YOUR_CLIENT_ID")
        encodedParameters.append("redirect_uri", "app://login")
        encodedParameters.append("response_type", "code")
        encodedParameters.append("scope", AUTH_SCOPES.joinToString("+") { it.value })
    }.run { Uri.parse(buildString()) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.text_login)) },
                actions = {
                    IconButton(
                        onClick = openSettings,
                        content = { Icon(Icons.Outlined.Settings, null) },
                    )
                }
            )
        },
    ) { paddingValues ->
        if (verified.value) {
            Box(
                Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = paddingValues.calculateTopPadding()),
                contentAlignment = Alignment.Center
            ) {
                Column(Modifier.width(240.dp)) {
                    val action = remember(context, url) {
                        {
                            val intent = Intent(Intent.ACTION_VIEW, url).apply {
                                // NEW_TASK lets startActivity work even when the context is not an
                                // Activity.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                            context.startActivity(intent)
                        }
                    }
                    Button(
                        onClick = action,
                        modifier = Modifier.fillMaxWidth(),
                        content = { Text(stringResource(R.string.login)) },
                    )
                    Text(
                        text = stringResource(R.string.text_forward_to_browser),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        } else {
            // Shown until the domain is verified; the login button is unreachable from this
            // branch.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.text_pay_attention),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    text = stringResource(R.string.text_add_app_links),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // Opens the app links settings through the launcher rather than startActivity, so
                // the result callback above rechecks verification on return.
                val action = remember(launcher, context) { { launcher.launch(context.appLinksSettings()) } }
                FilledTonalButton(
                    onClick = action,
                    content = { Text(stringResource(R.string.text_allow)) },
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LoadingScreen(
    openSettings: () -> Unit,
) {
    // Same top bar layout as the other states, so the settings action is available while loading.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.loading)) },
                actions = {
                    IconButton(
                        onClick = openSettings,
                        content = { Icon(Icons.Outlined.Settings, null) },
                    )
                },
            )
        },
        content = { padding ->
            Box(
                modifier = Modifier.fillMaxSize().padding(padding),
                propagateMinConstraints = true,
                content = { CircularProgressIndicator() },
            )
        }
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ErrorScreen(
    onRetry: () -> Unit,
    openSettings: () -> Unit,
) {
    // Shows no detail about the failure; the only action besides settings is the retry button.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.text_error)) },
                actions = {
                    IconButton(
                        onClick = openSettings,
                        content = { Icon(Icons.Outlined.Settings, null) },
                    )
                }
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentAlignment = Alignment.Center,
            content = {
                FilledTonalButton(
                    onClick = onRetry,
                    content = {
                        Text(text = stringResource(R.string.text_retry))
                    },
                )
            },
        )
    }
}
