package ph.melvilin.hris.employee.ui.saln

import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.SalnLiabilityBody
import ph.melvilin.hris.employee.data.api.userMessage

internal suspend fun addSalnLiability(
    filingId: Int,
    amount: Double,
    onChanged: () -> Unit,
    nature: androidx.compose.runtime.MutableState<String>,
    creditor: androidx.compose.runtime.MutableState<String>,
    balance: androidx.compose.runtime.MutableState<String>,
    error: androidx.compose.runtime.MutableState<String>,
    busy: androidx.compose.runtime.MutableState<Boolean>,
) {
    try {
        // A blank creditor is sent as null; only nature is trimmed before sending.
        ApiClient.api.salnAddLiability(
            filingId,
            SalnLiabilityBody(
                nature = nature.value.trim(),
                creditor = creditor.value.ifBlank { null },
                amount = amount,
            ),
        )
        // Inputs clear only after a successful add, so a failed request keeps them for retry.
        nature.value = ""
        creditor.value = ""
        balance.value = ""
        onChanged()
    } catch (e: Exception) {
        error.value = e.userMessage()
    } finally {
        // Reset on success and failure alike; this function never sets busy to true.
        busy.value = false
    }
}
