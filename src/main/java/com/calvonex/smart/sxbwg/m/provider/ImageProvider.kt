/*
 * Subclasses FileProvider without changes, so it behaves exactly like FileProvider.
 */
package com.calvonex.smart.sxbwg.m.provider

import androidx.core.content.FileProvider

class ImageProvider:FileProvider() {
}
