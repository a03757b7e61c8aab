/*
 * A singleton callback that takes three strings, ignores them and does nothing.
 */
package com.taldezo.ai.ui.compose

private object MainScreenIgnoredTriple : (String, String, String) -> Unit {
    override fun invoke(p1: String, p2: String, p3: String) = Unit
}
