package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

private class CategoryButtons(private val category: MutableIntState) {
    @Composable
    fun FlowRowScope.Content() {
        categories.forEach { opt ->
            val selected = selectedCategory(category) == opt.value
            if (selected) {
                // Clicking the selected option does nothing, so the category can't be cleared;
                // only picking another option changes it.
                Button(onClick = {}) {
                    CategoryOptLabel(opt).Content()
                }
            } else {
                OutlinedButton(onClick = { setSelectedCategory(category, opt.value) }) {
                    OutlinedCategoryOptLabel(opt).Content()
                }
            }
        }
    }
}
