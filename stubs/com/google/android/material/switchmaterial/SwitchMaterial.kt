// Stand-in for Material's SwitchMaterial: the app calls only what android.widget.Switch has.
package com.google.android.material.switchmaterial

import android.content.Context
import android.util.AttributeSet
import android.widget.Switch

/**
 * Extends Switch here; Material's class extends SwitchCompat.
 */
class SwitchMaterial(context: Context, attrs: AttributeSet?) : Switch(context, attrs)
