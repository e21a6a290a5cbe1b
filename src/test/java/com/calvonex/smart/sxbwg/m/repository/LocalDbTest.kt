/*
 * Writes to and reads from the exhibit-status and search-history databases through their own
 * helpers on App.instance. Each test inserts one value twice, checks that it comes back once, then
 * empties the table.
 */
package com.calvonex.smart.sxbwg.m.repository

import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.base.App
import com.calvonex.smart.sxbwg.m.repository.local.ExhibitStatusDB
import com.calvonex.smart.sxbwg.m.repository.local.SearchHistoryDB
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class LocalDbTest {

    @Test
    fun visitedExhibitsRoundTrip() {
        val db = ExhibitStatusDB(App.instance, ExhibitStatusDB.DB_NAME, null, ExhibitStatusDB.DB_VERSION)
        db.insertExhibitId("12")
        db.insertExhibitId("7")
        db.insertExhibitId("12")
        // 12 was inserted twice yet is listed once.
        assertEquals(listOf(12, 7), db.queryAllExhibitId())
        db.deleteAllExhibitId()
        assertEquals(emptyList<Int>(), db.queryAllExhibitId())
    }

    @Test
    fun searchHistoryKeepsEachKeywordOnceNewestFirst() {
        val db = SearchHistoryDB(App.instance, SearchHistoryDB.DB_NAME, null, 1)
        db.insertHistory("青铜")
        db.insertHistory("陶俑")
        db.insertHistory("青铜")
        // The repeated keyword is listed once.
        assertEquals(listOf("青铜", "陶俑"), db.queryAllHistory())
        db.deleteAllHistory()
        assertEquals(emptyList<String>(), db.queryAllHistory())
    }
}
