// Stand-in for the maker's image-cache class com.inet.cache.image.SerializableImage, which no
// registry serves: it keeps a decoded image together with the bytes it was decoded from.
package com.inet.cache.image;

import java.awt.image.BufferedImage;

public class SerializableImage {

    private final BufferedImage image;

    private final byte[] data;

    public SerializableImage( BufferedImage image, byte[] data ) {
        this.image = image;
        this.data = data;
    }

    public BufferedImage getBufferedImage() {
        return image;
    }

    public byte[] getData() {
        return data;
    }
}
