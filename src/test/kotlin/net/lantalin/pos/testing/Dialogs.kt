package net.lantalin.pos.testing

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule

/** The clickable node showing [text] inside a dialog. */
fun ComposeTestRule.inDialog(text: String) = onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog()))

/** The text field labelled [label]. */
fun ComposeTestRule.field(label: String) = onNode(hasSetTextAction() and hasText(label))

/** Waits (up to 30 s) until no dialog is shown. */
fun ComposeTestRule.waitForNoDialog() = waitUntil(30_000) { onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
