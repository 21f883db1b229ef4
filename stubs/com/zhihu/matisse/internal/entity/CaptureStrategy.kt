// Stand-in for Matisse's CaptureStrategy: where a camera shot would be stored (the stand-in offers no camera).
package com.zhihu.matisse.internal.entity

class CaptureStrategy(val isPublic: Boolean, val authority: String)
