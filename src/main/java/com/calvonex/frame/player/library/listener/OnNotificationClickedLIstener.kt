/*
 * Declares a single no-argument callback fired when a notification is clicked.
 */
package com.calvonex.frame.player.library.listener

interface OnNotificationClickedLIstener {
    fun onNotificationClicked()
}
