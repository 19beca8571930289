/*
 * Draws a white rounded card holding two single-line text fields, each bound both ways to one of
 * the String states passed in. The shown text is read from its state, and every edit writes
 * straight back to that state. Because the caller owns both states, the typed values outlive
 * recomposition and can be read by any other code holding the same states.
 */
package net.lantalin.pos.ui.stock

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class PicNoteFields(
    private val picState: MutableState<String>,
    private val noteState: MutableState<String>
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Background comes before padding, so the white fill spans the whole card and the 14 dp
        // only insets the fields.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(14.dp))
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Reading value here makes this composable recompose when the state changes, so the
            // field always shows the stored text.
            OutlinedTextField(
                value = picState.value,
                onValueChange = { picState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("PIC (penanggung jawab)") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )

            OutlinedTextField(
                value = noteState.value,
                onValueChange = { noteState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Catatan") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
        }
    }
}
