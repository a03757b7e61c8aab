/*
 * Reports a load error by invoking the supplied onError callback once.
 */
package com.taldezo.ai.ui.compose.document

internal suspend fun notifyLoadError(onError: () -> Unit) {
    onError()
}
