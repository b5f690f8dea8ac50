/*
 * Room table of JSON snapshots keyed by string, each with its sync time.
 */
package ph.melvilin.hris.employee.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cached_snapshots")
data class CachedSnapshotEntity(
    @PrimaryKey
    val key: String,
    val json: String,
    val syncedAtEpochMs: Long,
)
