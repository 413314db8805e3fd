/*
 * Runs a tap counter: each tap on the wooden fish image adds one to a merit count, shows the new
 * total, replays a short sound and floats a fading "+1" label upward. The count is read from the
 * "merit" preferences file in onCreate and kept in memory. While the screen is paused or
 * destroyed, the "auto_save" flag in the "settings" file, which the Settings screen edits, decides
 * whether that count is stored or reset to 0. The "+1" animation is built once in onCreate and
 * started later through a Handler message posted on each tap.
 */
package com.rallevel.woodenfish

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException

class MainActivity : AppCompatActivity() {
    private var meritPlusOneTextView: TextView? = null
    private lateinit var woodenFish: ImageView
    private var merit: Int = 0
    /**
     * Shared by every tap; its end listener hides the "+1" label again.
     */
    private var set: AnimationSet? = null

    /**
     * Swapped for a new instance on each tap so the sound always restarts from the beginning.
     */
    private var player = MediaPlayer()

    // 创建 Handler
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                meritPlusOneTextView?.startAnimation(set)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        meritPlusOneTextView = findViewById(R.id.merit_plus_one)
        woodenFish = findViewById(R.id.wooden_fish)
        val haveMerit = findViewById<TextView>(R.id.have_merit)

        // Overrides the defaults: a press shrinks the fish to 95% over 100 ms.
        woodenFish.addClickScale(0.95f, 100L)

        val sharedPreferences = getSharedPreferences("merit", MODE_PRIVATE)
        // Falls back to 0 when nothing was stored yet.
        merit = sharedPreferences.getInt("merit", 0)
        haveMerit.text = "已得功德:$merit"

        findViewById<ImageView>(R.id.settings_button).setOnClickListener {
            val intent = Intent(this, Settings::class.java)
            startActivity(intent)
        }

        // 设置加一动画
        val x = meritPlusOneTextView!!.left
        val y = meritPlusOneTextView!!.top
        // Start and end differ only by -50 on Y, so the label rises 50 px while it fades; for
        // example, a top of 0 moves it from 0 to -50.
        val translateAnimation = TranslateAnimation(x.toFloat(), x.toFloat(), y.toFloat(), y.toFloat() - 50)
        translateAnimation.duration = 1000 // 动画持续时间
        val alphaAnimation = AlphaAnimation(1f, 0f)
        alphaAnimation.duration = 1000
        alphaAnimation.fillAfter = true // 设置动画结束后保持透明

        // false lets each child keep its own interpolator; both children run for 1000 ms at the
        // same time.
        set = AnimationSet(false)
        set!!.addAnimation(translateAnimation)
        set!!.addAnimation(alphaAnimation)
        set!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // meritPlusOne makes the label visible again before the next run.
                meritPlusOneTextView?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        woodenFish.setOnClickListener {
            merit++
            haveMerit.text = "已得功德:$merit"
            meritPlusOne()
            try {
                // stop can throw when the player was never prepared; the empty catch lets release
                // and re-creation go ahead.
                player.stop()
            } catch (e: IllegalStateException) {
            }
            player.release()
            player = MediaPlayer()
            try {
                // The descriptor is closed right after setDataSource, and prepare blocks until the
                // sound is ready. An IOException is only logged, and the count has already gone
                // up.
                val afd = resources.openRawResourceFd(R.raw.sound)
                player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
                player.prepare()
                player.start()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun meritPlusOne() {
        // The view is shown now, but the animation starts only when the main looper handles the
        // message, after this click handler returns.
        meritPlusOneTextView?.visibility = View.VISIBLE
        val message = Message()
        message.what = 1
        mHandler.sendMessage(message)
    }

    override fun onPause() {
        super.onPause()
        // With auto_save on the merit is stored here too: the process may be killed without onDestroy.
        if (getSharedPreferences("settings", MODE_PRIVATE).getBoolean("auto_save", false)) {
            getSharedPreferences("merit", MODE_PRIVATE).edit().putInt("merit", merit).apply()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
        val settings = getSharedPreferences("settings", MODE_PRIVATE)
        // When the flag is off, the stored count is reset, so the next launch starts from 0.
        if (settings.getBoolean("auto_save", false)) {
            val sharedPreferences = getSharedPreferences("merit", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putInt("merit", merit)
            editor.apply()
        } else {
            val sharedPreferences = getSharedPreferences("merit", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putInt("merit", 0)
            editor.apply()
        }
    }

    /**
     * 给 View 绑定“按下缩放、抬起还原”的触感特效
     * @param scale 缩放倍率
     * @param duration 动画时长 ms
     */
    fun View.addClickScale(
        scale: Float = 0.9f,
        duration: Long = 150L
    ) {
        // Returning onTouchEvent's result keeps normal click handling, so the listener set on the
        // fish still fires; other actions such as ACTION_MOVE leave the scale as it is.
        setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.animate()
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(duration)
                        .start()
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    v.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(duration)
                        .start()
                }
            }
            // 继续把事件分发给 performClick() 等
            v.onTouchEvent(event)
        }
    }
}
