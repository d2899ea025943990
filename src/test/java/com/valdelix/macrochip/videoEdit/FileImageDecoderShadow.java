/*
 * Shadows `ImageDecoder` so that decoding from a file descriptor goes through the stream decoder
 * of the shadow it extends. It changes only that one native entry, and only on SDK 31 and above.
 */
package com.valdelix.macrochip.videoEdit;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Robolectric's legacy ImageDecoder shadow has no file-descriptor decoder for SDK 31+, which
 * ImageView.setImageURI(file://...) uses; this one reads the file as a stream, as the shadow's
 * stream decoder does.
 */
@Implements(ImageDecoder.class)
public class FileImageDecoderShadow extends ShadowImageDecoder {

    /**
     * The length argument is unused; decoding reads through a stream over the descriptor, using a
     * 16 KiB scratch buffer.
     */
    @Implementation(minSdk = 31)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
