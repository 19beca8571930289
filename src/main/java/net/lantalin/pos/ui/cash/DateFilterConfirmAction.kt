/*
 * Confirms a date picker: reports the selected date through onChange, then closes the picker.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState

internal class DateFilterConfirmAction(
    private val state: DatePickerState,
    private val onChange: (String?) -> Unit,
    private val open: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // If no date is selected, onChange is skipped, but the picker still closes.
        state.selectedDateMillis?.let {
            onChange(millisToDateUtc(it))
        }
        open.value = false
    }
}
