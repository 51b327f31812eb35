// Stand-in for AndroidX Activity PickVisualMediaRequest: carries the media type to ActivityResultContracts.PickVisualMedia. Only the members the app calls.
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContracts;

public final class PickVisualMediaRequest {

    private final ActivityResultContracts.PickVisualMedia.VisualMediaType mMediaType;

    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType) {
        mMediaType = mediaType;
    }

    public ActivityResultContracts.PickVisualMedia.VisualMediaType getMediaType() {
        return mMediaType;
    }

    public static final class Builder {

        /**
         * This stub's builder defaults to images only, whereas AndroidX defaults to images and
         * videos.
         */
        private ActivityResultContracts.PickVisualMedia.VisualMediaType mMediaType = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;

        public Builder setMediaType(ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType) {
            mMediaType = mediaType;
            return this;
        }

        public PickVisualMediaRequest build() {
            return new PickVisualMediaRequest(mMediaType);
        }
    }
}
