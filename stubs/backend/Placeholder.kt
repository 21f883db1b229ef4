// Part of the backend stand-in: the pictures the seed data names, served as plain solid-colour PNGs.
package backend

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

object Placeholder {
    /** A 64×64 PNG in a colour taken from the picture's name, for paths under files/img/. */
    fun png(path: String): ByteArray? {
        if (!path.startsWith("files/img/")) return null
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val rgb = path.hashCode() or 0x404040
        for (x in 0 until 64) for (y in 0 until 64) img.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}
