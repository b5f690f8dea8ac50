package ph.melvilin.hris.employee.ui.ess

/** Default content type for lazy list items: every item has none. */
object NoContentTypeLambda : Function1<Any?, Any?> {
    /**
     * Returning null for every item puts all items under one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
