/*
 * Builds the home screen state for the bound user. userFlow drives openShiftFlowOf, and the open
 * shift's start time sets the window for sales totals and counts. Those are combined with recent
 * orders and product and done counts, then with license state and two settings, into one
 * StateFlow. bind must run first: it also stores the user in boundUser for toggleShift.
 */
package net.lantalin.pos.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.UserEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.license.LicenseController

class HomeViewModel(private val repo: PosRepository) : ViewModel() {
    private var boundUser: UserEntity? = null
    private val userFlow = MutableStateFlow<UserEntity?>(null)

    @OptIn(ExperimentalCoroutinesApi::class)
    private val baseFlow: Flow<HomeState> = userFlow.flatMapLatest { user ->
        val kasirId = user?.id ?: ""
        repo.openShiftFlowOf(kasirId).flatMapLatest { shift ->
            val since = shift?.openedAt ?: (Fmt.today() + " 00:00:00")
            // Cashiers only see their own orders; owners and no user see all
            val ordersFlow = if (user != null && user.role != "owner") repo.recentOrdersByKasirFlow(user.name) else repo.recentOrdersFlow()
            combine(
                repo.totalSinceFlow(since), repo.countSinceFlow(since), ordersFlow,
                repo.productCountFlow(), repo.todayDoneCountFlow()
            ) { total, cnt, recent, prodCount, doneCount ->
                HomeState(shift, total, cnt, recent.take(5),
                    prodCount, doneCount)
            }
        }
    }
    val state: StateFlow<HomeState> = combine(
        baseFlow, LicenseController.state,
        repo.settingFlow("printer-mac"),
        repo.settingFlow("store-address")
    ) { s, lic, mac, addr ->
        s.copy(license = lic, printerSet = !mac.isNullOrBlank(),
            profileSet = !addr.isNullOrBlank())
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), HomeState())
    fun bind(user: UserEntity) { boundUser = user; userFlow.value = user }
    fun toggleShift(
        isOpen: Boolean, openingCash: Long = 0L,
        onClosed: suspend (String) -> Unit = {}
    ) {
        // Does nothing until bind has set boundUser.
        val user = boundUser ?: return
        viewModelScope.launch {
            // isOpen is the current state: false opens a shift with openingCash, and true closes
            // it. onClosed runs only when closeShiftForUser returns a non-null string.
            if (!isOpen) repo.openShift(user, openingCash)
            else repo.closeShiftForUser(user.id)?.let { onClosed(it) }
        }
    }
    class Factory(private val repo: PosRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = HomeViewModel(repo) as T
    }
}
