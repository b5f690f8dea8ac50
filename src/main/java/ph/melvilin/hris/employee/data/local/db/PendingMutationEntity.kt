/*
 * A queued write: its type label, JSON payload, creation time and last failure message.
 */
package ph.melvilin.hris.employee.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_mutations")
data class PendingMutationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val type: String,
    val payloadJson: String,
    val createdAtEpochMs: Long,
    val lastError: String? = null,
)
