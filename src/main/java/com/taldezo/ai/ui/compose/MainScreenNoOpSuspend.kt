/*
 * A suspending function that returns Unit at once and does no work.
 */
package com.taldezo.ai.ui.compose

private suspend fun noOpSuspend() = Unit
