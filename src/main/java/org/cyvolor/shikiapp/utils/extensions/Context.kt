package org.cyvolor.shikiapp.utils.extensions

import android.content.Context
import android.content.Intent
import android.content.pm.verify.domain.DomainVerificationManager
import android.content.pm.verify.domain.DomainVerificationUserState
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.ui.text.AnnotatedString
import java.util.Locale

/** Whether the system lets the app open its links: every domain it declares is verified or chosen by the user. */
fun Context.isDomainVerified(): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
    val state = getSystemService(DomainVerificationManager::class.java)?.getDomainVerificationUserState(packageName) ?: return true
    return state.hostToStateMap.values.all { it != DomainVerificationUserState.DOMAIN_STATE_NONE }
}

/** The system screen where the user lets the app open its links. */
fun Context.appLinksSettings() = Intent(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS, Uri.parse("package:$packageName"))

/** The languages the app's resources come in. */
val Context.languageList: List<String> get() = assets.locales.filter { it.isNotEmpty() }.distinct()

val Locale.displayRegionName: String get() = getDisplayName(this).replaceFirstChar { it.titlecase(this) }

/** This string resource's text or, with a [format] resource, this number put into it. */
fun Int.valueToText(context: Context, format: Int? = null) =
    AnnotatedString(if (format == null) context.getString(this) else context.getString(format, this))
