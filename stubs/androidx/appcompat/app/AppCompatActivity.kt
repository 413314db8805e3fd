// Stand-in for androidx.appcompat's AppCompatActivity: the app calls only what android.app.Activity has.
package androidx.appcompat.app

import android.app.Activity

/**
 * Empty here; AndroidX's class adds a delegate and requires an AppCompat theme.
 */
open class AppCompatActivity : Activity()
