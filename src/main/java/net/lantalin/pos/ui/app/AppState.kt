/*
 * Immutable snapshot of app-wide UI state: phase, section, signed-in user, login candidates, tab,
 * store name, mode and error.
 */
package net.lantalin.pos.ui.app

import net.lantalin.pos.data.db.UserEntity

data class AppState(
    val phase: AppPhase = AppPhase.LOADING,
    val section: Section = Section.Home,
    val user: UserEntity? = null,
    val loginUsers: List<UserEntity> = emptyList(),
    val tab: HomeTab = HomeTab.BERANDA,
    val storeName: String = "",
    val businessMode: String = "retail",
    val error: String? = null,
) {
    /**
     * A null user yields false.
     */
    val isOwner: Boolean get() = user?.role == "owner"
}
