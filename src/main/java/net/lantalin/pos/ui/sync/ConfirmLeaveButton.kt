/*
 * Renders a full-width outlined "Cancel" button in a lazy list item that sets the caller-owned
 * confirmLeave flag to false when pressed, so anything reading that shared state recomposes.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ConfirmLeaveButton(confirmLeave: MutableState<Boolean>) {
    // The lambda is remembered so the same onClick instance is reused across recompositions.
    val dismiss = remember { {
            confirmLeave.value = false
        } }
    OutlinedButton(
        onClick = dismiss, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp)
    ) { Text("Cancel") }
}
