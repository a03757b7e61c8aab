/*
 * Lets a signed-in user pick a target language, upload a document for translation, and follow or
 * delete their translation tasks. The outer screen reads login state and the language list from
 * view models; when logged in it hands the user id and filtered languages to the task panel. The
 * panel loads the task list in a LaunchedEffect keyed on the user id and a refresh counter, then
 * polls unfinished tasks every two seconds. Uploads read the picked content into memory and send
 * it as a multipart request; network errors surface as toasts.
 */
package com.taldezo.ai.ui.compose.document

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.taldezo.ai.api.ApiClient
import com.taldezo.ai.api.models.DocumentTask
import com.taldezo.ai.ui.compose.common.viewmodel.LanguageViewModel
import com.taldezo.ai.ui.compose.common.viewmodel.LoginViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Toasts need the main thread; network calls may resume elsewhere. */
private suspend fun showToast(context: Context, text: String) = withContext(Dispatchers.Main) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/** 任务是否已结束（不再需要查询状态） */
private fun DocumentTask.isFinished() = status == "completed" || status == "failed"

/**
 * 文档翻译标签页：未登录时提示登录；登录后选择目标语言和文档上传，并列出当前用户的翻译任务。
 */
@Composable
fun DocumentTranslateScreen(
    onDocumentSelect: (DocumentTask) -> Unit,
    onLoginClick: () -> Unit
) {
    // Both view models come from the activity, so the login made on the login page shows here.
    val loginViewModel: LoginViewModel = viewModel()
    val languageViewModel: LanguageViewModel = viewModel()
    // collectAsState recomposes the screen whenever login state or user id changes, switching
    // between the prompt and the panel.
    val isLoggedIn by loginViewModel.isLoggedIn.collectAsState()
    val userId by loginViewModel.userId.collectAsState()

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0A0E27))) {
        if (!isLoggedIn) {
            Column(
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("登录后即可使用文档翻译", color = Color.White, fontSize = 16.sp)
                Spacer(modifier = Modifier.height(16.dp))
                Button(onClick = onLoginClick, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8A63FF))) {
                    Text("去登录")
                }
            }
        } else {
            val languages by languageViewModel.languages.collectAsState()
            // Drops entries with no code and the "auto" entry, and uses the code as the display
            // name when the name is null; e.g. code "en" with a null name becomes ("en", "en").
            DocumentTaskPanel(userId, languages.filter { it.code != null && it.code != "auto" }.map { it.code!! to (it.name ?: it.code) }, onDocumentSelect)
        }
    }
}

@Composable
private fun DocumentTaskPanel(
    userId: String?,
    languages: List<Pair<String, String>>,
    onDocumentSelect: (DocumentTask) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Local copy of the list: replaced on each load or poll, trimmed on delete.
    var tasks by remember { mutableStateOf<List<DocumentTask>>(emptyList()) }
    // Language code sent with each upload; changed only from the dropdown.
    var targetLang by remember { mutableStateOf("zh") }
    var showLanguageMenu by remember { mutableStateOf(false) }
    var isUploading by remember { mutableStateOf(false) }
    // Bumped after an upload so the list is fetched again and polling restarts.
    var refreshKey by remember { mutableStateOf(0) }

    // 加载任务列表，并定时查询未完成任务的状态和进度
    LaunchedEffect(userId, refreshKey) {
        // A change to userId or refreshKey cancels this run and starts a fresh fetch, so only one
        // polling loop runs at a time.
        try {
            val response = ApiClient.apiService.getDocumentList(userId)
            // A missing body or list shows as an empty list rather than an error.
            tasks = response.body()?.list ?: emptyList()
            // Runs until every task is completed or failed, or until the effect is cancelled.
            while (tasks.any { !it.isFinished() }) {
                delay(2000)
                // Makes one status request per unfinished task, in order; a task whose response
                // has no body keeps its old value. Any thrown error ends polling and shows the
                // failure toast.
                tasks = tasks.map { task ->
                    if (task.isFinished() || task.id == null) task
                    else ApiClient.apiService.getDocumentStatus(task.id).body()?.task ?: task
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so cancellation from a key change or from leaving the screen is not
            // reported as a load failure.
            throw e
        } catch (e: Exception) {
            showToast(context, "获取任务列表失败")
        }
    }

    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        // A cancelled picker returns null and uploads nothing.
        if (uri != null) {
            // Set before launching so the button disables at once and a second pick cannot start
            // in between.
            isUploading = true
            scope.launch {
                try {
                    // A null id means the server answered without accepting the upload; a thrown
                    // error means the read or the request failed.
                    val taskId = uploadDocument(context, uri, targetLang, userId)
                    if (taskId != null) {
                        showToast(context, "上传成功")
                        refreshKey++
                    } else {
                        showToast(context, "上传失败")
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    showToast(context, "上传失败: ${e.message}")
                } finally {
                    // Runs on success, failure and cancellation alike, so the button is re-enabled
                    // in every case.
                    isUploading = false
                }
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("文档翻译", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("目标语言：", color = Color.White.copy(alpha = 0.7f))
            Box {
                TextButton(onClick = { showLanguageMenu = true }) {
                    // Shows the name paired with targetLang; e.g. if "zh" is missing from the
                    // list, the label falls back to 中文.
                    Text(languages.find { it.first == targetLang }?.second ?: "中文", color = Color(0xFF8A63FF))
                }
                DropdownMenu(expanded = showLanguageMenu, onDismissRequest = { showLanguageMenu = false }) {
                    languages.forEach { (code, name) ->
                        DropdownMenuItem(text = { Text(name) }, onClick = {
                            targetLang = code
                            showLanguageMenu = false
                        })
                    }
                }
            }
        }
        Button(
            onClick = { picker.launch("*/*") },
            enabled = !isUploading,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8A63FF))
        ) {
            Text(if (isUploading) "上传中..." else "选择文档并上传")
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text("我的文档", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(8.dp))
        if (tasks.isEmpty()) {
            Text("暂无翻译任务", color = Color.White.copy(alpha = 0.6f))
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(tasks) { task ->
                DocumentTaskItem(task, onClick = { onDocumentSelect(task) }, onDelete = {
                    scope.launch {
                        try {
                            // The row is removed locally only when the server returns ok == true;
                            // anything else, including a null body, shows the failure toast and
                            // leaves the list unchanged.
                            if (ApiClient.apiService.deleteDocument(task.id ?: "").body()?.ok == true) {
                                tasks = tasks.filter { it.id != task.id }
                                showToast(context, "删除成功")
                            } else {
                                showToast(context, "删除失败")
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            showToast(context, "删除失败")
                        }
                    }
                })
            }
        }
    }
}

/**
 * 读取所选文档并上传，返回新任务的 ID（服务返回 ok=false 时为 null）。
 */
private suspend fun uploadDocument(context: Context, uri: Uri, targetLang: String, userId: String?): String? {
    val resolver = context.contentResolver
    // Display name from the provider; a failed or empty query falls back to the URI's last path
    // segment, then to "document".
    val name = runCatching {
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment ?: "document"
    // Reads the whole file into memory on IO; a provider that returns no stream aborts the upload
    // with an exception that the caller turns into a toast.
    val bytes = withContext(Dispatchers.IO) {
        resolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IllegalStateException("无法读取文件")
    }
    // Part name "file"; the content type comes from the resolver, or application/octet-stream when
    // it is unknown.
    val filePart = MultipartBody.Part.createFormData(
        "file", name, bytes.toRequestBody((resolver.getType(uri) ?: "application/octet-stream").toMediaType())
    )
    // The target language and the optional user id are sent as text/plain parts alongside the
    // file.
    val response = ApiClient.apiService.uploadDocument(
        targetLang.toRequestBody("text/plain".toMediaType()),
        filePart,
        userId?.toRequestBody("text/plain".toMediaType())
    )
    val body = response.body()
    // Needs both HTTP success and ok == true; the smart cast on body holds because ok == true
    // implies body is non-null.
    return if (response.isSuccessful && body?.ok == true) body.taskId else null
}

/** 状态的中文名称 */
private fun statusText(status: String?) = when (status) {
    "completed" -> "已完成"
    "failed" -> "失败"
    "processing" -> "翻译中"
    else -> "等待中"
}

@Composable
private fun DocumentTaskItem(task: DocumentTask, onClick: () -> Unit, onDelete: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF1E233C), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(task.filename ?: "未命名文档", color = Color.White, fontSize = 15.sp)
            Spacer(modifier = Modifier.height(4.dp))
            // Null progress shows as 0%; e.g. a processing task at 45 shows "翻译中 45%" and a bar
            // filled to 0.45.
            val progress = task.progress ?: 0
            Text(
                if (task.status == "failed" && task.error != null) "失败：${task.error}"
                else "${statusText(task.status)} ${progress}%",
                color = if (task.status == "failed") Color(0xFFFF6B6B) else Color.White.copy(alpha = 0.7f),
                fontSize = 13.sp
            )
            // The bar appears only while the task is neither completed nor failed.
            if (!task.isFinished()) {
                Spacer(modifier = Modifier.height(4.dp))
                LinearProgressIndicator(
                    progress = { progress / 100f },
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFF8A63FF)
                )
            }
        }
        // The icon button handles its own tap, so deleting does not also open the document through
        // the row's click.
        IconButton(onClick = onDelete) {
            Icon(Icons.Filled.Delete, contentDescription = "删除", tint = Color.White.copy(alpha = 0.7f))
        }
    }
}
