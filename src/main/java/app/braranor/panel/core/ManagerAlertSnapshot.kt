/*
 * Counts of pending manager alerts by category, each defaulting to zero.
 */
package app.braranor.panel.core

data class ManagerAlertSnapshot(
    val delayedOrders: Int = 0,
    val newApplications: Int = 0,
    val pendingDocuments: Int = 0,
    val pendingCash: Int = 0,
)
