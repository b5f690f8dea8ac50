package ph.melvilin.hris.employee.ui.more

import ph.melvilin.hris.employee.data.api.ApprovalItemDto

// One approval entry, tagged with its kind.
private data class ApprovalRow(val kind: String, val item: ApprovalItemDto)
