package com.gallalio.zuoke.wencheka.tools.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gallalio.zuoke.wencheka.base.BaseToolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the screens that take pictures and videos: camera (5001), gallery (5002), crop (5003),
 * video camera (5004), video gallery (5005). The subclasses read the results after calling
 * super.onActivityResult; in crop mode a picture goes through the crop and lands in the bound view.
 */
public class ImageUtils extends BaseToolbar {
    private static final int CROP_SIZE = 300;
    protected Uri imageUriFromCamera;
    protected Uri videoUriFromCamera;
    protected Uri cropImageUri;
    private Activity host;
    private ImageView imageTarget;
    private EditText editTarget;
    private boolean crop;

    /** Pictures for an ImageView (an avatar); crop: square crop before use. */
    public void CameraImgInit(ImageView target, boolean crop, Activity host) {
        this.imageTarget = target;
        this.crop = crop;
        this.host = host;
    }

    /** Pictures inserted into the text of an EditText (EditTextImgSpan). */
    public void EditTextImgInit(EditText target, boolean crop, Activity host) {
        this.editTarget = target;
        this.crop = crop;
        this.host = host;
    }

    public void openCameraImage() {
        imageUriFromCamera = newFileUri(Environment.DIRECTORY_PICTURES, "IMG_", ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
        host.startActivityForResult(intent, 5001);
    }

    public void openLocalImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        host.startActivityForResult(intent, 5002);
    }

    public void openCameraVideo() {
        videoUriFromCamera = newFileUri(Environment.DIRECTORY_MOVIES, "VID_", ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUriFromCamera);
        host.startActivityForResult(intent, 5004);
    }

    public void openLocalVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        host.startActivityForResult(intent, 5005);
    }

    /**
     * Plays a local video in the phone's player. Anything else (a server file id, the "更换视频"
     * label) has nothing to play here, so another video is picked instead.
     */
    public void openLocalVideoPlayer(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            openLocalVideo();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "video/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "没有可以播放视频的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The file path of a file:// or content:// Uri. A provider that gives no path gets its
     * content copied into the cache, and that copy's path is returned (null if it cannot be read).
     */
    public String getRealPathFromURI(Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            } finally {
                cursor.close();
            }
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File copy = new File(getCacheDir(), "pick_" + System.currentTimeMillis()
                + (extension == null ? "" : "." + extension));
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The text that stands for a local picture in the content; it matches itself as a regex for
     * paths without regex characters other than '.'.
     */
    public String setMarking(String realPath) {
        return "<img src=\"" + realPath + "\" />";
    }

    /**
     * Inserts marking at the cursor of the bound EditText, shown as the picture scaled to the
     * field's width.
     */
    public void EditTextImgSpan(String realPath, String marking) throws IOException {
        int width = editTarget.getWidth() - editTarget.getPaddingLeft() - editTarget.getPaddingRight();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        Bitmap bitmap = decodeScaled(realPath, width);
        if (bitmap == null) {
            throw new IOException("not a picture: " + realPath);
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        int w = Math.min(width, bitmap.getWidth());
        drawable.setBounds(0, 0, w, bitmap.getHeight() * w / bitmap.getWidth());
        SpannableString span = new SpannableString(marking);
        span.setSpan(new ImageSpan(drawable), 0, marking.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editTarget.getText().insert(Math.max(editTarget.getSelectionStart(), 0), span);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // Nothing was taken: the subclasses find no Uri to read.
            if (requestCode == 5001) {
                imageUriFromCamera = null;
            }
            if (requestCode == 5003) {
                cropImageUri = null;
            }
            if (requestCode == 5004) {
                videoUriFromCamera = null;
            }
            return;
        }
        if (crop && (requestCode == 5001 || requestCode == 5002)) {
            Uri source = requestCode == 5001 ? imageUriFromCamera : data == null ? null : data.getData();
            if (source != null) {
                startCrop(source);
            }
        } else if (requestCode == 5003 && cropImageUri != null && imageTarget != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(cropImageUri.getPath());
            if (bitmap != null) {
                imageTarget.setImageBitmap(bitmap);
            }
        }
    }

    /** The phone's crop screen, or a centre square cut here when the phone has none. */
    private void startCrop(Uri source) {
        cropImageUri = newFileUri(Environment.DIRECTORY_PICTURES, "CROP_", ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            host.startActivityForResult(intent, 5003);
        } else {
            onActivityResult(5003, cropHere(source) ? RESULT_OK : RESULT_CANCELED, null);
        }
    }

    private boolean cropHere(Uri source) {
        String path = getRealPathFromURI(source);
        Bitmap bitmap = path == null ? null : decodeScaled(path, CROP_SIZE);
        if (bitmap == null) {
            return false;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        square = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
        try {
            OutputStream out = new FileOutputStream(cropImageUri.getPath());
            try {
                return square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** The picture at path, sampled down by powers of two while it stays at least size wide. */
    private static Bitmap decodeScaled(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private Uri newFileUri(String type, String prefix, String suffix) {
        File dir = getExternalFilesDir(type);
        dir.mkdirs();
        return Uri.fromFile(new File(dir, prefix + System.currentTimeMillis() + suffix));
    }
}
