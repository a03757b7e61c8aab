/*
 * Tests the View-based screens under Robolectric against the service stub: the
 * TextTranslateActivity host reached through its launcher entry, its camera, image and document
 * banners, the camera's photo capture through a FileProvider uri, and the document preview. Each
 * started activity is read from the shadow of the activity that started it, then built with
 * Robolectric from that same intent. Picker and camera results are fed back with receiveResult.
 * Network replies arrive off the main thread, so waitFor polls a condition while advancing the
 * main looper.
 */
package com.taldezo.ai.views

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.taldezo.ai.R
import com.taldezo.ai.ui.camera.CameraActivity
import com.taldezo.ai.ui.document.DocumentActivity
import com.taldezo.ai.ui.text.TextTranslateActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.TranslationServiceStub

@RunWith(AndroidJUnit4::class)
class ViewScreensTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        TranslationServiceStub.installForApp()
        // FileProvider keeps its roots per authority for the JVM; each test's app has new folders.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /**
     * Polls for up to fifteen seconds. Each pass sleeps briefly for the network thread, then runs
     * the main-looper work due within the next half second of clock time.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
    }

    /**
     * Writes the bytes to a named file in the app's cache folder, which gives a file uri that the
     * pickers can return.
     */
    private fun file(name: String, bytes: ByteArray) = File(app.cacheDir, name).apply { writeBytes(bytes) }

    /**
     * Picture bytes decoded from Base64 text, written out wherever a test needs an image.
     */
    private val png = Base64.decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mM4YWODFTEMLQkAZZlQAS/gME0AAAAASUVORK5CYII=", 0
    )

    /**
     * A finished image translation shows the result picture with a drawable and its label, and
     * hides the scanning text.
     */
    private fun waitForTranslatedPicture(camera: Activity) {
        val result = camera.findViewById<ImageView>(R.id.image_view_result)
        waitFor("translated picture") { result.visibility == View.VISIBLE }
        assertTrue(result.drawable != null)
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.tv_result_label).visibility)
        assertEquals(View.GONE, camera.findViewById<View>(R.id.tv_scanning).visibility)
    }

    /** The host as a person opens it: its entry among the app's launcher intents, resolved by the package manager. */
    private fun launchHost(): Activity {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single fails unless exactly one launcher entry belongs to TextTranslateActivity.
        val entry = app.packageManager.queryIntentActivities(launcher, 0)
            .map { it.activityInfo }.single { it.name == TextTranslateActivity::class.java.name }
        lateinit var host: Activity
        // onActivity runs before launch returns here, so host is set by the time it is read.
        ActivityScenario.launch<Activity>(Intent(launcher).setClassName(entry.packageName, entry.name)).onActivity { host = it }
        return host
    }

    @Test
    fun hostTranslatesTextAndRejectsEmptyInput() {
        val activity = launchHost()
        val result = activity.findViewById<TextView>(R.id.tv_result)
        // The dark theme: the selected language and the button's label are light on the dark screen.
        val target = activity.findViewById<Spinner>(R.id.spinner_target_lang).selectedView as TextView
        // A luminance above 0.5 means a light colour.
        assertTrue(Color.luminance(target.currentTextColor) > 0.5f)
        assertTrue(Color.luminance(activity.findViewById<TextView>(R.id.btn_translate).currentTextColor) > 0.5f)

        activity.findViewById<View>(R.id.btn_translate).performClick()
        // Empty input is refused at once with a toast.
        assertEquals("请输入要翻译的文本", ShadowToast.getTextOfLatestToast())

        activity.findViewById<TextView>(R.id.et_input_text).text = "hello"
        activity.findViewById<View>(R.id.btn_translate).performClick()
        waitFor("translation") { result.text.isNotEmpty() }
        // The stub echoes the text after the target code, and the default target is zh.
        assertEquals("[zh] hello", result.text.toString())

        // The screen goes while a translation is pending: no crash, and no failure toast.
        val thread = Thread.currentThread()
        // Uncaught exceptions on this thread are collected instead of failing the run, and the old
        // handler is put back in finally.
        val handler = thread.uncaughtExceptionHandler
        val crashes = mutableListOf<Throwable>()
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        // This count is the baseline, so any failure toast after the detach would show as a higher
        // count.
        val toasts = ShadowToast.shownToastCount()
        try {
            activity.findViewById<View>(R.id.btn_translate).performClick()
            val fragments = (activity as AppCompatActivity).supportFragmentManager
            // commitNow detaches the fragment that holds the screen before the pending reply can
            // arrive.
            fragments.beginTransaction().detach(fragments.findFragmentById(R.id.fragment_container)!!).commitNow()
            // The sleep lets the call finish off the main thread. Idling then runs its posted
            // callback against the detached fragment.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(listOf<Throwable>(), crashes)
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun bannersStartCameraAndPickedImageIsTranslated() {
        val activity = launchHost()
        val shadow = shadowOf(activity)

        activity.findViewById<View>(R.id.banner_camera).performClick()
        // The camera banner starts CameraActivity directly.
        assertEquals(CameraActivity::class.java.name, shadow.nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.banner_image).performClick()
        // The image banner asks for a file with ACTION_GET_CONTENT, and the file uri is sent back
        // as the result.
        val pick = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val image = Uri.fromFile(file("picked.png", png))
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))

        val started = shadow.nextStartedActivity
        // The host forwards the picked uri to CameraActivity as the image_uri string extra, and
        // that intent is used to build it.
        assertEquals(image.toString(), started.getStringExtra("image_uri"))
        waitForTranslatedPicture(Robolectric.buildActivity(CameraActivity::class.java, started).setup().get())
    }

    @Test
    fun takePhotoGoesThroughFileProviderAndIsTranslated() {
        // Camera permission is granted before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(CameraActivity::class.java).setup().get()

        camera.findViewById<View>(R.id.btn_take_photo).performClick()
        val capture = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output uri comes from the app's .fileprovider authority, under its external_files
        // root.
        assertEquals("${app.packageName}.fileprovider", output.authority)
        // The camera app would write through the uri; Robolectric can't close a provider's fd, so write the file.
        assertEquals("/external_files/${output.lastPathSegment}", output.path)
        // The file goes into the external files folder that this root maps to, before the result
        // arrives.
        File(app.getExternalFilesDir(null), output.lastPathSegment!!).writeBytes(png)
        // The result carries no data, because the photo is already at the output uri.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null)

        waitForTranslatedPicture(camera)
    }

    @Test
    fun documentBannerUploadsAndShowsPreview() {
        val host = launchHost()
        host.findViewById<View>(R.id.banner_document).performClick()
        val started = shadowOf(host).nextStartedActivity
        // DocumentActivity is built from the intent that the document banner started.
        val activity = Robolectric.buildActivity(DocumentActivity::class.java, started).setup().get()

        activity.findViewById<View>(R.id.btn_upload_document).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        val doc = Uri.fromFile(file("report.pdf", "%PDF-1.4\n%%EOF\n".toByteArray()))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(doc))
        // The name shown is the picked file's name.
        assertEquals("report.pdf", activity.findViewById<TextView>(R.id.tv_document_name).text.toString())

        val web = activity.findViewById<WebView>(R.id.web_view)
        // The preview shows in the WebView from a URL containing api/docs/preview/, with the
        // loading panel hidden.
        waitFor("preview") { web.visibility == View.VISIBLE }
        assertTrue(shadowOf(web).lastLoadedUrl.contains("api/docs/preview/"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_loading).visibility)
    }
}
