/*
 * Groups reusable parts for a date field: a calendar icon and plain-text labels for the select,
 * clear and cancel buttons. Each is stored once as a composable lambda, so callers pass the same
 * instance to an icon slot or a RowScope button-content slot.
 */
package net.lantalin.pos.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object DateFieldComposables {
  val pickIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.CalendarMonth, contentDescription = null)
  }

  val selectLabel: @Composable RowScope.() -> Unit = { Text("Pilih") }

  val clearLabel: @Composable RowScope.() -> Unit = { Text("Kosongkan") }

  val cancelLabel: @Composable RowScope.() -> Unit = { Text("Batal") }
}
