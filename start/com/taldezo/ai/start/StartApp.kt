package com.taldezo.ai.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.taldezo.ai.MainActivity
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
 * writes what is on screen to target/start-screen.png and prints the texts shown.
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
        val roots = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
        val screen = roots.first()
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (root in roots) {
            canvas.save()
            if (root !== screen) canvas.translate((screen.width - root.width) / 2f, (screen.height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
        }
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
        val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        app.onAllNodes(texts, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println("text: $it") }
    }
}
