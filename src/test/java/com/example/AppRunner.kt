/*
 * Drives the app as a scripted user under Robolectric. run settles the app, prints and photographs
 * the first screen, then hands each line of the steps file to tap, type, back or wait. After every
 * step it settles again and calls show, so the pictures are numbered in step order through the
 * shared shot counter. settle also starts any LAN hub service the activity asked for, because
 * Robolectric only records startService calls without running the service. find scrolls containers
 * so that tap and type can reach nodes that are off screen.
 */
package com.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.network.MasterLanForegroundService
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here: launches MainActivity under Robolectric (the Android host standing in for
 * the device's screen and touch), prints the texts of the screen it shows and writes a PNG of it
 * to target/app-screens. With -Dsteps=FILE it then plays the file's lines as a person's input:
 * `tap <text>`, `type <field label> <text>`, `back`, `wait <ms>`, `show`.
 * Run: mvn -q test -Dtest=AppRunner [-Dsteps=FILE]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h960dp")
class AppRunner {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Counts the pictures written so far; show uses it and then increments it, which gives
     * screen-00.png, screen-01.png and so on.
     */
    private var shot = 0

    @Test
    fun run() {
        settle(300)
        show("start")
        // With no steps property, or a blank one, the list is empty and only the start screen is
        // shown.
        val steps = System.getProperty("steps")?.takeIf { it.isNotBlank() }?.let { File(it).readLines() }.orEmpty()
        steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            val (command, rest) = line.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            // A failing step is printed and skipped so that later steps still run; a wait with a
            // non-numeric argument fails here too.
            try {
                when (command) {
                    "tap" -> tap(rest)
                    "type" -> type(rest)
                    "back" -> compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
                    "wait" -> settle(rest.trim().toLong())
                    "show" -> Unit
                    else -> println("?? unknown step: $line")
                }
            } catch (e: Throwable) {
                // Only the first line of the message is printed, because Compose assertion
                // messages can span many lines.
                println("!! step failed: $line -> ${e.message?.lineSequence()?.firstOrNull()}")
            }
            // Gives the UI time to react to the step before it is printed and photographed.
            settle(200)
            show(line)
        }
    }

    /** Lets the app run for [ms] of real time: main looper, coroutines, network answers, started services. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            // Moves the paused main looper 50 ms ahead on its own clock each round, while the
            // sleep below lets background threads progress in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Runs on every round, so a service requested by a coroutine that finishes mid-wait
            // still starts within the same settle.
            startRequestedServices()
            Thread.sleep(25)
        } while (System.currentTimeMillis() < end)
        // The loop always runs at least once, so even settle(0) idles the looper once before
        // Compose is synced.
        compose.waitForIdle()
    }

    private fun startRequestedServices() {
        val app = shadowOf(compose.activity.application)
        var intent: Intent? = app.nextStartedService
        while (intent != null) {
            // Only the LAN hub service is built, and only while its activeServer is null, so
            // repeated start requests do not build a second one; every other queued intent is
            // taken off the queue and dropped.
            if (intent.component?.className == MasterLanForegroundService::class.java.name && MasterLanForegroundService.activeServer == null) {
                // Passes no flags and start id 1 to the service.
                Robolectric.buildService(MasterLanForegroundService::class.java, intent).create().startCommand(0, 1)
                println("(LAN hub service started)")
            }
            intent = app.nextStartedService
        }
    }

    private fun find(matcher: SemanticsMatcher): Boolean {
        // Searches the unmerged tree, so text inside a merged button or row still counts.
        if (compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()) return true
        // Otherwise tries each scrollable container in turn. A failed scroll is ignored because
        // the node may live in another container.
        compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().indices.forEach { i ->
            runCatching { compose.onAllNodes(hasScrollAction())[i].performScrollToNode(matcher) }
            if (compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()) return true
        }
        return false
    }

    private fun tap(text: String) {
        // Exact text is tried before content description, and substring last, so an exact label
        // wins over a longer one that merely contains it.
        val matcher = listOf(hasText(text), hasContentDescription(text), hasText(text, substring = true)).firstOrNull { find(it) }
            ?: error("nothing shows \"$text\"")
        // When several nodes match, the first in tree order gets the click.
        compose.onAllNodes(matcher, useUnmergedTree = true)[0].performClick()
    }

    /** The longest leading words that name a text field are its label; the rest is typed into it. */
    private fun type(rest: String) {
        val words = rest.split(' ')
        // Tries the longest label first and always leaves at least one word to type. For example,
        // "Table name T 4" tries "Table name T", then "Table name", then "Table". A single word
        // never enters the loop and ends in the error below.
        for (n in words.size - 1 downTo 1) {
            val field = hasSetTextAction() and hasText(words.take(n).joinToString(" "), substring = true)
            // Looks in the visible tree first and scrolls only when nothing matches there.
            if (compose.onAllNodes(field).fetchSemanticsNodes().isEmpty() && !find(field)) continue
            // Clears the field first so that the new text replaces the old value instead of being
            // appended to it.
            compose.onAllNodes(field)[0].performTextClearance()
            compose.onAllNodes(field)[0].performTextInput(words.drop(n).joinToString(" "))
            return
        }
        error("no text field labelled like \"$rest\"")
    }

    private fun show(title: String) {
        println("==== [$title]")
        // Walks the whole unmerged tree from every root, including popups and dialogs.
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { printNode(it) }
        // A failed picture, such as one from a zero-sized window, is printed instead of stopping
        // the run.
        runCatching {
            val view = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Creates the folder on each call, so a fresh checkout needs no setup.
            val file = File(File("target/app-screens").apply { mkdirs() }, "screen-%02d.png".format(shot++))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("(picture: ${file.path})")
        }.onFailure { println("(no picture: ${it.message?.lineSequence()?.firstOrNull()})") }
    }

    private fun printNode(node: SemanticsNode) {
        val config = node.config
        val texts = config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }.orEmpty()
        val edit = config.getOrNull(SemanticsProperties.EditableText)?.text
        val description = config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ").orEmpty()
        // Only the first matching case prints. A field returns without visiting its children so
        // that its label is not printed a second time.
        when {
            // A text field's label is drawn by its children; it is printed once, with the value.
            edit != null -> return println("  [field ${texts.ifBlank { childTexts(node) }}: $edit]")
            texts.isNotBlank() -> println("  $texts")
            description.isNotBlank() -> println("  ($description)")
        }
        // Nodes with no text or description print nothing but are still walked into.
        node.children.forEach { printNode(it) }
    }

    /**
     * Collects the texts depth-first below the node, joined by spaces; blank children add nothing
     * after trimming.
     */
    private fun childTexts(node: SemanticsNode): String = node.children.joinToString(" ") { child ->
        (child.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }.orEmpty() + " " + childTexts(child)).trim()
    }.trim()
}
