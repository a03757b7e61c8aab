/*
 * Draws four navigation items whose selection is read from one shared tab index, 0 through 3.
 * Every item has the same colours: purple when selected, a transparent indicator, and white at 60
 * percent alpha when unselected. Icons and labels are empty. A tap writes the item's index into
 * the shared state. Two items do more: tab 0 also bumps the translate-screen reset key, and tab 1
 * also raises the camera flag.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * An item is highlighted only when selectedTab equals its index, so a value outside 0..3
 * highlights none.
 */
@Composable
private fun RowScope.MainScreenNavigationBarContent(
  selectedTab: MutableState<Int>,
  resetTranslateScreenKey: MutableState<Int>,
  showingCamera: MutableState<Boolean>,
) {
  // The reset key goes up on every tap, even when tab 0 is already selected, so each tap moves the
  // key above zero. That lets clearTranslation act.
  NavigationBarItem(
    selected = selectedTab.value == 0,
    onClick = {
      selectedTab.value = 0
      resetTranslateScreenKey.value++
    },
    icon = {},
    label = {},
    colors = NavigationBarItemDefaults.colors(
      selectedIconColor = Color(0xFF8A63FF),
      selectedTextColor = Color(0xFF8A63FF),
      indicatorColor = Color.Transparent,
      unselectedIconColor = Color.White.copy(alpha = 0.6f),
      unselectedTextColor = Color.White.copy(alpha = 0.6f),
    ),
  )
  // This item writes the same two values as MainScreenSelectCamera: tab 1 and showingCamera true.
  NavigationBarItem(
    selected = selectedTab.value == 1,
    onClick = {
      selectedTab.value = 1
      showingCamera.value = true
    },
    icon = {},
    label = {},
    colors = NavigationBarItemDefaults.colors(
      selectedIconColor = Color(0xFF8A63FF),
      selectedTextColor = Color(0xFF8A63FF),
      indicatorColor = Color.Transparent,
      unselectedIconColor = Color.White.copy(alpha = 0.6f),
      unselectedTextColor = Color.White.copy(alpha = 0.6f),
    ),
  )
  // Tabs 2 and 3 change only the selected index and touch no other state.
  NavigationBarItem(
    selected = selectedTab.value == 2,
    onClick = {
      selectedTab.value = 2
    },
    icon = {},
    label = {},
    colors = NavigationBarItemDefaults.colors(
      selectedIconColor = Color(0xFF8A63FF),
      selectedTextColor = Color(0xFF8A63FF),
      indicatorColor = Color.Transparent,
      unselectedIconColor = Color.White.copy(alpha = 0.6f),
      unselectedTextColor = Color.White.copy(alpha = 0.6f),
    ),
  )
  NavigationBarItem(
    selected = selectedTab.value == 3,
    onClick = {
      selectedTab.value = 3
    },
    icon = {},
    label = {},
    colors = NavigationBarItemDefaults.colors(
      selectedIconColor = Color(0xFF8A63FF),
      selectedTextColor = Color(0xFF8A63FF),
      indicatorColor = Color.Transparent,
      unselectedIconColor = Color.White.copy(alpha = 0.6f),
      unselectedTextColor = Color.White.copy(alpha = 0.6f),
    ),
  )
}
