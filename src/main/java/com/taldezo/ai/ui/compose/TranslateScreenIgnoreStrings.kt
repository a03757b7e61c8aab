/*
 * A callback that takes three strings and discards them, for slots whose events the caller
 * ignores.
 */
package com.taldezo.ai.ui.compose

internal object TranslateScreenIgnoreStrings : (String, String, String) -> Unit {
    override fun invoke(first: String, second: String, third: String) {}
}
