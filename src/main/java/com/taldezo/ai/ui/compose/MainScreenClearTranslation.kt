/*
 * Clears the translation and sets the home-page initial flag back to true, but only when the reset
 * key is positive.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.runtime.MutableState

private suspend fun clearTranslation(
  onClearTranslation: () -> Unit,
  resetTranslateScreenKey: MutableState<Int>,
  isHomePageInitialState: MutableState<Boolean>,
) {
  // A key of zero or below skips both steps.
  if (resetTranslateScreenKey.value > 0) {
    onClearTranslation()
    isHomePageInitialState.value = true
  }
}
