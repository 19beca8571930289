package net.lantalin.pos.ui.pos.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope

internal object DashedLineDraw : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // Dashes alternate 8 on and 8 off, so a width of 160 holds 10 dash-gap pairs.
        drawScope.drawLine(
            color = Color(0xFFBFC7D1),
            start = Offset(0f, 0f),
            end = Offset(drawScope.size.width, 0f),
            strokeWidth = 2f,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 8f), 0f)
        )
    }
}
