/*
 * Holds one shared instance of each composable slot lambda used by the purchase screens, so the
 * same lambda object can be reused wherever a screen needs it. Each field wraps a block with
 * composableLambdaInstance under its own integer key, with tracking turned off. It then casts the
 * result to the plain function type that the slot expects. Fields are initialized in declaration
 * order when the object is first accessed, so the two private button bodies exist before lambda_8
 * and lambda_9 wrap them.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.theme.PosColor

/**
 * The unchecked casts are needed because composableLambdaInstance returns a ComposableLambda. That
 * value is then viewed as a plain function taking the receiver (if any), the Composer and an Int
 * of change flags.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$PurchaseScreensKt` {
    // Content of the "print" button; declared before use so it is initialized first.
    private val printButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Print,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = PosColor.primary,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Cetak ke Printer",
            color = PosColor.primary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }

    // Content of the "pay" button.
    private val payButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Bayar",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * The Function3 shape means the block runs with a RowScope receiver, like a button or row
     * content slot. lambda_4 and lambda_7 share this shape.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(473962368, false, PurchaseScreensLambda1) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The Function2 shape is a composable with no receiver, taking only the Composer and the
     * change flags.
     */
    internal val lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(2094722592, false, PurchaseScreensLambda2) as Function2<Composer, Int, Unit>

    internal val lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(2070344151, false, PurchaseScreensLambda3) as Function2<Composer, Int, Unit>

    internal val lambda_4: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1382851318, false, PurchaseScreensLambda4) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_5: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1334589689, false, PurchaseScreensLambda5) as Function2<Composer, Int, Unit>

    internal val lambda_6: Function2<Composer, Int, Unit> =
        composableLambdaInstance(11164518, false, PurchaseScreensLambda6) as Function2<Composer, Int, Unit>

    internal val lambda_7: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-2048054435, false, PurchaseScreensLambda7) as Function3<RowScope, Composer, Int, Unit>

    /**
     * If printButtonContent were moved below this line, it would still be null here during object
     * initialization.
     */
    internal val lambda_8: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1967648852, false, printButtonContent) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The same ordering rule applies to payButtonContent, which draws white bold "Bayar" text
     * inside a RowScope slot.
     */
    internal val lambda_9: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(372070070, false, payButtonContent) as Function3<RowScope, Composer, Int, Unit>
}
