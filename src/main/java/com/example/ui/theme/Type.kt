package com.example.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val posDisplay = TextStyle(fontSize = 40.sp, lineHeight = 46.sp, fontWeight = FontWeight.Bold)
val posTitleLg = TextStyle(fontSize = 22.sp, lineHeight = 28.sp, fontWeight = FontWeight.SemiBold)
val posTitleLgPromoted = posTitleLg.copy(fontWeight = FontWeight.Bold)
val posTitleMd = TextStyle(fontSize = 18.sp, lineHeight = 24.sp, fontWeight = FontWeight.SemiBold)
val posBodyLg = TextStyle(fontSize = 16.sp, lineHeight = 22.sp)
val posBodyLgPromoted = posBodyLg.copy(fontWeight = FontWeight.SemiBold)
val posBodyMd = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
val posBodySm = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
val posLabelSm = TextStyle(fontSize = 11.sp, lineHeight = 14.sp, fontWeight = FontWeight.Medium, letterSpacing = 0.5.sp)
val posAmount = TextStyle(fontSize = 28.sp, lineHeight = 34.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
val posAmountSm = TextStyle(fontSize = 16.sp, lineHeight = 20.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace)
