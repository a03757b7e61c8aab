package com.taldezo.ai.ui.compose.document

/**
 * Invokes onError once; anything it throws reaches the caller.
 */
private suspend fun notifyLoadError(onError: () -> Unit) {
    onError()
}
