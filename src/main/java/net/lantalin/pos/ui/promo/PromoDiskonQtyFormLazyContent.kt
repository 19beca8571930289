/*
 * Builds the lazy-column items of the quantity-discount promo form in a fixed order: name and
 * period fields, then team selection, then the picker toggle, then the target rows or an empty
 * hint, then the tier header and one row per tier. Every piece of state is a Compose snapshot list
 * or mutable state passed in, so the row composables write back into the same objects that this
 * builder reads.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.lazy.LazyListScope

internal class PromoDiskonQtyFormLazyContent(
    private val targets: androidx.compose.runtime.snapshots.SnapshotStateList<TargetUi>,
    private val tiers: androidx.compose.runtime.snapshots.SnapshotStateList<QtyTierUi>,
    private val name: androidx.compose.runtime.MutableState<String>,
    private val discountId: String?,
    private val start: androidx.compose.runtime.MutableState<String>,
    private val end: androidx.compose.runtime.MutableState<String>,
    private val persen: androidx.compose.runtime.MutableState<Boolean>,
    private val isBertingkat: androidx.compose.runtime.MutableState<Boolean>,
    private val perItem: androidx.compose.runtime.MutableState<Boolean>,
    private val teams: androidx.compose.runtime.State<List<net.lantalin.pos.data.db.TeamEntity>>,
    private val selectedTeams: androidx.compose.runtime.snapshots.SnapshotStateList<String>,
    private val showPicker: androidx.compose.runtime.MutableState<Boolean>
) : Function1<androidx.compose.foundation.lazy.LazyListScope, Unit> {
  override fun invoke(lazyColumn: LazyListScope) {
    lazyColumn.item {
      PromoDiskonQtyFormItemContent(
          name = name,
          discountId = discountId,
          start = start,
          end = end,
          persen = persen,
          isBertingkat = isBertingkat,
          perItem = perItem,
      ).invoke(this)
    }
    lazyColumn.item {
      PromoTeamChips(teams = teams, selectedTeams = selectedTeams)
    }
    lazyColumn.item {
      PromoPickerButton(showPicker = showPicker)
    }
    // With no targets chosen yet, a single hint row takes the place of the target list.
    if (targets.isEmpty()) {
      lazyColumn.item {
        PromoDiskonQtyEmptyTargetHint()
      }
    } else {
      // Each target row is keyed by targetKey, so a row keeps its composable state when other
      // targets are added or removed. Two targets that produce the same key would make the lazy
      // list throw.
      lazyColumn.items(count = targets.size, key = { i -> targetKey(targets[i]) })
          { i -> PromoDiskonQtyTargetRow(targets = targets, tgtList = targets, i = i) }
    }
    lazyColumn.item {
      PromoDiskonQtyTierHeader(
          isBertingkat = isBertingkat,
          tiers = tiers,
      )
    }
    // Tier rows get no key, so each row's composable state follows its index rather than its tier;
    // removing a middle tier shifts that state onto the next tier.
    lazyColumn.items(
        tiers.size,
    ) { i -> PromoDiskonQtyTierRow(tierList = tiers, tiers = tiers, persen = persen, isBertingkat = isBertingkat, i = i) }
  }
}
