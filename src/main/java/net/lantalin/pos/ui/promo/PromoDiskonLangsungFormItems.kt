/*
 * Fills a lazy column for the direct-discount form: three fixed rows for the header fields, team
 * selection and picker toggle, then either one centred hint row or one row per item draft. The
 * class holds the screen's state objects and hands each one to the helper that renders its
 * section, so all sections work on the same shared state. Because items is a snapshot list read
 * during invoke, adding the first draft or removing the last one switches between the hint and the
 * list.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.dp
import net.lantalin.pos.data.db.TeamEntity

internal class PromoDiskonLangsungFormItems(
    private val items: SnapshotStateList<ItemDraftUi>,
    private val name: MutableState<String>,
    private val discountId: String?,
    private val start: MutableState<String>,
    private val end: MutableState<String>,
    private val teams: State<List<TeamEntity>>,
    private val selectedTeams: SnapshotStateList<String>,
    private val showPicker: MutableState<Boolean>,
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
  override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
          PromoBxgyFormItem(name, discountId, start, end)
        }
        lazyColumn.item {
          PromoTeamChips(teams, selectedTeams)
        }
        lazyColumn.item {
          PromoPickerButton(showPicker)
        }

        // An empty draft list yields exactly one hint row, so the column always has at least four
        // rows: 3 fixed plus the hint, or 3 plus n drafts with n ≥ 1.
        if (items.isEmpty()) {
          lazyColumn.item {
            androidx.compose.foundation.layout.Box(
              modifier =
                androidx.compose.ui.Modifier
                  .fillMaxWidth()
                  .padding(vertical = 20.dp),
              contentAlignment = androidx.compose.ui.Alignment.Center,
            ) {
              androidx.compose.material3.Text(
                "Pilih di atas, atau klik + untuk tambah item.",
                style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
              )
            }
          }
        } else {
          // Row keys come from promoDiskonLangsungFormItemKey, and each row's content is built
          // with the whole items list as well as its own element.
          lazyColumn.items(
            items = items,
            key = net.lantalin.pos.ui.promo.promoDiskonLangsungFormItemKey(),
            itemContent = net.lantalin.pos.ui.promo.promoDiskonLangsungFormItem(items),
          )
        }
      }
}
