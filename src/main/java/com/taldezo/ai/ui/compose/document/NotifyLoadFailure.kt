/*
 * Reports a load failure by calling the given onError callback once.
 */
package com.taldezo.ai.ui.compose.document

internal suspend fun notifyLoadFailure(onError: () -> Unit) {
    onError()
}
