/*
 * A suspending helper that animates a ScrollState back to offset zero, so it must be called from a
 * coroutine.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.foundation.ScrollState

internal suspend fun scrollToTop(scrollState: ScrollState) {
    scrollState.animateScrollTo(0)
}
