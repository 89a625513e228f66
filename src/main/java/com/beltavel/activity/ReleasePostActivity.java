/*
 * Composes a post with a title, body text and up to nine photos, and sends it to the server.
 * Photos come from the camera (captured, cropped to a 300 by 300 square and saved to a cache file)
 * or from PhotoPickActivity, and are kept as paths in list, which the grid shows. On publish with
 * photos, each file is uploaded to OSS in the background. The handler counts successes and, once
 * all have arrived, builds the image array and calls save; without photos save is called directly.
 * A success reply broadcasts an album update and closes the screen with RESULT_OK.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavel.App;
import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.listener.OnTakePhotoListener;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.photo.ImagePhoto;
import com.beltavel.photo.ImagePhotoAdapter;
import com.beltavel.photo.PhotoPickActivity;
import com.beltavel.ui.TakePhotoDialog;
import com.beltavel.utils.FileUtils;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布帖子
 * 
 */
@ContentView(R.layout.activity_release_post)
public class ReleasePostActivity extends BaseActivtiy
        implements
        OnTakePhotoListener {

    /**
     * Request codes for startActivityForResult. onActivityResult here handles PICK_PHOTO for the
     * camera, PHOTO for the crop and SELECT_PHOTO for the album picker.
     */
    public static final int RESULT_REQUEST_IMAGE = 100;

    public static final int RESULT_REQUEST_FOLLOW = 1002;

    public static final int RESULT_REQUEST_PICK_PHOTO = 1003;

    public static final int RESULT_REQUEST_PHOTO = 1005;

    public static final int RESULT_REQUEST_SELECT_PHOTO = 1006;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.edt_theme)
    private EditText edt_theme;

    @ViewInject(R.id.tv_right)
    private TextView tv_right;

    @ViewInject(R.id.edt_input)
    private EditText edt_input;

    @ViewInject(R.id.gridView)
    private GridView mGridView;

    /**
     * Photos chosen so far, shared with the adapter; the grid is refreshed with
     * notifyDataSetChanged after each change.
     */
    private ArrayList<ImagePhoto> list;

    private ImagePhotoAdapter adapter;

    /**
     * Object keys generated for the current upload attempt, in list order; they become the image
     * URLs sent with the post.
     */
    private ArrayList<String> paths = null;

    private String title;
    private String content;

    /**
     * Album id read from the "id" intent extra, 0 when absent; it is sent as albumId.
     */
    private int id;

    /**
     * Number of upload successes seen in the current attempt; saveImage resets it to 0.
     */
    private int count = 0;

    /**
     * Target file for the camera and for the cropped JPEG; gotoTakePicture replaces it with a new
     * file each time.
     */
    public File sdcardTempFile = new File(App.getInstance().getExternalCacheDir() + "temp" + System.currentTimeMillis()
            + ".png");

    /**
     * Created only by saveImage, so it stays null when publishing without photos; save and
     * onSuccess check for null before using it.
     */
    ProgressDialog dialog;

    /**
     * Created on the main thread, so its messages are handled there only after saveImage returns.
     * By then every key has been added to paths, even if an upload finished during the loop.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            count++;

            LogUtils.i("count " + count);

            // Acts once the count reaches the photo count; with 3 photos, save runs on the third
            // message. A failed upload sends no message, so save is never reached for that
            // attempt.
            if (count == list.size()) {
                JSONArray array = new JSONArray();
                for (String path : paths) {
                    // Each key is used as both the small and the big image URL.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("smallImgUrl", path);
                        object.put("bigImgUrl", path);

                        array.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                LogUtils.i(array.toString());

                save(array);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        AppManager.addActivity(this);

        id = getIntent().getIntExtra("id", 0);

        initView();
    }

    private void initView() {
        tv_title.setText(getResources().getString(R.string.release_title));
        tv_right.setText("发布");
        tv_right.setTextSize(16);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setTextColor(getResources().getColor(R.color.white));

        list = new ArrayList<ImagePhoto>();

        paths = new ArrayList<String>();

        adapter = new ImagePhotoAdapter(this, list);

        mGridView.setAdapter(adapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A position equal to list.size(), just past the last photo, opens the photo menu;
                // tapping any photo removes it.
                if (position == list.size()) {
                    takePhoto();
                } else {
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                }

            }
        });

    }

    /**
     * 打开图片选择菜单
     */
    protected void takePhoto() {
        // The dialog calls back onTakePhoto or onTakeAlbum on this activity.
        Dialog dialog = TakePhotoDialog.createTakePhotoDialog(this, this);
        dialog.show();
    }

    /**
     * 返回 发布
     * 
     * @param view
     */
    @OnClick(
             {
             R.id.right, R.id.back_top_bar,
             })
    public void onBack(View view) {
        switch (view.getId()) {
            case R.id.right:
                // With photos, the post waits for the uploads to finish; save(null) sends the post
                // without a postImages field.
                if (list.size() > 0) {
                    saveImage();
                } else {
                    save(null);
                }
                break;

            case R.id.back_top_bar:
                onBackPressed();
                break;

            default:
                break;
        }

    }

    private void saveImage() {
        dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setMessage("正在上传图片请稍后...");
        dialog.show();

        // 每次上传重新计数
        count = 0;
        // paths is cleared as well, so keys from a failed attempt are not posted on a retry.
        paths.clear();

        for (int i = 0; i < list.size(); i++) {
            LogUtils.i(list.get(i).getImagepath());
            // 待上传的数据
            byte[] dataToUpload = FileUtils.File2byte(list.get(i).getImagepath());

            // A fresh key for each file names the OSS object in App.bucket; the upload is tagged
            // image/jpeg whatever the file holds.
            String image = FileUtils.getFileName();

            OSSData data = App.ossService.getOssData(App.bucket, image);
            data.setData(dataToUpload, "image/jpeg");
            data.uploadInBackground(new SaveCallback() {
                @Override
                public void onSuccess(String objectKey) {
                    LogUtils.d("[onSuccess] - " + objectKey + " upload success!");
                    // Only a counter tick is sent; which object finished is not passed on.
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {
                    LogUtils.d("[onProgress] - current upload " + objectKey + " bytes: " + byteCount
                            + " in total: " + totalSize);

                }

                @Override
                public void onFailure(String objectKey, OSSException ossException) {
                    LogUtils.d("[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
                    // 有图片上传失败则不发帖，收起进度框以便重试
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(ReleasePostActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            // Keys are added in loop order, not in completion order, so paths lines up with list.
            paths.add(image);
        }

    }

    /**
     * Reads title and content at send time. If either is empty, it dismisses any upload dialog and
     * stops with a toast, so images already uploaded are not posted. Otherwise the user id, album
     * id, title, content and the optional image array are posted with tag 0.
     */
    private void save(JSONArray array) {
        content = edt_input.getText().toString().trim();
        title = edt_theme.getText().toString().trim();

        if (StringUtils.isEmpty(title)) {
            if (dialog != null)
                dialog.dismiss();
            Toast.makeText(this, "请填写主题内容", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(content)) {
            if (dialog != null)
                dialog.dismiss();
            Toast.makeText(this, "请填写内容", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", LoginUtils.getInstance().getUser_id());
            params.put("albumId", String.valueOf(id));
            params.put("title", title);
            params.put("content", content);
            if (array != null)
                params.put("postImages", array);

            JSONObject object = new JSONObject(params);
            HttpPostUitls.getInstance().post(ConstantUrl.NEWPOST,
                    object.toString(),
                    this,
                    0);
        }
    }

    @Override
    public void onSuccess(int respondCode, String json, int call) {
        super.onSuccess(respondCode, json, call);
        LogUtils.i(json);
        // Dismissed before the reply is checked, so the upload dialog never outlives the request.
        if (dialog != null)
            dialog.dismiss();

        // Only a success code broadcasts "action_foucs_album_update" and returns RESULT_OK. An
        // empty body or any other code leaves the screen open with no message.
        if (StringUtils.isNotEmpty(json)) {
            if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {

                Intent broad = new Intent("action_foucs_album_update");
                sendBroadcast(broad);

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        }
    }

    @Override
    public void onTakePhoto(View view, Dialog dialog) {
        gotoTakePicture();
    }

    @Override
    public void onTakeAlbum(View view, Dialog dialog) {
        gotoAblum();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera capture leads to the crop, and the crop leads to saving. If any step returns
        // without RESULT_OK, the chain ends and nothing is added.
        super.onActivityResult(requestCode, resultCode, data);

        // 调用系统相机返回
        if (requestCode == RESULT_REQUEST_PICK_PHOTO && resultCode == RESULT_OK) {
            // 裁剪拍得的照片
            startPhotoZoom(Uri.fromFile(sdcardTempFile));
        }
        // 调用系统剪切返回
        else if (requestCode == RESULT_REQUEST_PHOTO && resultCode == RESULT_OK) {
            sentPicToNext(data);
        } else if (requestCode == RESULT_REQUEST_SELECT_PHOTO && resultCode == RESULT_OK) {
            ArrayList<PhotoPickActivity.ImageInfo> lists = (ArrayList<PhotoPickActivity.ImageInfo>) data
                    .getSerializableExtra("data");

            if (lists != null && lists.size() > 0) {
                // Every returned entry is appended; the limit of 9 is only passed to the picker as
                // EXTRA_MAX in gotoAblum.
                for (PhotoPickActivity.ImageInfo imageInfo : lists) {
                    ImagePhoto imagePhoto = new ImagePhoto();
                    imagePhoto.setImagepath(imageInfo.path);
                    list.add(imagePhoto);
                }

            }

            adapter.notifyDataSetChanged();

        }
    }

    public void gotoAblum() {
        Intent intent = new Intent(this, PhotoPickActivity.class);
        // Asks for at most the remaining slots; with 4 photos already chosen, up to 5 more can be
        // picked.
        intent.putExtra("EXTRA_MAX", 9 - list.size());
        startActivityForResult(intent, RESULT_REQUEST_SELECT_PHOTO);
    }

    public void gotoTakePicture() {
        // 每张照片一个文件，否则后拍的覆盖先拍的
        sdcardTempFile = new File(getExternalCacheDir(), FileUtils.getFileName());
        Intent cameraintent = new Intent(
                                         MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file, and startPhotoZoom then reads it through
        // the same Uri.
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
        startActivityForResult(cameraintent, RESULT_REQUEST_PICK_PHOTO);
    }

    private void startPhotoZoom(Uri uri) {
        // Uses the crop action with a 1:1 aspect and a 300 by 300 output. With return-data set to
        // true, the result comes back as a bitmap in the "data" extra, which sentPicToNext reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    /**
     * 保存裁剪之后的图片数据
     * 
     * @param picdata
     */
    private void sentPicToNext(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        Bitmap photo;

        // Without extras nothing is written, and addImagePhoto then adds the camera file
        // uncropped.
        if (bundle != null) {
            photo = bundle.getParcelable("data");

            ByteArrayOutputStream baos = null;
            BufferedOutputStream bos = null;
            FileOutputStream fos = null;
            try {
                baos = new ByteArrayOutputStream();
                // Quality 100 re-encodes the crop as JPEG into the same temp file the camera
                // wrote, replacing its content.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] photodata = baos.toByteArray();

                System.out.println(photodata.toString());

                fos = new FileOutputStream(sdcardTempFile);
                bos = new BufferedOutputStream(fos);

                bos.write(photodata);

            } catch (Exception e) {
                e.getStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // bos is closed before fos so its buffered bytes are flushed into the file;
                // closing fos first would lose them. The later fos.close() does no harm once bos
                // has already closed it.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 添加至图片集
        addImagePhoto();

    }

    // 添加图片路径
    private void addImagePhoto() {

        ImagePhoto imagePhoto = new ImagePhoto();
        imagePhoto.setImagepath(sdcardTempFile.getAbsolutePath());
        // A photo is added only while fewer than 9 are held, so a tenth capture is dropped, though
        // the grid is refreshed either way.
        if (list.size() < 9)
            list.add(imagePhoto);

        adapter.notifyDataSetChanged();

    }
}
