package net.lantalin.pos.ui.home

/** Satu langkah panduan onboarding. */
internal data class OnboardStep(
    val label: String, val desc: String, val done: Boolean, val target: MenuTarget,
)
