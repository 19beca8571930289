package net.lantalin.pos.testing

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.db.PosDatabase
import net.lantalin.pos.data.repo.PosRepository
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** A repository on a fresh in-memory database with the base seed (customer groups, units). */
fun seededRepo(): PosRepository {
    val app = ApplicationProvider.getApplicationContext<Application>()
    return PosRepository(Room.inMemoryDatabaseBuilder(app, PosDatabase::class.java).build())
        .also { runBlocking { it.seedIfEmpty("toko") } }
}

/** Shows screens as the app would, each in a plain ComponentActivity, and closes them when the test ends. */
class Screens : ExternalResource() {
    private val shown = mutableListOf<ActivityScenario<ComponentActivity>>()

    fun show(content: @Composable () -> Unit): ActivityScenario<ComponentActivity> {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        return ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent(content = content) }.also { shown += it }
    }

    override fun after() = shown.forEach { it.close() }
}

/** Waits (up to 30 s) until a node shows [text], giving the database's threads real time between looks. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * Waits (up to 30 s) until [done] holds, e.g. until a save reached the database (a snackbar that
 * says so may come and go between looks); the main thread's queue runs before each look.
 */
fun ComposeTestRule.waitFor(done: () -> Boolean) = waitUntil(30_000) { waitForIdle(); done().also { if (!it) Thread.sleep(20) } }
