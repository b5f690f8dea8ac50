package ph.melvilin.hris.employee.ui.chat

import ph.melvilin.hris.employee.data.api.ChatMessageDto

// Maps a list index to the content type of the message at that index.
@Suppress("UNCHECKED_CAST")
class ChatThreadContentType(
    private val contentType: (ChatMessageDto) -> Any?,
    private val items: List<ChatMessageDto>
) : Function1<Int, Any?> {
    /**
     * Items with equal content types can reuse each other's compositions.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
