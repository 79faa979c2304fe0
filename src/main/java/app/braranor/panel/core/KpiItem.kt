/*
 * Holds one labelled metric value with an optional highlight flag.
 */
package app.braranor.panel.core

data class KpiItem(
    val label: String,
    val value: String,
    val highlight: Boolean = false,
)
