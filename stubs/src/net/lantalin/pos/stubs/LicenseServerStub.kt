/*
 * Stand-in for the licence server (not part of the app): a small NanoHTTPD server that speaks the
 * paths LicenseApi calls and always refuses. refresh answers Free, activate and transfer are
 * refused with a reason, release and upload fail, download has nothing, ack is accepted. Tests
 * start it on 127.0.0.1 (free port) and point the license-server setting at url.
 */
package net.lantalin.pos.stubs

import fi.iki.elonen.NanoHTTPD

class LicenseServerStub : NanoHTTPD("127.0.0.1", 0) {

    val url: String get() = "http://127.0.0.1:$listeningPort"

    /** Paths called so far, in order. */
    val calls = mutableListOf<String>()

    override fun serve(session: IHTTPSession): Response {
        val path = session.uri.trim('/')
        synchronized(calls) { calls += path }
        val json = when (path) {
            "refresh" -> """{"plan":"free"}"""
            "activate", "transfer" -> """{"status":"fail","message":"Serial tidak dikenal"}"""
            "release" -> """{"ok":false}"""
            "ack" -> """{"ok":true}"""
            else -> return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", json)
    }

    fun begin() = apply { start() }
}
