/*
 * A callback that stores the tapped DocumentTask in shared Compose state, so readers of
 * viewingDocument recompose with the selected document.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.runtime.MutableState
import com.taldezo.ai.api.models.DocumentTask

/** 打开文档预览 */
private class MainScreenOpenDocument(
    private val viewingDocument: MutableState<DocumentTask?>
) : (DocumentTask) -> Unit {
    override fun invoke(task: DocumentTask) {
        viewingDocument.value = task
    }
}
