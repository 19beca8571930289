/*
 * Copies the whole database file out to a stream, and replaces it from a stream. Export first
 * checkpoints the write-ahead log into the main file so that one file is complete. Import stages
 * the bytes in a cache file and checks the SQLite header. It then closes the shared database
 * instance, removes the -wal and -shm side files and overwrites the database file. The live data
 * is touched only after validation passes.
 */
package net.lantalin.pos.data.backup

import android.content.Context
import net.lantalin.pos.data.db.PosDatabase
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Local backup/restore — copy the whole SQLite database to/from a file the user
 * picks. Fully offline; no network involved.
 */
object Backup {

    /**
     * Gives minute precision in the yyyyMMdd-HHmm pattern, so two exports within the same minute
     * suggest the same file name.
     */
    private val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale("id", "ID"))

    /** Suggested file name for the backup. */
    fun suggestedFileName(): String = "lantalin-backup-${stamp.format(Date())}.db"

    /** Writes a copy of the live database to [out]. Returns bytes written. */
    fun exportTo(context: Context, out: OutputStream): Long {
        // Merge the WAL into the main DB file so a single file holds everything.
        checkpoint(context)
        // The file is read by name from the app's database directory, and the byte count returned
        // by copyTo becomes the result.
        val dbFile = context.getDatabasePath("lantalin-pos.db")
        return FileInputStream(dbFile).use { input -> input.copyTo(out) }
    }

    /**
     * Replaces the live database with the [input] backup file.
     *
     * WARNING: all current data is overwritten. Returns a [Result] so the UI can report
     * success or a friendly error.
     */
    fun importFrom(context: Context, input: InputStream): Result<Unit> {
        // 1. Write the restored bytes to a scratch file and confirm it is a SQLite DB.
        val tmp = File(context.cacheDir, "restore-${System.currentTimeMillis()}.tmp")
        // An early return inside try still runs finally, so the scratch file is deleted on every
        // path, including the invalid-header failure.
        return try {
            tmp.outputStream().use { input.copyTo(it) }
            // Validation runs before anything live is touched, so a bad file leaves the current
            // database as it was.
            if (!looksLikeSqlite(tmp)) {
                return Result.failure(IllegalArgumentException("Berkas bukan backup yang valid"))
            }
            // The shared instance is closed before the overwrite, so no open connection is using
            // the file while it is replaced.
            PosDatabase.closeInstance()
            val dbFile = context.getDatabasePath("lantalin-pos.db")
            // 2. Drop the stale WAL side files so they can't override the restored data.
            File(dbFile.path + "-wal").delete()
            File(dbFile.path + "-shm").delete()
            // 3. Overwrite the live database with the backup.
            tmp.inputStream().use { src -> dbFile.outputStream().use { dst -> src.copyTo(dst) } }
            Result.success(Unit)
        } catch (e: Exception) {
            // Any I/O error, including one partway through the overwrite, comes back as a failure
            // instead of being thrown.
            Result.failure(e)
        } finally {
            tmp.delete()
        }
    }

    /** Folds the WAL into the main DB file. */
    private fun checkpoint(context: Context) {
        try {
            PosDatabase.get(context).query("PRAGMA wal_checkpoint(TRUNCATE)", null)
                .use { it.moveToFirst() }
        } catch (_: Exception) { /* database not open/usable — safe to ignore */ }
    }

    /** A SQLite file always begins with this 16-byte magic header. */
    private fun looksLikeSqlite(file: File): Boolean {
        // A file under 16 bytes cannot hold the header; for example, an empty picked file fails
        // here.
        if (file.length() < 16) return false
        val header = ByteArray(16)
        // A single read may return fewer bytes than asked for, and any short read is treated as
        // invalid.
        file.inputStream().use { if (it.read(header) != 16) return false }
        // Only the first 15 characters are compared, so the sixteenth header byte is never
        // checked.
        return String(header, Charsets.US_ASCII).startsWith("SQLite format 3")
    }
}
