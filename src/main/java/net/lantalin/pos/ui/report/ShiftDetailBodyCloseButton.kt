/*
 * Renders a full-width close-shift button (called as ShiftDetailBodyCloseButton(flag)()). A tap does not close anything
 * itself; it only sets a shared confirmation flag that other code observes.
 */
package net.lantalin.pos.ui.report

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.lantalin.pos.ui.theme.PosColor

/**
 * The only state held is confirmClose, shared with whatever reacts to the close request.
 */
internal class ShiftDetailBodyCloseButton(
    private val confirmClose: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The flag is only ever set to true here, so resetting it after the request is handled is
        // left to its other users.
        Button(
            onClick = { confirmClose.value = true },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PosColor.red),
        ) { Text("Tutup Shift", fontWeight = FontWeight.SemiBold) }
    }
}
