package com.rallevel.woodenfish

import android.content.Context
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun shownMerit() = Launch.launch(context).also { assertEquals(MainActivity::class.java, it.javaClass) }
        .findViewById<TextView>(R.id.have_merit).text.toString()

    @Test
    fun firstRunShowsZeroAndStoredMeritShowsIt() {
        assertEquals("已得功德:0", shownMerit())
        context.getSharedPreferences("merit", Context.MODE_PRIVATE).edit().putInt("merit", 7).commit()
        assertEquals("已得功德:7", shownMerit())
    }
}
