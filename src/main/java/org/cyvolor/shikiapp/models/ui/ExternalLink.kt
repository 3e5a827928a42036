/*
 * A titled link from a title's list of outside links.
 */
package org.cyvolor.shikiapp.models.ui

data class ExternalLink(val title: String, val url: String)
