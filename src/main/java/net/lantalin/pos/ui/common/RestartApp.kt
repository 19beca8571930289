/*
 * Restarts the app process through the launch intent (after a restore replaced the database),
 * shared by the licence migration and the backup restore.
 */
package net.lantalin.pos.ui.common

import android.content.Context
import android.content.Intent

/** Restart proses app lewat launch intent. */
internal fun restartApp(ctx: Context) {
    // CLEAR_TASK together with NEW_TASK starts the launcher activity in a fresh task and discards
    // the current back stack.
    val i = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
        ?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    ctx.startActivity(i)
    // Exiting the process after queuing the launch makes the app start cold, so all in-memory
    // state is rebuilt under the new license.
    Runtime.getRuntime().exit(0)
}
