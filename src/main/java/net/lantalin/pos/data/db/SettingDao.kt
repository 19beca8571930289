/*
 * Key-value settings stored one row per key, plus a single device record. get returns null for a
 * missing key, put with REPLACE overwrites an existing key's value, and device reads whichever row
 * comes first.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SettingDao {
    @Query("SELECT value FROM settings WHERE key = :key") suspend fun get(key: String): String?
    @Query("SELECT value FROM settings WHERE key = :key") fun valueFlow(key: String): Flow<String?>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun put(row: SettingEntity)
    @Query("SELECT * FROM devices LIMIT 1") suspend fun device(): DeviceEntity?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun putDevice(row: DeviceEntity)
}
