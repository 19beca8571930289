/*
 * Keeps the point-of-sale app's screen state in one StateFlow and moves it between the setup,
 * login and ready phases. Every action copies the current AppState and changes only some fields,
 * so any field not named keeps its value. Repository calls run in viewModelScope coroutines, while
 * the navigation calls update the state at once. Factory builds the ViewModel with a
 * PosRepository.
 */
package net.lantalin.pos.ui.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.lantalin.pos.data.repo.PosRepository

class AppViewModel(private val repo: PosRepository) : ViewModel() {
    private val _state = MutableStateFlow(AppState())
    val state: StateFlow<AppState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // At start the phase depends on whether setup is done, and login users are loaded only
            // when it is.
            val done = repo.isSetupDone()
            _state.value = _state.value.copy(
                phase = if (done) AppPhase.LOGIN else AppPhase.SETUP,
                loginUsers = if (done) repo.usersForLogin() else emptyList(),
                storeName = repo.storeName(),
                businessMode = repo.businessMode(),
            )
        }
    }

    private fun refreshLoginUsers() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loginUsers = repo.usersForLogin())
        }
    }

    fun submitSetup(storeName: String, name: String, username: String, pin: String, mode: String, display: String) {
        // The check runs before any repository call, so a three-digit PIN such as "123" only sets
        // the error and leaves the phase unchanged.
        if (storeName.isBlank() || name.isBlank() || username.isBlank() || pin.length < 4) {
            _state.value = _state.value.copy(error = "Lengkapi semua data, PIN minimal 4 angka")
            return
        }
        viewModelScope.launch {
            repo.completeSetup(storeName, name, username, pin, mode, display)
            val owner = repo.owner()
            _state.value = _state.value.copy(
                phase = AppPhase.READY,
                section = Section.Home,
                user = owner,
                storeName = repo.storeName(),
                businessMode = mode,
                error = null,
            )
        }
    }

    fun submitLogin(userId: String, pin: String) {
        viewModelScope.launch {
            val user = repo.loginUser(userId, pin)
            // A null from loginUser is shown as a wrong PIN, and the phase stays as it was.
            if (user == null) {
                _state.value = _state.value.copy(error = "PIN salah")
                return@launch
            }
            _state.value = _state.value.copy(
                phase = AppPhase.READY,
                section = Section.Home,
                user = user,
                storeName = repo.storeName(),
                businessMode = repo.businessMode(),
                error = null,
            )
        }
    }

    fun clearError() {
        _state.value = _state.value.copy(error = null)
    }

    fun go(section: Section) {
        _state.value = _state.value.copy(section = section)
    }

    fun setTab(tab: HomeTab) {
        _state.value = _state.value.copy(section = Section.Home, tab = tab)
    }

    fun backToHome() {
        _state.value = _state.value.copy(section = Section.Home)
    }

    fun logout() {
        // The cart is cleared in a coroutine, so the state switches to LOGIN before the clear
        // finishes.
        viewModelScope.launch { repo.clearCart() }
        _state.value = _state.value.copy(phase = AppPhase.LOGIN, section = Section.Home, user = null, tab = HomeTab.BERANDA)
        refreshLoginUsers()
    }

    /**
     * Holds the highest sync count already handled. Counts at or below it are ignored, so a second
     * call with 3 after 3 does nothing.
     */
    private var handledSyncReset = 0

    fun reloadAfterSync(count: Int) {
        if (count <= handledSyncReset) return
        handledSyncReset = count
        viewModelScope.launch {
            repo.clearCart()
            // The setup-done setting is written only when the synced data holds login users, so
            // the next start opens LOGIN instead of SETUP.
            if (repo.usersForLogin().isNotEmpty()) repo.putSetting("setup-done", "1")
            _state.value = _state.value.copy(
                phase = AppPhase.LOGIN,
                section = Section.Home,
                user = null,
                tab = HomeTab.BERANDA,
                storeName = repo.storeName(),
                businessMode = repo.businessMode(),
                loginUsers = repo.usersForLogin(),
            )
        }
    }

    class Factory(private val repo: PosRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = AppViewModel(repo) as T
    }
}
