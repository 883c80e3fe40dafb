/*
 * Holds the menu's loading flag, error text, dialog visibility and PIN-failure flag.
 */
package com.garladex.ui.screens.menu

data class MenuUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val showCreateDialog: Boolean = false,
    val showJoinDialog: Boolean = false,
    val showPinDialog: Boolean = false,
    val pinError: Boolean = false
)
