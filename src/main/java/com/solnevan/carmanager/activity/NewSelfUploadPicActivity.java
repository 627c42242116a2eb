/*
 * Lets the user attach up to four vehicle photos and then submit the vehicle details gathered on
 * earlier screens. onCreate reads those details from the Intent and closes the page if any are
 * missing. Tapping an image records its slot in clickId and opens a chooser that starts a
 * TakePhoto gallery or camera flow with cropping. TakePhoto reports back through takeSuccess,
 * which turns the result into a File and uploads it. The server's reply becomes that image's tag,
 * and submit() joins all tags into picArray and posts them with the form data. The fields uri,
 * picture, imgaePath and clickId carry state between these callbacks.
 */
package com.solnevan.carmanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.MyApplication;
import com.solnevan.carmanager.common.SharedPreferHelper;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, TakePhoto result listener and permission InvokeListener, so
 * every callback lands on this one instance and shares its fields.
 */
public class NewSelfUploadPicActivity extends BaseActivity implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {

    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private TextView next_step_textView;
    private int userId = 0;//用户id
    private String plateNumber = "";//车牌号
    private String buyYear = "";
    private String mileage = "";
    /**
     * Holds the "brandId" extra and is sent back as "brandId" in submit.
     */
    private int carId = 0;//品牌ID
    private int cityId = 0;
    private String questionNaireAnswer = "";
    /**
     * A value of -1 means the "isOverRate" extra was absent, and onCreate treats that as
     * incomplete data.
     */
    private int isOverRate = -1;
    private SharedPreferHelper sp;
    /**
     * Set to the capture file's Uri by the camera button, or to the Intent data Uri in
     * onActivityResult. Cleared in takeSuccess after use.
     */
    private Uri uri;
    /**
     * The file that upload() posts, assigned in takeSuccess just before each upload.
     */
    private File picture;
    private String imgaePath;

    private TakePhoto takePhoto;
    /**
     * Kept only when a permission check answers WAIT, so onRequestPermissionsResult can resume the
     * pending TakePhoto call.
     */
    private InvokeParam invokeParam;
    private DisplayImageOptions options = MyApplication.getDisplayDefaultOption();//imageLoader 显示参数
    /**
     * Compression settings applied only when the camera button calls onEnableCompress: a size
     * limit of 600 * 1080 = 648000 and a pixel limit of 600.
     */
    private CompressConfig compressConfig = new CompressConfig.Builder()
            .setMaxSize(600 * 1080)
            .setMaxPixel(600)
            .create();
    /**
     * Crops to a 1080:600 aspect and outputs exactly 1080 x 600, using TakePhoto's built-in crop
     * screen.
     */
    private CropOptions cropOptions = new CropOptions.Builder()
            .setAspectX(1080)
            .setAspectY(600)
            .setOutputX(1080)
            .setOutputY(600)
            .setWithOwnCrop(true).create();
    /**
     * Selects the target image: 0 to 3 map to img1 to img4, and -1 means no image has been tapped
     * yet.
     */
    private int clickId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sp = new SharedPreferHelper(this, "CurrentCar");
        userId = getIntent().getIntExtra("userId", 0);
        cityId = getIntent().getIntExtra("cityId", 0);
        carId = getIntent().getIntExtra("brandId", 0);
        plateNumber = getIntent().getStringExtra("plateNumber");
        buyYear = getIntent().getStringExtra("buyYear");
        mileage = getIntent().getStringExtra("mileage");
        questionNaireAnswer = getIntent().getStringExtra("questionNaireAnswer");
        // Uses -1 as the default, so a missing extra can be told apart from a real value of 0 or
        // 1.
        isOverRate = getIntent().getIntExtra("isOverRate", -1);
        // 上一步传来的数据不全时关闭页面
        if (userId == 0 || cityId == 0 || carId == 0 || StringUtils.isNull(plateNumber) || StringUtils.isNull(buyYear)
                || StringUtils.isNull(mileage) || StringUtils.isNull(questionNaireAnswer) || isOverRate == -1) {
            Toast.makeText(this, "数据未获取全", Toast.LENGTH_LONG).show();
            // finish() does not return from onCreate, so the layout and TakePhoto setup below
            // still run before the page closes.
            finish();
        }
        setLayoutId(R.layout.new_activity_selfuploadpic);
        // Creates the TakePhoto instance before the dialog's listeners use the takePhoto field
        // directly, and lets it restore state saved across recreation.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    public TakePhoto getTakePhoto() {
        // Lazily built and wrapped by TakePhotoInvocationHandler, so calls on it are first passed
        // to invoke() for a permission check.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler
                    .of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to PermissionManager, which uses the invokeParam stored by invoke() to
        // carry on with or drop the pending photo call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 处理动态权限请求的结果
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto persist its pending-operation state in case the activity is destroyed
        // while the camera or gallery is open.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);

    }


    /**
     * 选择camera 或者是本地照片的dialog
     */
    protected Dialog showChooseDialog() {

        final Dialog dialog = new Dialog(this, R.style.Dialog);
        // The window content is set after show(). With setCancelable(false), only the three
        // buttons close the dialog.
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_choose);
        Button choosealbum = (Button) window.findViewById(R.id.choosealbum);
        Button choosecamera = (Button) window.findViewById(R.id.choosecamera);
        Button cancel = (Button) window.findViewById(R.id.cancel);

        choosecamera.setText("拍照上传");
        choosealbum.setText("相册选取");
        choosealbum.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                // A timestamped crop target under external storage /temp/. Missing parent
                // directories are created first. This branch neither sets the uri field nor
                // enables compression.
                File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Uri imageUri = Uri.fromFile(file);
                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
            }
        });
        choosecamera.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                String name = "/userPicture" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                // Timestamped so each capture gets a new file name.
                imgaePath = Environment.getExternalStorageDirectory() + name;// 得到照片的地址
                picture = new File(Environment.getExternalStorageDirectory(), name);///storage/sdcard/userPicture13113611209182.jpg
                // Storing the capture Uri in the field makes takeSuccess take its resolve-from-uri
                // branch, unless onActivityResult replaces it first.
                uri = Uri.fromFile(picture);//照片文件的uri
                //开启压缩
                takePhoto.onEnableCompress(compressConfig, true);

                takePhoto.onPickFromCaptureWithCrop(uri, cropOptions);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;

    }

    @Override
    protected void initView() {
        // Sets the title bar and binds the four image slots and the next button to this activity's
        // onClick.
        new TitleMenuUtil(this, "自助上传车辆");
        img1 = V.f(this, R.id.iv_img1);
        img2 = V.f(this, R.id.iv_img2);
        img3 = V.f(this, R.id.iv_img3);
        img4 = V.f(this, R.id.iv_img4);
        next_step_textView = V.f(this, R.id.tv_next);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);
        next_step_textView.setOnClickListener(this);
    }

    /**
     * Has no data to load; all inputs come from Intent extras read in onCreate.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //提交
            case R.id.tv_next:
                submit();
                break;

            case R.id.iv_img1:
                // The slot is recorded before the dialog opens, because upload() reads clickId
                // only after the photo flow ends.
                clickId = 0;
                showChooseDialog();
                break;

            case R.id.iv_img2:
                clickId = 1;
                showChooseDialog();
                break;

            case R.id.iv_img3:
                clickId = 2;
                showChooseDialog();
                break;

            case R.id.iv_img4:
                clickId = 3;
                showChooseDialog();
                break;
            default:
                break;
        }
    }



    /*上传选中的图片*/

    private void upload() {
        // Captured when the request starts. The async callback uses this copy rather than the live
        // field.
        final int slot = clickId;// 上传开始时所选的图片位置
        YLog.e("NewSelfUploadPicActivity,upload,url", "http://app.carservice.example/common/uploadImg");
        try {
            // Sends picture as a multipart form field named "file". The reply is JSON whose
            // "result" holds the stored image's address.
            OkHttpClientManager.getUploadDelegate().postAsyn("http://app.carservice.example/common/uploadImg", "file", picture,
                    new MyResultCallback<String>(this) {
                        @Override
                        public void onError(Request request, Exception e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            if (!StringUtils.isNull(response)) {
                                Log.e("response", response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int code = jsonObject.getInt("code");
                                    // The tag suffix marks the first slot: img1 gets "_1" and the
                                    // others "_0". For example, a result "u.jpg" in slot 0 is
                                    // tagged "u.jpg_1". A non-empty tag is what submit() sends.
                                    if (code == 1) {
                                        if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                            // The slot is the one clickId named when the upload
                                            // started, so tapping another image before the reply
                                            // does not move the result. With -1, nothing is shown
                                            // or tagged.
                                            if (slot == 0) {
                                                img1.setTag(jsonObject.getString("result") + "_1");
                                                ImageLoader.getInstance().displayImage(jsonObject.getString("result"), img1, options);
                                            } else if (slot == 1) {
                                                img2.setTag(jsonObject.getString("result") + "_0");
                                                ImageLoader.getInstance().displayImage(jsonObject.getString("result"), img2, options);
                                            } else if (slot == 2) {
                                                img3.setTag(jsonObject.getString("result") + "_0");
                                                ImageLoader.getInstance().displayImage(jsonObject.getString("result"), img3, options);
                                            } else if (slot == 3) {
                                                img4.setTag(jsonObject.getString("result") + "_0");
                                                ImageLoader.getInstance().displayImage(jsonObject.getString("result"), img4, options);
                                            }
                                        }
                                    } else if (code == -1) {
                                        if (StringUtils.isNull(jsonObject.getString("message"))) {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, this);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Asks whether the permission needed by the requested TakePhoto method is granted. WAIT
        // means a system prompt is pending.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            // Saved so onRequestPermissionsResult can replay this exact call after the user
            // answers.
            this.invokeParam = invokeParam;
        }
        return type;
    }

    //拍照或选图成功的回调
    @Override
    public void takeSuccess(TResult result) {
        YLog.e("takeSuccess", result.getImage().getPath());
        // A null uri means no Intent data was seen, so the library's own result path is uploaded.
        // Otherwise the file path is resolved from uri: first through the MediaStore DATA column,
        // then from the URI path itself, but only if it ends in .jpg, .png or .gif. If neither
        // gives a path, the library's own result path is uploaded.
        if (uri == null) {
            String imagePath = result.getImage().getPath();
            picture = new File(imagePath);
        } else {
            imgaePath = result.getImage().getPath();
            // Projection with the single DATA column, which holds the file system path in
            // MediaStore rows.
            String[] proj = {MediaStore.Images.Media.DATA};

            Cursor actualimagecursor = this.getContentResolver().query(uri, proj, null, null, null);

            if (actualimagecursor != null) {
                int actual_image_column_index;
                // An empty cursor leaves imgaePath as the library's result path.
                if (actualimagecursor.moveToFirst()) {
                    actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(proj[0]);
                    imgaePath = actualimagecursor.getString(actual_image_column_index);
                }
                actualimagecursor.close();
            } else {
                if (uri != null) {
                    String path = uri.getPath(); // uri = file:///mnt/sdcard/photo.jpg
                    if (path != null && (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".gif"))) {
                        // path = /mnt/sdcard/photo.jpg
                        imgaePath = path;
                    }
                }

            }
            // Cleared so the next result that brings no Intent data takes the null-uri branch and
            // uses the library's path.
            uri = null;
            picture = new File(imgaePath);
        }
        //上传图片
        upload();

    }

    @Override
    public void takeFail(TResult result, String msg) {
        // A failure is only logged. Nothing is uploaded, and clickId keeps its slot for the next
        // attempt.
        YLog.e("takeFail", "takeFail,msg = " + msg);

    }

    @Override
    public void takeCancel() {
        // A cancel is only logged, and no image or tag changes.
        YLog.e("takeCancel", "takeCancel");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Intent's data Uri is stored before the result is forwarded, so it is in place when
        // takeSuccess reads uri. A null Intent leaves the earlier value.
        if (data != null) {
            uri = data.getData();
        }
        // TakePhoto routes the camera, gallery and crop results to takeSuccess, takeFail or
        // takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提交车辆信息
     */
    private void submit() {
        // Joins the image tags in slot order, skipping untagged images. A comma is added only when
        // something precedes it. For example, with tags on img1 and img3 only, the result is
        // "a_1,c_0".
        StringBuffer sb = new StringBuffer();
        if (img1.getTag() != null) {
            sb.append(img1.getTag().toString());
        }
        if (img2.getTag() != null) {
            if (!StringUtils.isNull(sb.toString())) {
                sb.append(",");
            }
            sb.append(img2.getTag().toString());
        }
        if (img3.getTag() != null) {
            if (!StringUtils.isNull(sb.toString())) {
                sb.append(",");
            }
            sb.append(img3.getTag().toString());
        }
        if (img4.getTag() != null) {
            if (!StringUtils.isNull(sb.toString())) {
                sb.append(",");
            }
            sb.append(img4.getTag().toString());
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId + "");
        // The plate number is upper-cased before sending.
        params.put("plateNumber", plateNumber.toUpperCase());
        params.put("buyYear", buyYear);
        params.put("mileage", mileage);
        params.put("brandId", carId + "");
        params.put("cityId", cityId + "");
        params.put("questionNaireAnswer", questionNaireAnswer);
        params.put("isOverRate", isOverRate + "");
        // picArray is left out entirely when no image was uploaded, rather than sent empty.
        if (!StringUtils.isNull(sb.toString())) {
            params.put("picArray", sb.toString());
        }

        YLog.e("NewSelfUploadPicActivity-submit", params.toString());
        YLog.e("NewSelfUploadPicActivity-submit", "http://app.carservice.example/api/uploadCarBySelf");
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/uploadCarBySelf", params, new MyResultCallback<String>(this) {

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                if (!StringUtils.isNull(response)) {
                    YLog.e("NewSelfUploadPicActivity-submit", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Read as a string, unlike upload's getInt. org.json's getString converts
                        // a numeric code, so 1 and "1" both match.
                        String code = jsonObject.getString("code");
                        if (code.equals("1")) {
                            /*保存车辆本地数据*/
                            Config.carid = jsonObject.getInt("result");
                            //保存车辆ID
                            sp.putInt("key", Config.carid);

                            /*跳到主页面 */
                            Intent it = new Intent(NewSelfUploadPicActivity.this, NewMainActivity.class);
                            startActivity(it);
                            BaseActivity.finishAll(new NewMainActivity());
                        } else if (code.equals("-1")) {
                            // A blank server message falls back to a fixed failure text. Other
                            // codes show nothing.
                            if (StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), "上传车辆失败", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, this);

    }

}
