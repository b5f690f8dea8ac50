package ph.melvilin.hris.employee.ui.ess

/**
 * Adapts a per-item key to index form; the index must be within items.
 */
internal fun <T> itemKeyLambda(key: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { index: Int -> key(items[index]) }
