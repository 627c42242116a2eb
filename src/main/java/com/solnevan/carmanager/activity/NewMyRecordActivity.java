/*
 * Collects a parking record: an address, up to three photos taken with the camera app and one
 * voice memo. Each photo arrives as the camera's small preview bitmap in onActivityResult, is
 * written as a JPEG into the app's pictures folder, and its path is added to pictures. A recording
 * runs from startRecord until stopRecord; onClick, save and onPause all check recorder for null
 * before calling stopRecord. save() writes the address, the comma-joined photo paths and the audio
 * path to the "loginShared" preferences, then finishes.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.SharedPreferHelper;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//记车位：保存车位地址、照片和语音，找车位页面(NewMyParkActivity)读取
public class NewMyRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * addThumbnail compares this with pictures.size() after each photo is added; after the third
     * photo (3 >= 3) the add button is set GONE, so no fourth capture can start.
     */
    private static final int MAX_PICTURES = 3;//最多照片数
    /**
     * Matched in onActivityResult; results with any other request code are ignored there.
     */
    private static final int REQUEST_CAPTURE = 1;
    /**
     * Used for both the camera and the microphone requests, so the denial toast in
     * onRequestPermissionsResult is the same for either.
     */
    private static final int REQUEST_PERMISSION = 2;

    private EditText et_address;//车位地址
    private LinearLayout ll_pictures;//照片缩略图
    private TextView tv_addpic, tv_voice, tv_voicestate, tv_save;
    private SharedPreferHelper sp;
    /**
     * Absolute paths of the saved JPEGs, in capture order; a path is added only after its file was
     * written without an IOException.
     */
    private List<String> pictures = new ArrayList<String>();//照片路径
    /**
     * Empty while there is no usable recording. It is set only after recorder.start() succeeds and
     * is cleared again when stop() fails. The previous file is deleted once a newer recording has
     * started.
     */
    private String audioPath = "";//录音文件路径
    /**
     * startRecord's failure path and stopRecord both release the recorder and then set this to
     * null, so a non-null value always means a recorder that has been started and not yet stopped.
     */
    private MediaRecorder recorder;//不为空时正在录音

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.new_activity_my_record);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        new TitleMenuUtil(this, "记车位");
        // The same preferences store that save() writes the three my_car_park_* keys into.
        sp = new SharedPreferHelper(this, "loginShared");
        et_address = V.f(this, R.id.et_address);
        ll_pictures = V.f(this, R.id.ll_pictures);
        tv_addpic = V.f(this, R.id.tv_addpic);
        tv_voice = V.f(this, R.id.tv_voice);
        tv_voicestate = V.f(this, R.id.tv_voicestate);
        tv_save = V.f(this, R.id.tv_save);

        // Pre-fills the address from the launching intent; when there is no extra, the field
        // starts empty.
        String address = getIntent().getStringExtra("address");
        et_address.setText(StringUtils.isNull(address) ? "" : address);

        tv_addpic.setOnClickListener(this);
        tv_voice.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addpic:
                // When the permission is missing, granted() only sends the request and returns
                // false, so takePicture is not called on this tap.
                if (granted(android.Manifest.permission.CAMERA)) {
                    takePicture();
                }
                break;
            case R.id.tv_voice:
                // Stopping is checked first and needs no permission check, so a tap during a
                // recording always ends it.
                if (recorder != null) {
                    stopRecord();
                } else if (granted(android.Manifest.permission.RECORD_AUDIO)) {
                    startRecord();
                }
                break;
            case R.id.tv_save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * 已有权限返回true；否则申请权限，用户允许后再点一次
     */
    private boolean granted(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denial is handled. grantResults is empty when the request was interrupted, so the
        // length check keeps grantResults[0] from throwing.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "未获得权限，无法使用该功能", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the app's external folder for the given type and falls back to the internal files
     * folder when getExternalFilesDir returns null, which it does when shared storage is
     * unavailable. The result of mkdirs is not checked.
     */
    private File dir(String type) {
        File dir = getExternalFilesDir(type);
        if (dir == null) {
            dir = getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    //拍照：相机返回的照片存到应用目录
    private void takePicture() {
        // No EXTRA_OUTPUT is set, so the camera app returns only a small preview bitmap in the
        // "data" extra rather than writing a full-size file.
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no installed app handles image capture; without this check
        // startActivityForResult would throw.
        if (it.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "未找到相机", Toast.LENGTH_LONG).show();
            return;
        }
        startActivityForResult(it, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or any other request, returns quietly with nothing saved.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (bitmap == null) {
            Toast.makeText(this, "拍照失败", Toast.LENGTH_LONG).show();
            return;
        }
        // The name is park_ followed by the current milliseconds, so each capture gets its own
        // file.
        File file = new File(dir(Environment.DIRECTORY_PICTURES), "park_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90 from the preview bitmap; the boolean that compress returns is not
            // checked.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A FileNotFoundException from opening the stream lands here, and the method returns
            // before the path is recorded or a thumbnail is shown.
            YLog.e("NewMyRecordActivity", "picture: " + e);
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_LONG).show();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The path is added before addThumbnail so that the count it checks already includes this
        // photo.
        pictures.add(file.getAbsolutePath());
        addThumbnail(bitmap);
    }

    //缩略图加在拍照按钮前面，满了隐藏拍照按钮
    private void addThumbnail(Bitmap bitmap) {
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageBitmap(bitmap);
        // Each thumbnail copies the add button's declared layout width for both sides, so that
        // width has to be an explicit size. Its right margin is one eighth of that, e.g. a width
        // of 80 px gives a 10 px gap.
        int size = tv_addpic.getLayoutParams().width;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = size / 8;
        // Inserting at the button's current index places each new thumbnail right before the
        // button and after the earlier ones, which keeps capture order on screen.
        ll_pictures.addView(iv, ll_pictures.indexOfChild(tv_addpic), lp);
        tv_addpic.setVisibility(pictures.size() >= MAX_PICTURES ? View.GONE : View.VISIBLE);
    }

    //开始录音，重新录音时覆盖上一次
    private void startRecord() {
        // Each recording gets a new .amr file name from the current milliseconds; AMR_NB is set as
        // both the container and the encoder.
        File file = new File(dir(Environment.DIRECTORY_MUSIC), "park_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder, output file, prepare, then
        // start. Any step out of order throws an IllegalStateException.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            YLog.e("NewMyRecordActivity", "record: " + e);
            recorder.release();
            recorder = null;
            Toast.makeText(this, "录音失败", Toast.LENGTH_LONG).show();
            return;
        }
        // The older recording is removed only after the new one has started, so a failed start
        // never loses the last good memo.
        if (!StringUtils.isNull(audioPath)) {
            new File(audioPath).delete();
        }
        audioPath = file.getAbsolutePath();
        tv_voice.setText("停止录音");
        tv_voicestate.setText("正在录音…");
    }

    private void stopRecord() {
        try {
            recorder.stop();
            tv_voicestate.setText("已录音");
        } catch (Exception e) {
            // 录音太短时stop会失败，文件无效
            YLog.e("NewMyRecordActivity", "stop: " + e);
            new File(audioPath).delete();
            audioPath = "";
            tv_voicestate.setText("录音太短，请重新录音");
        }
        // Both the success and the failure path release and null the recorder, which tells
        // onClick, save and onPause that nothing is being recorded.
        recorder.release();
        recorder = null;
        tv_voice.setText("重新录音");
    }

    //保存车位信息并关闭页面
    private void save() {
        // A blank address stops the save before anything else, and a recording in progress keeps
        // running in that case.
        String address = et_address.getText().toString().trim();
        if (StringUtils.isNull(address)) {
            Toast.makeText(this, "请输入车位地址", Toast.LENGTH_LONG).show();
            return;
        }
        // Stopping first matters: a recording that is too short clears audioPath in stopRecord, so
        // an unusable file is never stored.
        if (recorder != null) {
            stopRecord();
        }
        sp.putString("my_car_park_address", address);
        // An empty list is stored as an empty string; otherwise the paths are joined with ",".
        sp.putString("my_car_park_picture", TextUtils.join(",", pictures));
        // This is empty when no valid memo exists.
        sp.putString("my_car_park_audio", audioPath);
        Toast.makeText(this, "车位已记录", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause stops and keeps the recording, including when the camera app is opened while a
        // recording is running.
        if (recorder != null) {
            stopRecord();
        }
    }
}
