package net.lantalin.pos.ui.settings

/** Menyimpan pengaturan. */
internal fun settingsSaveAction(save: () -> Unit): () -> Unit = { save() }
