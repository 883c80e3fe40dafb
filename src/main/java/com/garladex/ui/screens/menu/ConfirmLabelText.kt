/*
 * Shows the given confirm label as plain Text, callable only within a row's content scope.
 */
package com.garladex.ui.screens.menu

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ConfirmLabelText(confirmLabel: String) {
    Text(confirmLabel)
}
