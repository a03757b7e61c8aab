package com.taldezo.ai.start

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.taldezo.ai.MainActivity
import com.taldezo.ai.ui.text.TextTranslateActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import stubs.FakeBackCamera
import stubs.TranslationServiceStub
import java.io.File

/**
 * The start: the host's part and no more. It starts the stand-in service from stubs/, points the
 * app at it through the `taldezo.api.baseUrl` setting, installs the camera stand-in, launches MainActivity under Robolectric,
 * writes what is on screen to target/start-screen.png and prints the texts shown; then does the same for the View screens'
 * launcher entry, TextTranslateActivity, into target/start-text-screen.png.
 * Run alone with `mvn -Pstart test`; it is not part of the test run.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val service = TranslationServiceStub.installForApp()

    init {
        FakeBackCamera.install(ApplicationProvider.getApplicationContext())
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        println("service: $service")
        app.waitForIdle()
        // The activity's window first, then any dialog window above it, centred as it is shown.
        writeScreen(ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews"), "target/start-screen.png")
        val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        app.onAllNodes(texts, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println("text: $it") }

        // The View screens' own launcher entry, found as the launcher finds it.
        val context = ApplicationProvider.getApplicationContext<Context>()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val entry = context.packageManager.queryIntentActivities(launcher, 0)
            .map { it.activityInfo }.single { it.name == TextTranslateActivity::class.java.name }
        ActivityScenario.launch<Activity>(Intent(launcher).setClassName(entry.packageName, entry.name)).onActivity {
            writeScreen(listOf(it.window.decorView), "target/start-text-screen.png")
            printTexts(it.window.decorView)
        }
    }

    private fun writeScreen(roots: List<View>, path: String) {
        val screen = roots.first()
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (root in roots) {
            canvas.save()
            if (root !== screen) canvas.translate((screen.width - root.width) / 2f, (screen.height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
        }
        val png = File(path)
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
    }

    /** Each text a View screen shows: a text view's text, or an empty field's hint. */
    private fun printTexts(view: View) {
        if (view is TextView) view.text.ifEmpty { view.hint }?.takeIf { it.isNotEmpty() }?.let { println("text: $it") }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
