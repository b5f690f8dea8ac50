package ph.melvilin.hris.employee.ui.chat

import ph.melvilin.hris.employee.data.api.ChatParticipantDto

// Maps a list index to the content type of the participant at that index.
@Suppress("UNCHECKED_CAST")
class ChatInboxContentType(
    private val contentType: (ChatParticipantDto) -> Any?,
    private val items: List<ChatParticipantDto>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws; the list is the one given at construction.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
