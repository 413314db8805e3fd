/*
 * Shows one switch that mirrors and edits the "auto_save" flag in the "settings" preferences,
 * which defaults to false when unset.
 */
package com.rallevel.woodenfish

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.switchmaterial.SwitchMaterial

class Settings : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The switch's state is set before its listener is attached, so showing the stored value
        // does not write it back.
        findViewById<SwitchMaterial>(R.id.auto_save)
            .isChecked = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("auto_save", false)
        // Each toggle is written at once; MainActivity reads this flag in onPause and onDestroy.
        findViewById<SwitchMaterial>(R.id.auto_save)
            .setOnCheckedChangeListener { _, isChecked ->
                getSharedPreferences("settings", MODE_PRIVATE).edit().putBoolean("auto_save", isChecked).apply()
            }
    }
}
