package com.calveria.android.context

import android.util.Size

// Orders sizes by the combined difference of their widths and heights.
internal object SizeComparator : (Size, Size) -> Int {
    override fun invoke(left: Size, right: Size): Int =
        (left.width - right.width) + (left.height - right.height)
}
