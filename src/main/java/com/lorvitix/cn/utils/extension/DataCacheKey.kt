/*
 * Glide key that pairs a source key with a signature, so the same source under a different
 * signature is cached separately. The digest, equality and hash each cover both keys.
 */
package com.lorvitix.cn.utils.extension

import com.bumptech.glide.load.Key
import java.security.MessageDigest

/**
 * Glide加载制定需求
 */
class DataCacheKey(
    val sourceKey: Key,
    private val signature: Key
) : Key {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Order matters: source first, then signature, so the two keys are not interchangeable in
        // the digest.
        sourceKey.updateDiskCacheKey(messageDigest)
        signature.updateDiskCacheKey(messageDigest)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is DataCacheKey) return false
        return sourceKey == other.sourceKey && signature == other.signature
    }

    override fun hashCode(): Int {
        val result = sourceKey.hashCode()
        // Standard 31-multiplier combine; for example, hashes 2 and 5 give 31*2+5 = 67.
        return 31 * result + signature.hashCode()
    }

    override fun toString(): String {
        return "DataCacheKey{" +
                "sourceKey=" + sourceKey +
                ", signature=" + signature +
                '}'
    }

}
