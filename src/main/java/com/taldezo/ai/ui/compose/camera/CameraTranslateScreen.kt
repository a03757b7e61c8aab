/*
 * Runs a camera-and-translate screen. It has three central views: a live CameraX preview with
 * capture and gallery-import buttons, a scan-line overlay on the source image while translation
 * runs, and a result view that switches between the translated and original bitmaps on tap.
 * CameraTranslateScreen holds all state in remembered Compose state. It passes setter lambdas to
 * the helpers runImageTranslation, processPickedImage, capturePhotoAndTranslate and
 * imageLoadedCallback, so those helpers change the UI only through these callbacks. The central
 * view is chosen on every recomposition from the loading, scan and bitmap state. Languages are
 * kept as display names and turned into codes only when a translation starts. The remaining
 * private composables are stateless bars and icons drawn from drawable resources.
 */
package com.taldezo.ai.ui.compose.camera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.concurrent.futures.await
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.taldezo.ai.R
import com.taldezo.ai.ui.compose.common.LanguagePickerDialog
import com.taldezo.ai.ui.compose.common.viewmodel.ImageLanguageViewModel
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Entry composable of the screen. onBack is called only when the top-bar back button is pressed
 * while no result is shown; in the result view that button resets to the image instead.
 */
@Composable
fun CameraTranslateScreen(
    onBack: () -> Unit = {}
) {
    val context = LocalContext.current
    // The camera use cases are bound to this lifecycle owner, so the preview and capture follow
    // the host's lifecycle rather than this composable's.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Scoped to the nearest ViewModelStoreOwner, so the language list outlives recompositions of
    // this screen.
    val languageViewModel: ImageLanguageViewModel = viewModel()

    // Both languages are stored as display names, not codes. This initial source name falls
    // through getLanguageCode's fixed table to "auto".
    var sourceLang by remember { mutableStateOf("自动检测") }
    var targetLang by remember { mutableStateOf("中文") }
    // Together with showScanAnimation and originalBitmap, this decides whether the scan-overlay
    // branch of the central `when` is shown.
    var isLoading by remember { mutableStateOf(false) }
    // Kept as MutableState objects rather than delegated vars because the lambdas and branches
    // below read and write .value directly. Whether each bitmap is null selects the camera, scan
    // or result view.
    val originalBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val translatedBitmap = remember { mutableStateOf<Bitmap?>(null) }
    var showLanguageDialog by remember { mutableStateOf(false) }
    // Tells the shared LanguagePickerDialog which side it is editing and which current value to
    // preselect.
    var isSelectingSource by remember { mutableStateOf(true) }
    var showScanAnimation by remember { mutableStateOf(false) }
    // When true, the result view shows the original bitmap instead of the translated one.
    var isShowingOriginal by remember { mutableStateOf(false) }
    // Set only through the callback handed to runImageTranslation. It controls the central
    // padding, which bottom controls appear, and what back does.
    var isShowingResult by remember { mutableStateOf(false) } // 是否在显示结果页面
    // Keeps the last processed image so that swapping or changing languages can translate it again
    // without a new capture.
    var lastImageFile by remember { mutableStateOf<File?>(null) } // 保存最后一张图片文件

    val coroutineScope = rememberCoroutineScope()
    // The translation running now; a new one, or a retake, cancels it.
    var translationJob by remember { mutableStateOf<Job?>(null) }

    // 订阅语言列表
    LaunchedEffect(Unit) {
        // Loads only when the list is empty, so returning to the screen does not refetch languages
        // the ViewModel already holds. LaunchedEffect(Unit) runs once each time the screen enters
        // composition.
        if (languageViewModel.languages.value.isEmpty()) {
            // Fills the ViewModel's languages flow, which is collected just below.
            languageViewModel.loadLanguages()
        }
    }
    // Collected as state so that getLanguageCode and the picker dialog see the list as soon as it
    // loads.
    val languages by languageViewModel.languages.collectAsState()

    // 语言名称到语言代码的映射
    val getLanguageCode: (String) -> String = { languageName ->
        languages.find { it.name == languageName }?.code 
            ?: when(languageName) {
                "中文" -> "zh"
                "英语" -> "en"
                "日语" -> "ja"
                "韩语" -> "ko"
                "法语" -> "fr"
                "俄语" -> "ru"
                "泰语" -> "th"
                "意大利语" -> "it"
                "印地语" -> "hi"
                "葡萄牙语" -> "pt"
                "西班牙语" -> "es"
                "印尼语" -> "id"
                "波兰语" -> "pl"
                "越南语" -> "vi"
                "自动检测" -> "auto"
                else -> "auto"
            }
    }

    // CameraX
    val cameraProviderFuture = remember { ProcessCameraProvider.getInstance(context) }
    // Null until the camera-setup effect has built the capture use case; takePhoto checks for
    // this.
    val imageCapture = remember { mutableStateOf<ImageCapture?>(null) }
    // Null until setup finishes, and the preview branch renders nothing while it is null.
    val preview = remember { mutableStateOf<Preview?>(null) }

    // 相机权限
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (!isGranted) {
            // Shown on denial only. A grant needs no action, because setup and binding happen in
            // the separate effect above.
            Toast.makeText(context, "需要相机权限才能使用拍照功能", Toast.LENGTH_SHORT).show()
        }
    }

    // 设置相机
    LaunchedEffect(Unit) {
        // Suspends, without blocking the main thread, until the provider future resolves to the
        // process-wide camera provider, before any use case is built.
        val cameraProvider = cameraProviderFuture.await()

        // 创建Preview UseCase
        val previewUseCase = Preview.Builder().build()
        // Published to state before binding, so the PreviewView can attach its surface provider
        // whenever the preview branch composes.
        preview.value = previewUseCase

        // 创建ImageCapture UseCase
        val imageCaptureUseCase = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .build()
        // Stored before binding, so takePhoto sees a non-null value even if binding below throws.
        imageCapture.value = imageCaptureUseCase

        // 选择后置摄像头
        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

        // unbindAll clears whatever was bound to this provider earlier, so the fresh Preview and
        // ImageCapture pair does not collide with earlier use cases when bound to the back camera.
        try {
            // 解绑所有用例
            cameraProvider.unbindAll()

            // 绑定用例到生命周期
            cameraProvider.bindToLifecycle(
                lifecycleOwner,
                cameraSelector,
                previewUseCase,
                imageCaptureUseCase
            )
        } catch (exc: Exception) {
            // A binding failure is only logged; the user gets no message here.
            Log.e("CameraTranslateScreen", "相机初始化失败: ${exc.message}")
        }
    }

    // 请求相机权限
    LaunchedEffect(Unit) {
        // Checked once on entry. Only a missing grant triggers the system request.
        val hasCameraPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

        if (!hasCameraPermission) {
            // The grant result goes to cameraPermissionLauncher, which only shows a toast on
            // denial and does not ask again.
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    // 执行图片翻译
    fun translateImage(imageFile: File, sourceLang: String, targetLang: String) {
        // Launched in the composition-scoped coroutine scope, so any translation still running is
        // cancelled when the screen leaves composition, or when a newer one starts here.
        translationJob?.cancel()
        translationJob = coroutineScope.launch {
            // Receives getLanguageCode. That lookup first matches the name against the loaded
            // list, then uses a fixed table, and turns any unknown name into "auto". For example,
            // "英语" with an empty list gives "en". Each state change here arrives through the
            // setter lambdas.
            runImageTranslation(
                getLanguageCode = getLanguageCode,
                sourceLang = sourceLang,
                targetLang = targetLang,
                imageFile = imageFile,
                context = context,
                isLoading = { isLoading = it },
                showScanAnimation = { showScanAnimation = it },
                translatedBitmap = { translatedBitmap.value = it },
                isShowingOriginal = { isShowingOriginal = it },
                isShowingResult = { isShowingResult = it }
            )
        }
    }

    // 处理相册选择的图片
    fun processImage(imageUri: Uri, sourceLang: String, targetLang: String, onImageLoaded: (Bitmap) -> Unit) {
        // Gallery images take their own coroutine. processPickedImage is given translateImage, so
        // any translation it starts follows the same path as a captured photo.
        coroutineScope.launch {
            processPickedImage(
                context = context,
                onImageLoaded = onImageLoaded,
                translateImage = { file, src, tgt -> translateImage(file, src, tgt) },
                sourceLang = sourceLang,
                targetLang = targetLang,
                imageUri = imageUri,
                lastImageFile = { lastImageFile = it },
                isLoading = { isLoading = it },
                showScanAnimation = { showScanAnimation = it }
            )
        }
    }

    // 相册选择
    val imagePickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // A cancelled picker or a result without a Uri does nothing. sourceLang and targetLang
            // are read when the result arrives, so a language changed before picking is respected.
            result.data?.data?.let { uri ->
                processImage(uri, sourceLang, targetLang, imageLoadedCallback(
                    context, originalBitmap, { showScanAnimation = it }, { isLoading = it }, { lastImageFile = it }
                ))
            }
        }
    }

    // 拍照处理
    val takePhoto: () -> Unit = {
        val capture = imageCapture.value
        if (capture == null) {
            // Reached when the setup effect has not yet stored the capture use case, for example
            // in the first frames after opening.
            Toast.makeText(context, "相机未初始化", Toast.LENGTH_SHORT).show()
        } else {
            // Each tap launches its own coroutine. The language names passed below are the values
            // current at the moment of the tap.
            coroutineScope.launch {
                // originalBitmap and lastImageFile are set only through these lambdas. Once
                // originalBitmap becomes non-null, the central area leaves the camera branch.
                capturePhotoAndTranslate(
                    context = context,
                    imageCapture = capture,
                    translateImage = { file, src, tgt -> translateImage(file, src, tgt) },
                    originalBitmap = { originalBitmap.value = it },
                    showScanAnimation = { showScanAnimation = it },
                    isLoading = { isLoading = it },
                    lastImageFile = { lastImageFile = it },
                    sourceLang = sourceLang,
                    targetLang = targetLang
                )
            }
        }
    }
    // Both language buttons open the same dialog; only the flag decides which side is edited.
    val onSourceLangClick: () -> Unit = { isSelectingSource = true; showLanguageDialog = true }
    val onTargetLangClick: () -> Unit = { isSelectingSource = false; showLanguageDialog = true }
    // Swaps the names even when no image exists yet. If one does, it translates again at once with
    // the swapped pair. Auto-detect can't be a target, so nothing is swapped while it is the source.
    val onSwapLanguages: () -> Unit = swap@{
        if (sourceLang == "自动检测") return@swap
        val temp = sourceLang; sourceLang = targetLang; targetLang = temp
        val file = lastImageFile
        if (file != null) {
            // Set before translateImage launches, so the next frame shows the scan overlay on the
            // original, provided originalBitmap is still set.
            isLoading = true; showScanAnimation = true; isShowingOriginal = false
            translateImage(file, sourceLang, targetLang)
        }
    }
    // In the result view, back clears the translation but keeps originalBitmap. The `when` then
    // falls to its last branch and shows the original image. Only retake clears both bitmaps and
    // returns to the live preview.
    val onBackOrReset: () -> Unit = {
        if (isShowingResult) { isShowingResult = false; translatedBitmap.value = null; isShowingOriginal = false }
        else onBack()
    }

    // The top bar is given zIndex 10 so it draws over the central area. The central box's 80dp top
    // padding matches the bar's 80dp height, and its 150dp bottom padding matches BottomControlBar
    // outside the result view.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // 顶部栏（相机视图和结果页面都显示）
        TopBar(
            sourceLang = sourceLang,
            targetLang = targetLang,
            onSourceLangClick = onSourceLangClick,
            onTargetLangClick = onTargetLangClick,
            onSwapLanguages = onSwapLanguages,
            onBack = onBackOrReset,
            modifier = Modifier.align(Alignment.TopCenter).zIndex(10f)
        )
        
        // 中间显示区域（相机预览或处理后图片）
        Box(modifier = Modifier.fillMaxSize().padding(
            top = 80.dp,
            bottom = if (isShowingResult) 0.dp else 150.dp
        )) {
                // Branch order matters. The scan check comes first, so a re-translation shows the
                // original with the overlay even while an older translated bitmap exists. The
                // preview needs both bitmaps null. During a capture, the scan flag may be set
                // while originalBitmap is still null, so the preview stays visible.
                when {
                    // 1. 扫描动画页面 - 显示原图（等待翻译结果）
                    showScanAnimation && isLoading && originalBitmap.value != null -> {
                        Box(modifier = Modifier.fillMaxSize()) {
                            Image(
                                bitmap = originalBitmap.value!!.asImageBitmap(),
                                contentDescription = "原图",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Fit
                            )
                            // Drawn after the image in the same Box, so the scan line overlays the
                            // picture.
                            ScanAnimationView(modifier = Modifier.fillMaxSize())
                        }
                    }
                    
                    // 2. 相机视图 - 显示实时相机预览
                    translatedBitmap.value == null && originalBitmap.value == null -> {
                        // Renders nothing until setup publishes the Preview use case.
                        preview.value?.let {
                            // The factory runs each time this branch enters composition. After a
                            // retake, a new PreviewView is created and the Preview is attached to
                            // it again.
                            AndroidView(
                                factory = { ctx ->
                                    PreviewView(ctx).apply {
                                        scaleType = PreviewView.ScaleType.FILL_CENTER
                                        // `it` is the Preview use case. Giving it this view's
                                        // surfaceProvider routes camera frames into the view.
                                        it.setSurfaceProvider(surfaceProvider)
                                    }
                                },
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }
                    
                    // 3. 结果页面 - 显示译文或原图
                    else -> {
                        // If translation left translatedBitmap null, the original is shown as a
                        // fallback. displayBitmap is null only when isShowingOriginal is set with
                        // no original.
                        val displayBitmap = if (isShowingOriginal) {
                            originalBitmap.value
                        } else {
                            translatedBitmap.value ?: originalBitmap.value
                        }

                        // Nothing is drawn for a null display bitmap, leaving the black
                        // background.
                        displayBitmap?.let { bitmap ->
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clickable {
                                        // 点击切换原图/译文
                                        if (translatedBitmap.value != null && originalBitmap.value != null) {
                                            // Toggles only when both images exist, so tapping a
                                            // lone original does nothing.
                                            isShowingOriginal = !isShowingOriginal
                                        }
                                    }
                            ) {
                                // Fit keeps the image's aspect ratio, and the black background
                                // fills the leftover space.
                                Image(
                                    bitmap = bitmap.asImageBitmap(),
                                    contentDescription = if (isShowingOriginal) "原图" else "译文",
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }
                    }
                }
            }
            
            // 底部控制栏（只在相机视图时显示）
            if (!isShowingResult && !showScanAnimation) {
                // Hidden during scanning and in the result view. The gallery action sends
                // ACTION_PICK on external image media to imagePickerLauncher.
                BottomControlBar(
                    onTakePhoto = takePhoto,
                    onSelectFromGallery = {
                        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        imagePickerLauncher.launch(intent)
                    },
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
            
            // 底部按钮（只在结果页面显示）
            if (isShowingResult && translatedBitmap.value != null) {
                // Shown only when the result view has a translation. Retake stops a translation
                // still running and clears both bitmaps, the last picture and the result flags, so
                // the `when` goes back to the live preview.
                Column(
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // 重拍按钮（圆形）
                    FloatingActionButton(
                        onClick = {
                            translationJob?.cancel(); isLoading = false; showScanAnimation = false
                            lastImageFile = null
                            isShowingResult = false
                            originalBitmap.value = null
                            translatedBitmap.value = null
                            isShowingOriginal = false
                        },
                        modifier = Modifier.size(72.dp),
                        shape = CircleShape,
                        containerColor = Color.White
                    ) {
                        RetakeIcon()
                    }
                }
                
                // 提示文字
                if (translatedBitmap.value != null && originalBitmap.value != null) {
                    // The 120dp bottom padding puts the hint above the retake button, which ends
                    // at 32 + 72 = 104dp.
                    Surface(
                        modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 120.dp),
                        shape = RoundedCornerShape(20.dp),
                        color = Color.Black.copy(alpha = 0.6f)
                    ) {
                        // Names the image that the next tap will switch to.
                        Text(
                            text = if (isShowingOriginal) "点击查看译文" else "点击屏幕查看原图",
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                            color = Color.White,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }

            if (showLanguageDialog) {
                // The dialog opens on the side chosen by isSelectingSource, edits the side of the
                // tab the choice is made on, and always closes after a choice.
                LanguagePickerDialog(
                    showAutoDetect = isSelectingSource,
                    currentLang = if (isSelectingSource) sourceLang else targetLang,
                    languages = languages,
                    onLangSelected = { lang, toSource ->
                        if (toSource) sourceLang = lang else targetLang = lang
                        if (isShowingResult) {
                            // Assigning the delegated state updates it immediately, so the new
                            // name is already visible in sourceLang/targetLang here. Outside the
                            // result view, the new name applies only to the next capture.
                            val file = lastImageFile
                            if (file != null) {
                                // Same flag setup as the swap, so the scan overlay appears before
                                // the new translation finishes.
                                isLoading = true; showScanAnimation = true; isShowingOriginal = false
                                translateImage(file, sourceLang, targetLang)
                            }
                        }
                        showLanguageDialog = false
                    },
                    onDismiss = { showLanguageDialog = false }
                )
            }
        }
}
/**
 * A stateless 80dp bar. Its height is what the central area's top padding assumes.
 */
@Composable
private fun TopBar(
    sourceLang: String,
    targetLang: String,
    onSourceLangClick: () -> Unit,
    onTargetLangClick: () -> Unit,
    onSwapLanguages: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(80.dp),
        color = Color.Black.copy(alpha = 0.7f)
    ) {
        // SpaceBetween together with the weighted middle row lets the language buttons take the
        // width left after the back button and center themselves there.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 返回按钮
            IconButton(onClick = onBack) {
                BackIcon()
            }

            // 中间语言选择按钮
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 源语言
                TextButton(
                    onClick = onSourceLangClick,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = Color.White
                    )
                ) {
                    // Shows the display name, not the code sent for translation.
                    sourceLangLabel(sourceLang)
                }

                // 交换按钮
                IconButton(
                    onClick = onSwapLanguages,
                    modifier = Modifier.size(32.dp)
                ) {
                    // Only triggers onSwapLanguages; any re-translation is decided by that
                    // callback.
                    SwapLanguagesIcon()
                }

                // 目标语言
                TextButton(
                    onClick = onTargetLangClick,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = Color.White
                    )
                ) {
                    targetLangLabel(targetLang)
                }
            }
        }
    }
}

/**
 * A stateless 150dp bar. Its height is what the central area's bottom padding assumes outside the
 * result view.
 */
@Composable
private fun BottomControlBar(
    onTakePhoto: () -> Unit,
    onSelectFromGallery: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(150.dp),
        color = Color.Black.copy(alpha = 0.8f)
    ) {
        // The trailing 48dp spacer matches the gallery tile's width, so SpaceBetween keeps the
        // capture button in the horizontal center.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // 按钮区域
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 左侧：相册导入按钮
                Column(
                    modifier = Modifier.clickable(onClick = onSelectFromGallery),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // The translucent 48dp tile frames the gallery icon; the whole column, label
                    // included, is the click target.
                    Surface(
                        modifier = Modifier.size(48.dp),
                        shape = RoundedCornerShape(8.dp),
                        color = Color.White.copy(alpha = 0.2f)
                    ) {
                        GalleryIcon()
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "相册导入",
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall
                    )
                }

                // 中间：拍照按钮
                FloatingActionButton(
                    onClick = onTakePhoto,
                    modifier = Modifier.size(72.dp),
                    shape = CircleShape,
                    containerColor = Color.White
                ) {
                    // The capture icon is tinted black so it shows against the white round button.
                    CaptureIcon()
                }

                // 右侧：预留空间（保持布局平衡）
                Spacer(modifier = Modifier.size(48.dp))
            }
        }
    }
}



/**
 * A 60dp bar holding only a back button, laid out from the start edge.
 */
@Composable
private fun ResultTopBar(
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp),
        color = Color.Black.copy(alpha = 0.7f)
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 返回按钮
            IconButton(onClick = onBack) {
                ResultBackIcon()
            }
        }
    }
}

/**
 * Sweeps a line from top to bottom once every 1500 ms at constant speed. With RepeatMode.Restart
 * it jumps back to the top instead of reversing.
 */
@Composable
private fun ScanAnimationView(modifier: Modifier = Modifier) {
    val infiniteTransition = rememberInfiniteTransition(label = "scan")
    val scanPosition by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "scan_progress"
    )
    
    // 使用 Box 来获取尺寸并绘制扫描线
    var containerHeight by remember { mutableStateOf(0f) }
    
    Box(
        modifier = modifier.onSizeChanged { size ->
            containerHeight = size.height.toFloat()
        }
    ) {
        // Before the first measurement the height is 0, so the line is not drawn.
        if (containerHeight > 0) {
            // 扫描线
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .graphicsLayer {
                        // Reading the animated value inside graphicsLayer moves only the drawn
                        // layer. Layout is not redone on each frame.
                        translationY = scanPosition * containerHeight
                    }
                    .background(
                        brush = androidx.compose.ui.graphics.Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.White.copy(alpha = 0.9f),
                                Color.White.copy(alpha = 0.9f),
                                Color.Transparent
                            )
                        )
                    )
            )
        }
    }
}

// ========== 图标 Composables ==========

@Composable
private fun BackIcon() {
    // A fixed 24dp slot centers the arrow, whatever the drawable's own size.
    Box(
        modifier = Modifier.size(24.dp),
        contentAlignment = Alignment.Center
    ) {
        IconDrawable(
            drawableResId = R.drawable.ic_arrow_back,
            contentDescription = "返回",
            tint = Color.White
        )
    }
}

@Composable
private fun SwapLanguagesIcon() {
    // The 16dp slot keeps the swap icon inside the 32dp button between the two language labels.
    Box(
        modifier = Modifier.size(16.dp),
        contentAlignment = Alignment.Center
    ) {
        IconDrawable(
            drawableResId = R.drawable.ic_swap,
            contentDescription = "交换语言",
            tint = Color.White
        )
    }
}

@Composable
private fun GalleryIcon() {
    Box(
        modifier = Modifier.size(48.dp),
        contentAlignment = Alignment.Center
    ) {
        // The 28dp icon sits centered in the 48dp tile provided by the caller.
        IconDrawable(
            drawableResId = R.drawable.ic_gallery,
            contentDescription = "相册",
            tint = Color.White,
            modifier = Modifier.size(28.dp)
        )
    }
}

@Composable
private fun CaptureIcon() {
    Box(
        modifier = Modifier.size(48.dp),
        contentAlignment = Alignment.Center
    ) {
        // Tinted black for the white capture button.
        IconDrawable(
            drawableResId = R.drawable.ic_capture,
            contentDescription = "拍照",
            tint = Color.Black,
            modifier = Modifier.size(40.dp)
        )
    }
}

@Composable
private fun RetakeIcon() {
    Box(
        modifier = Modifier.size(36.dp),
        contentAlignment = Alignment.Center
    ) {
        // Tinted black for the white retake button.
        IconDrawable(
            drawableResId = R.drawable.ic_retake,
            contentDescription = "重拍",
            tint = Color.Black,
            modifier = Modifier.size(28.dp)
        )
    }
}

@Composable
private fun ResultBackIcon() {
    Box(
        modifier = Modifier.size(24.dp),
        contentAlignment = Alignment.Center
    ) {
        // Same arrow and tint as BackIcon, for the result bar.
        IconDrawable(
            drawableResId = R.drawable.ic_arrow_back,
            contentDescription = "返回",
            tint = Color.White
        )
    }
}

// 图标辅助函数
@Composable
private fun IconDrawable(
    drawableResId: Int,
    contentDescription: String?,
    tint: Color,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // getDrawable can return null; in that case nothing is drawn.
    val drawable = ContextCompat.getDrawable(context, drawableResId)
    drawable?.let {
        // Drawables without an intrinsic size report a non-positive value, so 24 px is used
        // instead. A -1 width therefore gives a 24 px wide bitmap.
        val bitmap = Bitmap.createBitmap(
            it.intrinsicWidth.takeIf { w -> w > 0 } ?: 24,
            it.intrinsicHeight.takeIf { h -> h > 0 } ?: 24,
            Bitmap.Config.ARGB_8888
        )
        val canvas = android.graphics.Canvas(bitmap)
        // Bounds must match the bitmap, or the drawable would draw at some other size or not at
        // all.
        it.setBounds(0, 0, canvas.width, canvas.height)
        it.draw(canvas)
        
        // ColorFilter.tint uses SrcIn by default, so every opaque pixel takes the tint color and
        // only the icon's shape is kept.
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = contentDescription,
            modifier = modifier,
            colorFilter = androidx.compose.ui.graphics.ColorFilter.tint(tint)
        )
    }
}

/**
 * Both labels share one style, so the two language buttons look identical apart from their text.
 */
@Composable
private fun sourceLangLabel(lang: String) {
    Text(
        text = lang,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
    )
}

@Composable
private fun targetLangLabel(lang: String) {
    Text(
        text = lang,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
    )
}
