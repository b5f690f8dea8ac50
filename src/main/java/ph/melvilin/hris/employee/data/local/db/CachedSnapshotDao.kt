/*
 * Room access to cached_snapshots, one row per key: write, read one, delete one, or wipe all.
 */
package ph.melvilin.hris.employee.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CachedSnapshotDao {
    /**
     * REPLACE turns the insert into an upsert, so saving an existing key overwrites its json and
     * sync time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CachedSnapshotEntity)

    @Query("SELECT * FROM cached_snapshots WHERE `key` = :key")
    suspend fun get(key: String): CachedSnapshotEntity?

    @Query("DELETE FROM cached_snapshots WHERE `key` = :key")
    suspend fun delete(key: String)

    @Query("DELETE FROM cached_snapshots")
    suspend fun clearAll()
}
