/*
 * Describes one playable item: mutable id, required url, optional title, subtitle and picture url.
 */
package com.calvonex.frame.player.library.bean

data class PlayerSource(var id: Int,
                        val url: String,
                        val title: String?,
                        val subtitle: String?,
                        val picUrl: String?)
