/*
 * Wraps LicenseViewModel.restoreMigration as a no-argument callback; the trailing lambda handed to
 * it calls restartApp with the same context.
 */
package net.lantalin.pos.ui.license

import android.content.Context
import net.lantalin.pos.ui.common.restartApp

// onClick handler for the restore dialog's confirm button; restarts the app
// once the migration restore is done.
class RestoreMigrationAction(
    private val vm: LicenseViewModel,
    private val context: Context,
    private val fingerprint: String,
) : () -> Unit {
    override fun invoke() {
        vm.restoreMigration(context, fingerprint) {
            restartApp(context)
        }
    }
}
