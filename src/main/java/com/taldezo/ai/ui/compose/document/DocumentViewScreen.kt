/*
 * Shows one translation task as two tabs of rendered PDF pages, original and translated, with a
 * download action for the translated file. Two LaunchedEffects keyed on the task id fetch the
 * previews through loadPreview, which writes each one to a cache file and reports back on the main
 * thread. Each tab's PdfPagesView turns its file into page bitmaps and offers a retry that runs
 * loadPreview again. The download action streams the translated file into app storage through
 * saveDownload.
 */
package com.taldezo.ai.ui.compose.document

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taldezo.ai.api.ApiClient
import com.taldezo.ai.api.models.DocumentTask
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/**
 * 文档查看页面：原文 / 译文两个标签页，各自预览为页面图片，并可下载译文。
 */
@Composable
fun DocumentViewScreen(
    document: DocumentTask,
    onBack: () -> Unit = DocumentViewScreenNoOp
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var selectedTab by remember { mutableStateOf(0) }
    val originalPdfFile = remember { mutableStateOf<File?>(null) }
    val translatedPdfFile = remember { mutableStateOf<File?>(null) }
    // Start true so each tab shows its spinner until its first load reports back.
    val isLoadingOriginal = remember { mutableStateOf(true) }
    val isLoadingTranslated = remember { mutableStateOf(true) }
    var isDownloading by remember { mutableStateOf(false) }
    // Used for both the first load and the retry of the translated preview.
    val stopTranslatedLoading: () -> Unit = { isLoadingTranslated.value = false }

    // 两份预览在打开页面时同时加载
    LaunchedEffect(document.id) {
        // Separate effects let either preview finish or fail on its own.
        loadPreview(context, document.id, "original",
            OnOriginalPdfLoaded(originalPdfFile, isLoadingOriginal), StopOriginalLoading(isLoadingOriginal))
    }
    LaunchedEffect(document.id) {
        loadPreview(context, document.id, "translated",
            OnTranslatedPdfLoaded(translatedPdfFile, isLoadingTranslated), stopTranslatedLoading)
    }

    // isDownloading is set before launching, and the finally block clears it even on cancellation,
    // so the icon always returns to its normal state.
    val download: () -> Unit = {
        isDownloading = true
        scope.launch {
            try {
                val file = saveDownload(context, document)
                // Success and failure notices are both posted on the main thread.
                withContext(Dispatchers.Main) { notifyDownloadSucceeded(context, file) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { notifyDownloadFailed(context, e) }
            } finally {
                isDownloading = false
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF0A0E27))) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = "返回", tint = Color.White)
            }
            Text(
                text = document.filename ?: "文档",
                color = Color.White,
                fontSize = 18.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            // 下载进行中时按钮不做任何事
            IconButton(onClick = if (isDownloading) EmptyPdfCallback else download) {
                if (isDownloading) {
                    CircularProgressIndicator(color = Color(0xFF8A63FF), strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Filled.Download, contentDescription = "下载", tint = Color.White)
                }
            }
        }
        TabRow(selectedTabIndex = selectedTab, containerColor = Color(0xFF1E233C), contentColor = Color.White) {
            // Tab 0 shows the original and tab 1 the translation.
            Tab(selected = selectedTab == 0, onClick = SelectFirstTab { selectedTab = it }, text = { Text("原文") })
            Tab(selected = selectedTab == 1, onClick = SelectSecondTab { selectedTab = it }, text = { Text("译文") })
        }
        // Only the selected tab's PdfPagesView is composed, so switching away drops its rendered
        // pages, and they are rendered again from the file on return.
        if (selectedTab == 0) {
            PdfPagesView("原文", originalPdfFile.value, isLoadingOriginal.value) {
                // The flag goes up before the request, so the view shows the spinner instead of
                // the failure message during the retry.
                isLoadingOriginal.value = true
                scope.launch {
                    loadPreview(context, document.id, "original",
                        OnOriginalPdfReloaded(originalPdfFile, isLoadingOriginal), StopOriginalReloading(isLoadingOriginal))
                }
            }
        } else {
            PdfPagesView("译文", translatedPdfFile.value, isLoadingTranslated.value) {
                isLoadingTranslated.value = true
                scope.launch {
                    loadPreview(context, document.id, "translated",
                        OnTranslatedPdfReloaded(translatedPdfFile, isLoadingTranslated), stopTranslatedLoading)
                }
            }
        }
    }
}

/**
 * 下载预览（type 为 original 或 translated）到缓存文件，成功交给 onLoaded，失败调用 onError；
 * 回调都在主线程上调用。
 */
private suspend fun loadPreview(
    context: Context,
    taskId: String?,
    type: String,
    onLoaded: (File) -> Unit,
    onError: () -> Unit
): Unit = withContext(Dispatchers.IO) {
    // A null task id skips the request entirely and reports through the error path on Main.
    if (taskId == null) return@withContext withContext(Dispatchers.Main) { notifyLoadAborted(onError) }
    try {
        val response = ApiClient.apiService.previewDocument(taskId, type)
        val body = response.body()
        // An HTTP error or an empty body reports failure without writing a file.
        if (!response.isSuccessful || body == null) {
            return@withContext withContext(Dispatchers.Main) { notifyLoadFailure(onError) }
        }
        // One file per task and type, overwritten on each load; e.g. task "42" with type
        // "original" gives preview_42_original.pdf.
        val file = File(context.cacheDir, "preview_${taskId}_$type.pdf")
        body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        // The file is fully written and closed before onLoaded receives it.
        withContext(Dispatchers.Main) { notifyPdfLoaded(onLoaded, file) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { notifyLoadError(onError) }
    }
}

/**
 * 将译文保存到应用的下载目录，返回保存的文件。
 */
private suspend fun saveDownload(context: Context, document: DocumentTask): File {
    // A missing id or an HTTP failure throws IOException, which the download lambda turns into the
    // failure notice.
    val taskId = document.id ?: throw IOException("任务ID为空")
    val response = ApiClient.apiService.downloadDocument(taskId)
    val body = response.body()
    if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code()}")
    // Falls back to internal storage when external app storage is unavailable.
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
    // e.g. filename "report.docx" gives translated_report.docx; with no filename and id "42" it
    // gives translated_42.pdf.
    val file = File(dir, "translated_${document.filename ?: "$taskId.pdf"}")
    withContext(Dispatchers.IO) {
        // Creates the directory if needed before writing; an existing file of the same name is
        // overwritten.
        dir.mkdirs()
        body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
    }
    return file
}

/**
 * 一个标签页的内容：加载中、加载失败（可重新加载）或逐页显示的图片。
 */
@Composable
private fun PdfPagesView(label: String, pdfFile: File?, isLoading: Boolean, onRetry: () -> Unit) {
    // Keyed on pdfFile, so a new file clears the old pages and any earlier render failure.
    var pages by remember(pdfFile) { mutableStateOf<List<Bitmap>?>(null) }
    var renderFailed by remember(pdfFile) { mutableStateOf(false) }
    LaunchedEffect(pdfFile) {
        if (pdfFile != null) {
            try {
                // Rendering runs on IO; any error other than cancellation marks the render as
                // failed.
                pages = withContext(Dispatchers.IO) { loadPdfPages(pdfFile) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                renderFailed = true
            }
        }
    }
    val currentPages = pages
    // Centered while loading or failed; aligned to the top once pages are shown.
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = if (currentPages == null) Arrangement.Center else Arrangement.Top
    ) {
        when {
            // Failure shows only once loading has stopped and either no file arrived or it could
            // not be rendered. While loading, or while a file is still rendering, the spinner
            // shows instead.
            !isLoading && (pdfFile == null || renderFailed) -> {
                Text("${label}加载失败", color = Color.White, fontSize = 16.sp)
                Spacer(modifier = Modifier.height(12.dp))
                Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8A63FF))) {
                    Text("重新加载")
                }
            }
            isLoading || currentPages == null -> {
                CircularProgressIndicator(color = Color(0xFF8A63FF))
                Spacer(modifier = Modifier.height(12.dp))
                Text("${label}加载中...", color = Color.White.copy(alpha = 0.7f))
            }
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // One full-width image per page, labelled with its 1-based page number.
                itemsIndexed(currentPages) { index, page ->
                    Image(
                        bitmap = page.asImageBitmap(),
                        contentDescription = "${label}第${index + 1}页",
                        contentScale = ContentScale.FillWidth,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}
