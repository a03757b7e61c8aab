/*
 * Renders the app's main screen as one composable that switches between a bottom-tab Scaffold and
 * a set of full-screen pages (register, login, privacy, terms, about, document viewer, camera),
 * picking the page from local remembered flags. The if/else rendering chain and the BackHandler
 * check those flags in the same order, so Back always closes the page that is visible. The home
 * tab's reset works through resetTranslateScreenKey: bumping it restarts a LaunchedEffect that
 * calls onClearTranslation and marks the home page as initial. TranslateScreen reports its own
 * state through onHomePageStateChanged, and that state decides whether Back clears the home tab or
 * exits.
 */
package com.taldezo.ai.ui.compose

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.taldezo.ai.api.models.DocumentTask
import com.taldezo.ai.ui.compose.camera.CameraTranslateScreen
import com.taldezo.ai.ui.compose.common.viewmodel.TranslationHistoryItem
import com.taldezo.ai.ui.compose.document.DocumentTranslateScreen
import com.taldezo.ai.ui.compose.document.DocumentViewScreen
import com.taldezo.ai.ui.compose.profile.ProfileScreen

/**
 * 主屏幕Composable函数
 * 管理应用的导航和主要功能界面切换
 */
@Composable
fun MainScreen(
    onTranslate: (String, String, String) -> Unit = { _, _, _ -> },
    isLoading: Boolean = false,
    translatedText: String? = null,
    onHistoryItemClick: ((TranslationHistoryItem) -> Unit)? = null,
    onClearTranslation: () -> Unit = {},
    onExitApp: () -> Unit = {} // 退出应用回调
) {
    // 选中的底部导航项
    val selectedTab = remember { mutableStateOf(0) }
    // 文档查看状态
    val viewingDocument = remember { mutableStateOf<DocumentTask?>(null) }
    // 相机翻译状态
    val showingCamera = remember { mutableStateOf(false) }
    // 用于重置翻译页面状态的键
    val resetTranslateScreenKey = remember { mutableStateOf(0) }
    // 登录状态管理
    val showingLogin = remember { mutableStateOf(false) }
    // 注册状态管理
    val showingRegister = remember { mutableStateOf(false) }
    // 隐私政策状态管理
    val showingPrivacy = remember { mutableStateOf(false) }
    // 服务协议状态管理
    val showingTerms = remember { mutableStateOf(false) }
    // 关于我们状态管理
    val showingAbout = remember { mutableStateOf(false) }
    // 首页初始状态管理（是否显示默认底部组件）
    val isHomePageInitialState = remember { mutableStateOf(true) }
    
    // 处理返回逻辑
    BackHandler(enabled = true) {
        // Only the first matching branch runs per press, so each press undoes one level: closing
        // an overlay leaves the tab state untouched and returns to the tab that opened it.
        when {
            // Register is checked before login because LoginScreen opens register by clearing its
            // own flag and setting this one, so register is the topmost page when set.
            showingRegister.value -> showingRegister.value = false
            showingLogin.value -> showingLogin.value = false
            showingPrivacy.value -> showingPrivacy.value = false
            showingTerms.value -> showingTerms.value = false
            showingAbout.value -> showingAbout.value = false
            viewingDocument.value != null -> viewingDocument.value = null
            // The camera page is opened together with selectedTab = 1, so both are reset here.
            showingCamera.value -> {
                showingCamera.value = false
                // Without this reset, selectedTab would stay 1 and the Scaffold would show the
                // inline camera branch instead of the home tab.
                selectedTab.value = 0
            }
            // Reached from the document or profile tab; Back returns to home instead of exiting.
            selectedTab.value != 0 -> {
                // 重置到首页
                selectedTab.value = 0
                // The key bump reaches TranslateScreen as resetTrigger; the home branch's
                // LaunchedEffect also starts when it re-enters composition, clearing the
                // translation.
                resetTranslateScreenKey.value += 1
            }
            // 首页业务逻辑：第一次点击清理缓存，第二次点击才退出应用
            selectedTab.value == 0 && !isHomePageInitialState.value -> {
                // 首页业务状态不是初始状态，执行清理缓存，回到默认底部组件
                resetTranslateScreenKey.value += 1
                // The key bump above also restarts the tab-0 LaunchedEffect, which calls
                // onClearTranslation again and sets the initial flag on the next composition.
                onClearTranslation()
                // Setting the flag here makes the very next Back press exit, for example:
                // translate, Back clears, Back exits.
                isHomePageInitialState.value = true
            }
            // Exit happens only when the home page already reports its initial state, so a pending
            // translation always costs one extra press.
            selectedTab.value == 0 && isHomePageInitialState.value -> {
                // 首页业务状态已经是初始状态，点击返回退出应用
                onExitApp()
            }
        }
    }
    
    // 如果正在显示注册页面，直接显示注册页面
    if (showingRegister.value) {
        // Each overlay replaces the whole Scaffold, so the bottom bar is hidden while it shows and
        // the tab content leaves composition.
        com.taldezo.ai.ui.compose.login.RegisterScreen(
            onBack = { showingRegister.value = false },
            onRegisterSuccess = { showingRegister.value = false }
        )
    }
    // 如果正在显示登录页面，直接显示登录页面
    else if (showingLogin.value) {
        // Success and back both just clear the flag, returning to whichever tab opened login
        // (document or profile), because selectedTab is unchanged.
        com.taldezo.ai.ui.compose.login.LoginScreen(
            onBack = { showingLogin.value = false },
            onLoginSuccess = { showingLogin.value = false },
            onNavigateToRegister = {
                showingLogin.value = false
                showingRegister.value = true
            }
        )
    }
    // 如果正在显示隐私政策，直接显示隐私政策页面
    else if (showingPrivacy.value) {
        // The path is appended to ApiClient.baseUrl with no separator, so baseUrl must end in a
        // slash for the URL to resolve.
        com.taldezo.ai.ui.compose.webview.WebViewScreen(
            title = "隐私政策",
            url = com.taldezo.ai.api.ApiClient.baseUrl + "static/privacy.html",
            onBack = { showingPrivacy.value = false }
        )
    }
    // 如果正在显示服务协议，直接显示服务协议页面
    else if (showingTerms.value) {
        // Same URL rule as the privacy page: the relative path is joined directly to baseUrl.
        com.taldezo.ai.ui.compose.webview.WebViewScreen(
            title = "服务协议",
            url = com.taldezo.ai.api.ApiClient.baseUrl + "static/terms.html",
            onBack = { showingTerms.value = false }
        )
    }
    // 如果正在显示关于我们，直接显示关于我们页面
    else if (showingAbout.value) {
        // Closing only clears the flag, so the profile tab that opened it shows again.
        com.taldezo.ai.ui.compose.about.AboutScreen(
            onBack = { showingAbout.value = false }
        )
    }
    // 如果正在查看文档，直接显示文档查看页面
    else if (viewingDocument.value != null) {
        // The branch condition guarantees viewingDocument is non-null when the !! is evaluated in
        // this composition.
        DocumentViewScreen(
            document = viewingDocument.value!!,
            onBack = { viewingDocument.value = null }
        )
    } else if (showingCamera.value) {
        // 如果正在显示相机翻译，直接显示相机翻译页面
        CameraTranslateScreen(
            onBack = { 
                showingCamera.value = false
                // 返回到翻译页面
                selectedTab.value = 0
            }
        )
    } else {
        // Reached only when every overlay flag is false and no document is open; returning here
        // re-enters tab content into composition.
        Scaffold(
            bottomBar = {
                NavigationBar(
                    containerColor = Color(0xFF0F1428).copy(alpha = 0.95f), // 深蓝色背景
                    contentColor = Color.White
                ) {
                    // 翻译标签
                    NavigationBarItem(
                        icon = { Icon(Icons.Filled.Translate, contentDescription = "翻译") },
                        label = { Text("翻译") },
                        selected = selectedTab.value == 0,
                        onClick = { 
                            // 如果当前在翻译页面，重置到初始状态
                            if (selectedTab.value == 0) {
                                // Tapping the already selected home tab resets it, which clears
                                // the translation through the LaunchedEffect keyed on this value.
                                resetTranslateScreenKey.value += 1
                            } else {
                                // Switching from another tab needs no key bump, since the home
                                // branch's LaunchedEffect runs anyway when it enters composition.
                                selectedTab.value = 0
                            }
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color.White,
                            selectedTextColor = Color.White,
                            indicatorColor = Color.White.copy(alpha = 0.2f),
                            unselectedIconColor = Color.White.copy(alpha = 0.6f),
                            unselectedTextColor = Color.White.copy(alpha = 0.6f)
                        )
                    )
                    
                    // 相机标签
                    NavigationBarItem(
                        icon = { Icon(Icons.Filled.CameraAlt, contentDescription = "相机") },
                        label = { Text("相机") },
                        selected = selectedTab.value == 1,
                        onClick = { 
                            selectedTab.value = 1 
                            showingCamera.value = true
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color.White,
                            selectedTextColor = Color.White,
                            indicatorColor = Color.White.copy(alpha = 0.2f),
                            unselectedIconColor = Color.White.copy(alpha = 0.6f),
                            unselectedTextColor = Color.White.copy(alpha = 0.6f)
                        )
                    )
                    
                    // 文档标签
                    NavigationBarItem(
                        icon = { Icon(Icons.Filled.Description, contentDescription = "文档") },
                        label = { Text("文档") },
                        selected = selectedTab.value == 2,
                        onClick = { selectedTab.value = 2 },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color.White,
                            selectedTextColor = Color.White,
                            indicatorColor = Color.White.copy(alpha = 0.2f),
                            unselectedIconColor = Color.White.copy(alpha = 0.6f),
                            unselectedTextColor = Color.White.copy(alpha = 0.6f)
                        )
                    )
                    
                    // 我的标签
                    NavigationBarItem(
                        icon = { Icon(Icons.Filled.Person, contentDescription = "我的") },
                        label = { Text("我的") },
                        selected = selectedTab.value == 3,
                        onClick = { selectedTab.value = 3 },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color.White,
                            selectedTextColor = Color.White,
                            indicatorColor = Color.White.copy(alpha = 0.2f),
                            unselectedIconColor = Color.White.copy(alpha = 0.6f),
                            unselectedTextColor = Color.White.copy(alpha = 0.6f)
                        )
                    )
                }
            }
        ) { paddingValues ->
            Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
                // Tab indices are 0 home, 1 camera, 2 document, 3 profile; any other value renders
                // an empty box.
                when (selectedTab.value) {
                    // Because this branch leaves composition whenever another tab or overlay
                    // shows, coming back to it relaunches the effect below and clears the current
                    // translation.
                    0 -> {
                        // 监听重置键变化，强制刷新TranslateScreen
                        LaunchedEffect(resetTranslateScreenKey.value) {
                            // 当resetTranslateScreenKey发生变化时，清理TranslateScreen内部状态
                            onClearTranslation()
                            // 重置首页状态为初始状态
                            isHomePageInitialState.value = true
                        }
                        
                        LaunchedEffect(translatedText) {
                        }
                        
                        // The onCameraClick path mirrors the camera tab: it sets both selectedTab
                        // and showingCamera, so the full-screen camera page replaces the Scaffold.
                        TranslateScreen(
                            onTranslate = onTranslate,
                            isLoading = isLoading,
                            translatedText = translatedText,
                            onCameraClick = { 
                                selectedTab.value = 1
                                showingCamera.value = true
                            },
                            onTabReset = { selectedTab.value = 0 },
                            onHistoryItemClick = onHistoryItemClick,
                            resetTrigger = resetTranslateScreenKey.value,
                            onHomePageStateChanged = { isInitialState ->
                                isHomePageInitialState.value = isInitialState
                            }
                        )
                    }
                    // Camera clicks always set showingCamera together with this index, so the
                    // full-screen branch above is chosen first while the flag is true.
                    1 -> {
                        // This back callback clears only showingCamera and leaves selectedTab at
                        // 1.
                        CameraTranslateScreen(
                            onBack = { showingCamera.value = false }
                        )
                    }
                    // The document and login overlays opened from here keep selectedTab at 2, so
                    // closing them lands back on this tab.
                    2 -> {
                        // Setting viewingDocument makes the next recomposition show
                        // DocumentViewScreen in place of the Scaffold.
                        DocumentTranslateScreen(
                            onDocumentSelect = { document ->
                                viewingDocument.value = document
                            },
                            onLoginClick = {
                                showingLogin.value = true
                            }
                        )
                    }
                    // The profile tab only raises overlay flags; Back or the overlay's own back
                    // action clears them and returns here.
                    3 -> {
                        // Each callback sets one flag, and the rendering chain above chooses the
                        // page from these flags.
                        ProfileScreen(
                            onLoginClick = {
                                // 点击登录时跳转到登录页面
                                showingLogin.value = true
                            },
                            onPrivacyPolicyClick = {
                                showingPrivacy.value = true
                            },
                            onTermsOfServiceClick = {
                                showingTerms.value = true
                            },
                            onAboutClick = {
                                showingAbout.value = true
                            }
                        )
                    }
                }
            }
        }
    }
}
