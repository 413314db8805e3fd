package com.rallevel.woodenfish

import android.app.Activity
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** The start: opens the app as a phone's launcher does and prints what shows. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    /**
     * Prints the launched activity's class name and its merit text.
     */
    @Test
    fun start() {
        val activity = launch().get()
        println("${activity.javaClass.simpleName}: ${activity.findViewById<TextView>(R.id.have_merit).text}")
    }

    companion object {
        /** Starts the manifest's launcher activity up to the resumed state. */
        fun launch(): ActivityController<Activity> {
            val context = RuntimeEnvironment.getApplication()
            // The `!!` fails the test if the manifest declares no launcher activity for this
            // package.
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            // `setup()` drives create, start, postCreate, resume and visible, so the views exist
            // and are attached.
            return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        }
    }
}
