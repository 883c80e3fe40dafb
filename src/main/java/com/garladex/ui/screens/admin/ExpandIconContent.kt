/*
 * Draws an up arrow labelled "Collapse" when isExpanded is true, and otherwise a down arrow
 * labelled "Expand". The flag is fixed at construction, so each change in expansion needs a new
 * instance.
 */
package com.garladex.ui.screens.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Icon showing expand/collapse arrow.
 *
 * @property isExpanded Whether the card is currently expanded.
 */
internal class ExpandIconContent(
    private val isExpanded: Boolean
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Icon(
            imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
            contentDescription = if (isExpanded) "Collapse" else "Expand"
        )
    }
}
