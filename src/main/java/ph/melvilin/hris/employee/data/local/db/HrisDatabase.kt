/*
 * Room database holding the pending mutation queue and the cached snapshots. It is opened once per
 * process through get and exposes one DAO per table.
 */
package ph.melvilin.hris.employee.data.local.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [PendingMutationEntity::class, CachedSnapshotEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class HrisDatabase : RoomDatabase() {
    abstract fun mutations(): PendingMutationDao
    abstract fun snapshots(): CachedSnapshotDao

    companion object {
        @Volatile
        private var instance: HrisDatabase? = null

        /**
         * Double-checked locking: the volatile field lets later calls skip the lock, and the
         * second null check stops two threads from each building a database.
         */
        fun get(context: Context): HrisDatabase =
            instance ?: synchronized(this) {
                // With no migrations defined, a schema version change drops and rebuilds the file,
                // losing queued mutations and cached snapshots.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    HrisDatabase::class.java,
                    "hris_offline.db",
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
    }
}
