package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val PosColorScheme = lightColorScheme(
    primary = colorInk,
    onPrimary = colorSurfaceWhite,
    secondary = colorSlate,
    error = colorAlert,
    background = colorIvory,
    onBackground = colorInk,
    surface = surface,
    onSurface = colorInk,
    surfaceContainer = surfaceContainer,
    surfaceContainerLow = surfaceContainerLow,
    surfaceContainerHigh = surfaceContainerHigh
)

@Composable
fun PelteroPosTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = PosColorScheme, content = content)
}
