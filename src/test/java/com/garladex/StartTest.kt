/*
 * Checks that the app opens on the menu and saves a PNG of the rendered window. Native graphics
 * mode makes Robolectric draw real pixels, and the mdpi qualifier makes the 411x891 dp screen
 * 411x891 px.
 */
package com.garladex

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The app starts on the menu. Also the README's start command: saves target/menu.png. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-mdpi")
class StartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    init { TestDb.reset() }

    @Test fun startsOnTheMenu() {
        compose.onNodeWithText("Create Game").assertIsDisplayed()
        compose.onNodeWithText("Join Game").assertIsDisplayed()

        val window = compose.activity.window
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        // The callback is empty; idling the main looper lets the copy finish before the bitmap is
        // saved.
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        // The path is relative to the test's working directory; PNG is lossless, so the quality of
        // 100 has no effect.
        File("target/menu.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
