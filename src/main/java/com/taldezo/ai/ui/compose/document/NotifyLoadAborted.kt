/*
 * Reports an aborted load by invoking the given onError callback once.
 */
package com.taldezo.ai.ui.compose.document

internal suspend fun notifyLoadAborted(onError: () -> Unit) {
    onError()
}
