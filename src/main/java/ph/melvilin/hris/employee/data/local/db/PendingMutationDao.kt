/*
 * Room access to the pending mutation queue: enqueue, read all, remove, record an error, count,
 * and clear.
 */
package ph.melvilin.hris.employee.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PendingMutationDao {
    @Insert
    suspend fun insert(entity: PendingMutationEntity): Long

    /**
     * Oldest first, so replaying the list keeps the order in which the mutations were created.
     */
    @Query("SELECT * FROM pending_mutations ORDER BY createdAtEpochMs ASC")
    suspend fun all(): List<PendingMutationEntity>

    @Query("DELETE FROM pending_mutations WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("UPDATE pending_mutations SET lastError = :error WHERE id = :id")
    suspend fun setError(id: Long, error: String?)

    @Query("SELECT COUNT(*) FROM pending_mutations")
    suspend fun count(): Int

    @Query("DELETE FROM pending_mutations")
    suspend fun clearAll()
}
