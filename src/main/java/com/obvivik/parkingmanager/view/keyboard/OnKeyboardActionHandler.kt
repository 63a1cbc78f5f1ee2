package com.obvivik.parkingmanager.view.keyboard

import android.inputmethodservice.KeyboardView

/**
 * A KeyboardView listener with empty bodies, so a screen overrides only what it needs
 * (usually onKey).
 */
open class OnKeyboardActionHandler : KeyboardView.OnKeyboardActionListener {

    override fun onPress(primaryCode: Int) {}

    override fun onRelease(primaryCode: Int) {}

    override fun onKey(primaryCode: Int, keyCodes: IntArray) {}

    override fun onText(text: CharSequence?) {}

    override fun swipeLeft() {}

    override fun swipeRight() {}

    override fun swipeDown() {}

    override fun swipeUp() {}
}
