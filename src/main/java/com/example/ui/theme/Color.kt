package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Palette of the POS screens: light service surfaces, dark kitchen surfaces, and status colours
// that stay apart from each other (alert red, amber warning, success green, pending ochre).
val colorInk = Color(0xFF1B1C1E)
val colorCharcoal = Color(0xFF2E3033)
val colorOnyx = Color(0xFF121314)
val colorSlate = Color(0xFF4A5561)
val colorMutedMid = Color(0xFF8A9099)
val colorIvory = Color(0xFFFAF8F3)
val colorLinen = Color(0xFFF0EBE1)
val colorSurfaceWhite = Color(0xFFFFFFFF)
val colorAlert = Color(0xFFC62828)
val colorRose = Color(0xFFE57373)
val colorAmber = Color(0xFFF5A623)
val colorPendingOchre = Color(0xFFB7791F)
val colorSuccess = Color(0xFF2E7D32)
val colorMoss = Color(0xFF5B7F3A)
val ColorPureBlack = Color(0xFF000000)

val surface = Color(0xFFF7F5F0)
val surfaceContainer = Color(0xFFEDEAE3)
val surfaceContainerLow = Color(0xFFF2EFE9)
val surfaceContainerHigh = Color(0xFFE2DED5)
