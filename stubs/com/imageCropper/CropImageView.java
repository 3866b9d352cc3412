// Stand-in for Android-Image-Cropper's CropImageView: only holds the Guidelines option callers pass along.
package com.imageCropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
