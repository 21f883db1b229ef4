package com.lorvitix.cn.utils.extension

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide 的应用模块，Glide 的注解处理器据此在本包生成 GlideApp
 */
@GlideModule
class SAGlideModule : AppGlideModule()
