// Stand-in for AndroidX Activity ActivityResultContracts: PickVisualMedia (ACTION_PICK by type), GetContent (ACTION_GET_CONTENT), StartActivityForResult. Only the members the app calls.
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.PickVisualMediaRequest;

public final class ActivityResultContracts {

    private ActivityResultContracts() {
    }

    public static class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {

        @Override
        public Intent createIntent(Context context, Intent input) {
            return input;
        }

        @Override
        public ActivityResult parseResult(int resultCode, Intent intent) {
            // Drops the returned intent, unlike AndroidX, whose ActivityResult also carries the
            // result data.
            return new ActivityResult(resultCode);
        }
    }

    public static class GetContent extends ActivityResultContract<String, Uri> {

        @Override
        public Intent createIntent(Context context, String input) {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(input);
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            return intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        }
    }

    public static class PickVisualMedia extends ActivityResultContract<PickVisualMediaRequest, Uri> {

        /** The system photo picker is there from API 33. */
        public static boolean isPhotoPickerAvailable(Context context) {
            return Build.VERSION.SDK_INT >= 33;
        }

        @Override
        public Intent createIntent(Context context, PickVisualMediaRequest input) {
            // Builds a plain ACTION_PICK by MIME type, unlike AndroidX, which uses the system
            // photo picker or a document picker.
            return new Intent(Intent.ACTION_PICK).setType(input.getMediaType().mimeType());
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            return intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        }

        public interface VisualMediaType {
            String mimeType();
        }

        public static final class ImageOnly implements VisualMediaType {
            public static final ImageOnly INSTANCE = new ImageOnly();

            private ImageOnly() {
            }

            @Override
            public String mimeType() {
                return "image/*";
            }
        }

        public static final class VideoOnly implements VisualMediaType {
            public static final VideoOnly INSTANCE = new VideoOnly();

            private VideoOnly() {
            }

            @Override
            public String mimeType() {
                return "video/*";
            }
        }
    }
}
