/*
 * Draws one grey dashed horizontal line across the full width of a drawing area, centred on its
 * height, as a reusable draw callback.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal object DashDividerDrawLine : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val midY = canvas.size.height / 2f
        // Dashes alternate 6 px drawn and 5 px gap from phase 0, so an 11 px cycle repeats along
        // the width.
        canvas.drawLine(
            color = Color(0xFFADADAD), start = Offset(0f, midY), end = Offset(canvas.size.width, midY),
            strokeWidth = with(canvas) { 1.4.dp.toPx() },
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 5f), 0f)
        )
    }
}
