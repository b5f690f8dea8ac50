package ph.melvilin.hris.employee.ui.ess

/**
 * Adapts a per-item key to index form; the index must be within items.
 */
internal fun <T> itemKeyLambda(key: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { index: Int -> key(items[index]) }

/** Maps a lazy list index to the key of the item at that index. */
class ItemKeyLambda(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    /**
     * The index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
