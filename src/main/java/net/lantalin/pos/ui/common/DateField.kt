/*
 * DateField is a read-only text field that opens a Material3 date picker dialog when tapped and
 * reports the chosen day to onChange as a "yyyy-MM-dd" string. The caller owns the value, and only
 * the open flag lives here. Text is turned into picker milliseconds on the way in and back into
 * text on the way out, so both directions go through one UTC formatter.
 */
package net.lantalin.pos.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.theme.PosColor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// \u2500\u2500\u2500 DateField \u2500\u2500 input tanggal yang muncul sebagai clickable field + DatePickerDialog
// \u2500\u2500\u2500 (Material3).
// \u2500\u2500\u2500 Nilai disimpan sebagai String "yyyy-MM-dd". minDate null/blank = "tidak ada batas".

private val dateFmtUtc = SimpleDateFormat("yyyy-MM-dd", Locale("id", "ID")).apply {
    // The picker gives each day as UTC-midnight milliseconds. Parsing and formatting in UTC makes
    // a string map to that same instant and back to the same day, whatever the device time zone.
    timeZone = TimeZone.getTimeZone("UTC")
}

/**
 * Returns null for blank or unparsable text. Callers read null as "no date": no initial selection,
 * or no lower bound.
 */
private fun dateToMillis(value: String): Long? {
    if (value.isBlank()) return null
    return try {
        dateFmtUtc.parse(value)?.time
    } catch (e: Exception) {
        null
    }
}

/**
 * Works with any instant, but the picker always passes UTC midnight, so the day never shifts.
 */
private fun millisToDate(ms: Long): String = dateFmtUtc.format(Date(ms))

@Composable
fun DateField(
    label: String,
    value: String,
    placeholder: String,
    allowClear: Boolean,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    minDate: String? = null,
) {
    // True while the dialog is shown. Every button and dismissal sets it back to false.
    var open by remember { mutableStateOf(false) }

    Box(modifier = modifier) {
        OutlinedTextField(
            value = value,
            onValueChange = { /* readOnly */ },
            modifier = Modifier.fillMaxWidth(),
            enabled = false,
            readOnly = true,
            label = { Text(label) },
            placeholder = { Text(placeholder, fontSize = 12.sp) },
            trailingIcon = DateFieldComposables.pickIcon,
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = PosColor.ink,
                disabledBorderColor = PosColor.border,
                disabledLabelColor = PosColor.muted,
                disabledPlaceholderColor = PosColor.muted,
                disabledTrailingIconColor = PosColor.muted,
            ),
        )
        // Transparent clickable overlay - field disabled tidak terima click,
        // jadi kita tumpuk Box yang nangkep tap.
        Box(
            modifier = Modifier
                .matchParentSize()
                .clip(RoundedCornerShape(12.dp))
                .clickable { open = true }
        )
    }

    if (open) {
        // A minDate that is null, blank or unparsable gives null here, which leaves every day
        // selectable.
        val minMillis = minDate?.let { dateToMillis(it) }
        // Keyed on minMillis so the bound is rebuilt whenever minDate changes. Because the check
        // uses >=, the minDate day itself can be picked and only earlier days are blocked.
        val selectableDates = remember(minMillis) {
            object : SelectableDates {
                override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                    minMillis == null || utcTimeMillis >= minMillis
            }
        }
        // This sits inside if (open), so the state leaves composition when the dialog closes. Each
        // opening therefore starts from the current value again rather than from the last
        // selection.
        val state = rememberDatePickerState(
            initialSelectedDateMillis = dateToMillis(value.trim()),
            selectableDates = selectableDates,
        )
        // Tapping outside or pressing back only closes the dialog, and value stays unchanged.
        DatePickerDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { onChange(millisToDate(it)) }
                    open = false
                }) { DateFieldComposables.selectLabel(this) }
            },
            dismissButton = {
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                    // Clearing sends an empty string. dateToMillis reads that as no date, so the
                    // next opening shows no selection.
                    if (allowClear) {
                        TextButton(onClick = {
                            onChange("")
                            open = false
                        }) { DateFieldComposables.clearLabel(this) }
                    }
                    // Cancel closes the dialog without calling onChange. Confirm with no day
                    // selected behaves the same way.
                    TextButton(onClick = { open = false }) { DateFieldComposables.cancelLabel(this) }
                }
            },
        ) {
            DatePicker(state = state)
        }
    }
}
