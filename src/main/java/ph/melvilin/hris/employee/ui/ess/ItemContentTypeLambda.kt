package ph.melvilin.hris.employee.ui.ess

/**
 * Same adaptation for content type; an out-of-range index throws.
 */
internal fun <T> itemContentTypeLambda(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { index: Int -> contentType(items[index]) }
