/*
 * Only inflates activity_main and sets its root as the content view. The binding is not kept, so
 * nothing here reaches the layout's views afterwards.
 */
package com.taldezo.ai.ui.text

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.taldezo.ai.databinding.ActivityMainBinding

/**
 * TextTranslateFragment 的宿主：activity_main 的 fragment_container 承载该 Fragment。
 */
class TextTranslateActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityMainBinding.inflate(layoutInflater).root)
    }
}
