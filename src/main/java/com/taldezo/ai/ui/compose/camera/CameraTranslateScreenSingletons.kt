package com.taldezo.ai.ui.compose.camera

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Shared composable icon lambdas of CameraTranslateScreen
 */
object CameraTranslateScreenSingletons {
    /**
     * Lambda for capture button icon
     */
    internal val captureIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CameraAlt,
            contentDescription = "拍照",
            modifier = Modifier.size(32.dp),
            tint = Color.Black
        )
    }

    /**
     * Lambda for back button icon
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "返回",
            tint = Color.White
        )
    }

    /**
     * Lambda for swap language button icon
     */
    internal val swapLanguagesIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.SwapHoriz,
            contentDescription = "交换语言",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

    /**
     * Lambda for gallery button icon
     */
    internal val galleryIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PhotoLibrary,
            contentDescription = "相册导入",
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            tint = Color.White
        )
    }

    /**
     * Lambda for capture button icon (second instance)
     */
    internal val captureIconSecond: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CameraAlt,
            contentDescription = "拍照",
            modifier = Modifier.size(32.dp),
            tint = Color.Black
        )
    }

    /**
     * Lambda for back button icon (second instance)
     */
    internal val backIconSecond: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "返回",
            tint = Color.White
        )
    }
}
