package net.lantalin.pos.data.repo

/** Label device yang tersimpan; map kosong kalau gagal dibaca. */
internal fun deviceLabelsKnown(repo: PosRepository): Map<String, String> =
    runCatching { repo.syncStore.deviceLabels() }.getOrElse { emptyMap() }
