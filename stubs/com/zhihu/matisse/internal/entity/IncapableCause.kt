// Stand-in for Matisse's IncapableCause: why an image cannot be chosen, shown as a toast.
package com.zhihu.matisse.internal.entity

class IncapableCause(val message: String)
