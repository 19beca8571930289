package net.lantalin.pos.testing

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import net.lantalin.pos.data.db.PosDatabase
import org.junit.After
import org.junit.runner.RunWith

/** The app's database as the app opens it (PosDatabase.get), fresh in each test's sandbox. */
fun openTestDb(): PosDatabase {
    PosDatabase.closeInstance()
    return PosDatabase.get(ApplicationProvider.getApplicationContext())
}

/** Base of tests on the app's database: [db] is opened fresh for each test and closed after it. */
@RunWith(AndroidJUnit4::class)
abstract class DbTest {
    val db: PosDatabase = openTestDb()

    @After fun closeDb() = PosDatabase.closeInstance()
}
