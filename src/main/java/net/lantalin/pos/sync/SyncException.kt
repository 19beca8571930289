package net.lantalin.pos.sync

/** Galat dari lapisan sinkron. */
internal class SyncException(message: String) : Exception(message)
