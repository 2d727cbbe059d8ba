package com.calveria.android.context

internal object ClipboardHelperProvider : () -> Any {
    override fun invoke(): Any = ClipboardHelper()
}
