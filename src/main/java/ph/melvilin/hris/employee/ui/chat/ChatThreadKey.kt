package ph.melvilin.hris.employee.ui.chat

import ph.melvilin.hris.employee.data.api.ChatMessageDto

// Maps a list index to the key of the message at that index.
@Suppress("UNCHECKED_CAST")
class ChatThreadKey(
    private val key: (ChatMessageDto) -> Any?,
    private val items: List<ChatMessageDto>
) : Function1<Int, Any?> {
    /**
     * Keys must be unique across items; an index outside items throws.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
