package com.rallevel.woodenfish

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationSet
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State

@RunWith(RobolectricTestRunner::class)
class TapTest {
    private val players = mutableListOf<ShadowMediaPlayer>()
    private val activity = run {
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(5000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        Launch.launch(RuntimeEnvironment.getApplication())
    }
    private val fish = activity.findViewById<View>(R.id.wooden_fish)
    private val plusOne = activity.findViewById<View>(R.id.merit_plus_one)
    private fun merit() = activity.findViewById<TextView>(R.id.have_merit).text.toString()

    private fun touch(action: Int) {
        fish.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachTapCountsFloatsPlusOneAndPlaysTheSound() {
        fish.performClick()
        assertEquals("已得功德:1", merit())
        assertEquals(View.VISIBLE, plusOne.visibility)
        // Runs the Handler's message and the first frames only: a plain idle() runs the whole float.
        repeat(10) { if (plusOne.animation?.hasStarted() != true) shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals(View.VISIBLE, plusOne.visibility)
        assertTrue(plusOne.animation is AnimationSet && !plusOne.animation.hasEnded())
        assertEquals(State.STARTED, players.last().state)

        fish.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("已得功德:2", merit())
        assertEquals(View.GONE, plusOne.visibility)
        assertEquals(listOf(State.END, State.STARTED), players.takeLast(2).map { it.state })
    }

    @Test
    fun pressScalesTheFishAndReleaseOrCancelRestoresIt() {
        touch(MotionEvent.ACTION_DOWN)
        assertEquals(0.95f, fish.scaleX, 0f)
        assertEquals(100L, fish.animate().duration)
        touch(MotionEvent.ACTION_UP)
        assertEquals(1f, fish.scaleX, 0f)
        assertEquals("已得功德:1", merit())

        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_CANCEL)
        assertEquals(1f, fish.scaleY, 0f)
        assertEquals("已得功德:1", merit())
    }
}
