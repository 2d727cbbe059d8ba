package com.calveria.android

import androidx.annotation.Keep

/**
 * Text of the dialog shown when the device is blocked.
 *
 * @property title Title of the dialog.
 * @property body Message of the dialog.
 */
@Keep
data class BlockedDialog(
    val title: String,
    val body: String,
)
