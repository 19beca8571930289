/*
 * Adds one row per category name to a lazy list: a tag icon, the name in semibold, and a delete
 * button that passes that name to onRemove. The object is itself a function on LazyListScope, so
 * it can be passed wherever a list's content block is expected. What removal actually does is left
 * to onRemove.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class CategoryListContent(
    private val categories: List<String>,
    private val onRemove: (String) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        // Each name is its own item key, so names must be unique because Compose rejects duplicate
        // keys. Keys let rows keep their identity and animateItem placement when another row is
        // removed.
        listScope.items(
            items = categories,
            key = { it },
            itemContent = { cat ->
                Row(Modifier.fillMaxWidth().animateItem().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Tag, null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(8.dp))
                    // weight(1f) gives the name all the width left after the icon, spacer and
                    // button, so a long name shrinks instead of pushing the delete button out.
                    Text(cat, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                    IconButton(onClick = { onRemove(cat) }) { Icon(Icons.Filled.Delete, null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error) }
                }
            }
        )
    }
}
