/*
 * Holds the app-wide repository, built lazily from the shared database on first access, and
 * exposes the running Application through a static accessor set in onCreate.
 */
package net.lantalin.pos

import android.app.Application
import net.lantalin.pos.data.db.PosDatabase
import net.lantalin.pos.data.repo.PosRepository

/**
 * Application class: owns the singletons (database + repository) so every screen
 * and ViewModel shares one instance of each.
 */
class PosApp : Application() {

    /** Shared repository — created on first use. */
    val repository: PosRepository by lazy { PosRepository(PosDatabase.get(this)) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        /**
         * Calling getInstance before onCreate has run throws, because this lateinit field is still
         * unset.
         */
        private lateinit var instance: PosApp
        fun getInstance(): PosApp = instance
    }
}
