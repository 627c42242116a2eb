// Stand-in for TakePhoto's TakePhotoImpl (com.jph.takephoto.app): starts the system's pick or capture
// screen and hands the photo's file path to the TakeResultListener. It neither crops nor compresses: the
// photo is passed on as it is (a picked picture without a readable file is copied to the given output file).
// The capture intent carries no EXTRA_OUTPUT (a file:// one makes Android scan it through the MediaStore
// on the way out): the camera's picture in the result's "data" extra is written to the output file.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {
    private static final String TAG = "TakePhoto";
    private static final int RC_PICK = 7001;
    private static final int RC_CAPTURE = 7002;
    private static final String KEY_OUTPUT_URI = "takephoto_output_uri";

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_OUTPUT_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUTPUT_URI, outPutUri);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // the stand-in does not compress
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, RC_PICK);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        start(intent, RC_CAPTURE);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(TResult.of(null), "没有可用的相册或相机");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK && requestCode != RC_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        String path = requestCode == RC_CAPTURE ? captured(data) : picked(data == null ? null : data.getData());
        if (path == null) {
            listener.takeFail(TResult.of(null), requestCode == RC_CAPTURE ? "没有得到拍摄的照片" : "没有得到选取的照片");
        } else {
            listener.takeSuccess(TResult.of(new TImage(path)));
        }
    }

    /** The output file holding the camera's picture, or null. */
    private String captured(Intent data) {
        if (outPutUri == null || outPutUri.getPath() == null) {
            return null;
        }
        File file = new File(outPutUri.getPath());
        Bitmap picture = data == null ? null : data.getParcelableExtra("data");
        if (picture != null) {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                Log.e(TAG, "write " + file + ": " + e);
                return null;
            }
        }
        return file.isFile() && file.length() > 0 ? file.getPath() : null;
    }

    /** A readable file holding the picked picture, or null. */
    private String picked(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).isFile() ? uri.getPath() : null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(projection[0]);
                String path = column >= 0 ? cursor.getString(column) : null;
                if (path != null && new File(path).isFile()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "query " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return copy(uri);
    }

    /** Copies the picture to the output file (or a cache file when there is none) and returns its path. */
    private String copy(Uri uri) {
        File target = outPutUri != null && "file".equals(outPutUri.getScheme())
                ? new File(outPutUri.getPath())
                : new File(activity.getCacheDir(), "takephoto-" + System.currentTimeMillis() + ".jpg");
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return target.getPath();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "copy " + uri + ": " + e);
            return null;
        }
    }
}
