/*
 * Drives the app from its launcher intent under Robolectric and checks the merit label, the tap
 * float and sound, the press scaling, the settings link and the auto-save switch. Each test starts
 * MainActivity through Launch.launch, and media players created along the way are gathered by a
 * static create listener so their states can be asserted. The main looper's shadow is stepped or
 * idled to run posted work and animations before each check. Stored preferences carry over between
 * launches within one test, which the merit and auto-save tests depend on.
 */
package com.rallevel.woodenfish

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationSet
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State

/** The app started from its launcher intent as a user starts it. */
@RunWith(RobolectricTestRunner::class)
class WoodenFishTest {
    private val players = mutableListOf<ShadowMediaPlayer>()
    private val looper = shadowOf(Looper.getMainLooper())

    init {
        // Every media source reports a 5000 ms duration and no preparation delay, so the app's
        // players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(5000, 0) }
        // Players are appended in creation order, so players.last() is the one created most
        // recently.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    /**
     * Fails at once if the launcher intent resolves to any activity other than MainActivity.
     */
    private fun launch() = Launch.launch().also { assertEquals(MainActivity::class.java, it.get().javaClass) }

    private fun Activity.merit() = findViewById<TextView>(R.id.have_merit).text.toString()

    /**
     * Each call builds a new Settings activity, so the switch shows whatever value was stored when
     * that activity was created.
     */
    private fun autoSave() = Robolectric.buildActivity(Settings::class.java).setup().get().findViewById<Switch>(R.id.auto_save)

    @Test
    fun launchShowsTheStoredMerit() {
        val main = launch().get()
        assertEquals("已得功德:0", main.merit())
        // commit writes synchronously, so the next launch reads 7.
        main.getSharedPreferences("merit", 0).edit().putInt("merit", 7).commit()
        assertEquals("已得功德:7", launch().get().merit())
    }

    @Test
    fun eachTapCountsFloatsPlusOneAndPlaysTheSound() {
        val main = launch().get()
        val fish = main.findViewById<View>(R.id.wooden_fish)
        val plusOne = main.findViewById<View>(R.id.merit_plus_one)
        fish.performClick()
        // Runs the Handler's message and the first frames only: a plain idle() runs the whole float.
        repeat(10) { if (plusOne.animation?.hasStarted() != true) looper.runOneTask() }
        assertEquals(View.VISIBLE, plusOne.visibility)
        assertTrue(plusOne.animation is AnimationSet && !plusOne.animation.hasEnded())
        assertEquals(State.STARTED, players.last().state)
        fish.performClick()
        looper.idle()
        assertEquals("已得功德:2", main.merit())
        assertEquals(View.GONE, plusOne.visibility)
        // The two most recently created players are expected in END and STARTED, one for each tap.
        assertEquals(listOf(State.END, State.STARTED), players.takeLast(2).map { it.state })
    }

    @Test
    fun pressScalesTheFishAndReleaseOrCancelRestoresIt() {
        val main = launch().get()
        val fish = main.findViewById<View>(R.id.wooden_fish)
        // Sends an event at (1,1), idles so the scale animation finishes, then compares scaleX
        // exactly, with a delta of 0.
        fun touch(action: Int, scale: Float) {
            fish.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
            looper.idle()
            assertEquals(scale, fish.scaleX, 0f)
        }
        touch(MotionEvent.ACTION_DOWN, 0.95f)
        assertEquals(100L, fish.animate().duration)
        touch(MotionEvent.ACTION_UP, 1f)
        touch(MotionEvent.ACTION_DOWN, 0.95f)
        touch(MotionEvent.ACTION_CANCEL, 1f)
        // Down then up counts as one click, while down then cancel counts none, so the total is 1.
        assertEquals("已得功德:1", main.merit())
    }

    @Test
    fun settingsButtonOpensSettings() {
        val main = launch().get()
        main.findViewById<View>(R.id.settings_button).performClick()
        assertEquals(Settings::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun autoSaveSwitchShowsTheStoredValueAndStoresEachToggle() {
        assertFalse(autoSave().isChecked)
        autoSave().performClick()
        val reopened = autoSave()
        assertTrue(reopened.isChecked)
        reopened.performClick()
        assertFalse(autoSave().isChecked)
    }

    @Test
    fun restartResetsTheMeritUnlessAutoSaveIsOn() {
        // By default the activity is destroyed, which is the normal exit path.
        fun tapThenRestart(leave: ActivityController<Activity>.() -> Unit = { destroy() }): String {
            val main = launch()
            main.get().findViewById<View>(R.id.wooden_fish).performClick()
            main.leave()
            return launch().get().merit()
        }
        assertEquals("已得功德:0", tapThenRestart())
        autoSave().performClick()
        // With auto-save on, the earlier unsaved tap is lost and only this one tap is kept, so the
        // label shows 1.
        assertEquals("已得功德:1", tapThenRestart())
        // Killed in the background, so onDestroy never runs: the merit was stored when it paused.
        assertEquals("已得功德:2", tapThenRestart { pause().stop() })
    }
}
