/*
 * A no-op function object for any place that needs a () -> Unit.
 */
package net.lantalin.pos.ui.sync

internal object EmptyAction : () -> Unit { override fun invoke() {} }
