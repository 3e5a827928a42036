/*
 * Theme choices: follow the system, light or dark, each with a label.
 */
package org.cyvolor.shikiapp.utils.enums

import org.cyvolor.shikiapp.R

enum class Theme(val title: Int) {
    SYSTEM(R.string.text_theme_system), LIGHT(R.string.text_theme_light), DARK(R.string.text_theme_dark)
}
