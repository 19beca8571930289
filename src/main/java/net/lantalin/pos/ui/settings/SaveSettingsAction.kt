/*
 * A suspend block with a CoroutineScope receiver that reads the settings form's state values when
 * it is invoked and writes them through PosRepository in a fixed order: tax, display mode,
 * business mode, then owner settings.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.sync.SyncHub

/**
 * Menyimpan pengaturan: koma pada rate pajak dianggap titik desimal ("," = "."), rate yang
 * tidak terbaca menjadi 0. Bagian owner (WA) dilewati saat perangkat berjalan sebagai klien.
 */
internal class SaveSettingsAction(
    private val repo: PosRepository,
    private val taxPercent: MutableState<String>,
    private val taxEnabled: MutableState<Boolean>,
    private val taxType: MutableState<String>,
    private val displayMode: MutableState<String>,
    private val resto: MutableState<Boolean>,
    private val ownerWa: MutableState<String>,
    private val autoWa: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // Tax rate example: "11,5" becomes "11.5" and then 11.5, while "abc" or an empty field
        // parses to null and is saved as 0.0.
        repo.saveTax(
            taxEnabled.value,
            taxPercent.value.replace(',', '.').toDoubleOrNull() ?: 0.0,
            taxType.value
        )
        repo.setDisplayMode(displayMode.value)
        // Mode bisnis: retail/resto
        repo.setBusinessMode(if (resto.value) "resto" else "retail")
        // Pengaturan owner (WA) tidak disimpan dari perangkat klien.
        if (SyncHub.isClient()) return
        repo.setOwnerWa(ownerWa.value)
        repo.setAutoWaOnClose(autoWa.value)
    }
}
