package com.example.ui.screens

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.example.model.PrepStation
import com.example.model.Screen
import com.example.ui.PosUiState
import com.example.ui.components.DineviqueTopBar
import com.example.ui.components.PosBottomNav
import com.example.ui.theme.colorOnyx

/**
 * Station, ticket and 86 data come only from uiState, and every change goes out through callbacks.
 * The 86 modal's visibility is kept locally with remember, so it resets when this screen leaves
 * composition.
 */
@Composable
fun KitchenDisplayScreen(
    uiState: PosUiState,
    onSelectStation: (PrepStation) -> Unit,
    onBumpTicket: (orderId: Int) -> Unit,
    onRecallTicket: (orderId: Int) -> Unit,
    onToggleRecallDrawer: (isOpen: Boolean) -> Unit,
    onToggle86Item: (itemId: String) -> Unit,
    onNavigate: (Screen) -> Unit,
    onDismissNotification: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Whether the 86-item list modal is shown
    var show86Modal by remember { mutableStateOf(false) }

    // paddingValues is passed into the content so it stays clear of the top and bottom bars. The
    // caller's modifier goes to the content, not to the Scaffold.
    Scaffold(
        topBar = {
            DineviqueTopBar(
                title = "Kitchen Display Board",
                subtitle = "Peltero KDB · Station Expo",
                onLockClick = { onNavigate(Screen.PIN_LOCK) }
            )
        },
        bottomBar = {
            PosBottomNav(
                activeScreen = Screen.KITCHEN_DISPLAY,
                onNavigate = onNavigate
            )
        },
        containerColor = colorOnyx
    ) { paddingValues ->
        KitchenDisplayContent(
            modifier = modifier,
            uiState = uiState,
            onSelectStation = onSelectStation,
            onBumpTicket = onBumpTicket,
            onRecallTicket = onRecallTicket,
            onToggleRecallDrawer = onToggleRecallDrawer,
            onToggle86List = { show86Modal = !show86Modal },
            onDismissNotification = onDismissNotification,
            show86ModalOpen = show86Modal,
            onSet86ModalOpen = { show86Modal = it },
            onToggle86Item = onToggle86Item,
            paddingValues = paddingValues
        )
    }
}
