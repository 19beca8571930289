/*
 * Exposes the user list and runs add, update and delete through PosRepository in viewModelScope.
 * Each repository call returns a Result: success sets a confirmation text and calls onDone, and
 * failure puts the exception message into message. The screen must call consumeMessage after
 * showing a message, because StateFlow does not re-emit an equal value.
 */
package net.lantalin.pos.ui.users

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.UserEntity
import net.lantalin.pos.data.repo.PosRepository

class UsersViewModel(private val repo: PosRepository) : ViewModel() {
    /**
     * Keeps the upstream collected for 5 seconds after the last subscriber leaves, so a brief
     * resubscription does not restart it. It starts as an empty list.
     */
    val users: StateFlow<List<UserEntity>> = repo.usersFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    fun add(name: String, username: String, pin: String, role: String, code: String, onDone: () -> Unit) {
        viewModelScope.launch {
            repo.addUser(name, username, pin, role, code).onSuccess {
                _message.value = "Pengguna $name ditambahkan"
                onDone()
            }.onFailure { _message.value = it.message }
        }
    }

    fun update(user: UserEntity, name: String, role: String, newPin: String?, code: String, onDone: () -> Unit) {
        viewModelScope.launch {
            repo.updateUser(user, name, role, newPin, code).onSuccess {
                _message.value = "Perubahan disimpan"
                onDone()
            }.onFailure { _message.value = it.message }
        }
    }

    fun delete(user: UserEntity) {
        viewModelScope.launch {
            // Success sets no message; only failures surface here.
            repo.deleteUser(user).onFailure { _message.value = it.message }
        }
    }

    fun consumeMessage() { _message.value = null }

    /**
     * Always builds a UsersViewModel whatever modelClass is requested.
     */
    class Factory(private val repo: PosRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = UsersViewModel(repo) as T
    }
}
