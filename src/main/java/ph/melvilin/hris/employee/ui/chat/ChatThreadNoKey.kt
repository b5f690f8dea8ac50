package ph.melvilin.hris.employee.ui.chat

// Key function that gives every item a null key.
@Suppress("UNCHECKED_CAST")
object ChatThreadNoKey : Function1<Any?, Nothing?> {
    /**
     * A null key makes the lazy list fall back to index-based keys.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
