/*
 * Runs a short image flow for native code. Depending on a static mode set beforehand, it either
 * captures a camera photo or lets the user pick an image. It then sends the image to the system
 * crop activity for a 1:1, 256x256 PNG and passes the cropped file's path to
 * GameJNILib.OnTakePhotoFinish. The static fileUri carries the current file between steps: first
 * the camera's output, then the crop output that the final callback reads. onActivityResult drives
 * the sequence by request code, and most cancel and failure paths finish the activity.
 */
package com.dorrolin.fantasy.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CameraActivity extends Activity {

    private static final String LOG_TAG = "bxzw_Camera";
    /**
     * The three request codes let onActivityResult tell the camera, picker and crop results apart.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE = 200;
    private static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 300;
    /**
     * Modes passed to setSelectProperty to choose the flow onCreate starts.
     */
    public final static int TAKEPICTURE = 1;
    public final static int TAKEPHOTO = 2;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Static, so it must be set through setSelectProperty before the activity starts; onCreate
     * reads it once.
     */
    private static int selectFunc= TAKEPICTURE;
    /**
     * Static, so it outlives this activity; the task queued in onClipPhotoFinished reads it after
     * finish has been called.
     */
    private static Uri fileUri;

    /**
     * A selectFunc other than the two modes starts nothing and leaves the activity open.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if(selectFunc == TAKEPICTURE)
        {
            takePicture();
        }
        else if (selectFunc == TAKEPHOTO)
        {
            takePhoto();
        }
    }

    private Boolean CheckHasPermission(String permName) {
        // The check runs on the application object, so it reflects the app's own grant.
        int perm = GameApp.getApp().checkCallingOrSelfPermission(permName);
        if(perm == android.content.pm.PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            return false;
        }
    }

    public void takePicture() {
        // Without storage permission, a toast is shown and the activity closes; no camera intent
        // is started.
        if(!CheckHasPermission("android.permission.WRITE_EXTERNAL_STORAGE")){
            // The toast uses the application context so it stays visible after this activity
            // finishes on the next line.
            GameApp.getApp().runOnUiThread(new Runnable(){
                public void run(){
                    Toast.makeText(GameApp.getApp(), R.string.noExternalWaritePermission, Toast.LENGTH_LONG).show();
                }
            });
            finish();
            return;
        }

        Log.d(LOG_TAG, "Take Picture Button Click");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture target is a FileProvider content URI, so the camera app needs the read
        // grant. fileUri keeps this target for the crop step.
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, true); // create a file to save the image
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);  // set the image file name
        startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE); // start the image capture Intent

    }

    // 处理照片
    public void takePhoto() {

        // Same storage check and early exit as takePicture.
        if(!CheckHasPermission("android.permission.WRITE_EXTERNAL_STORAGE")){
            GameApp.getApp().runOnUiThread(new Runnable(){
                public void run(){
                    Toast.makeText(GameApp.getApp(), R.string.noExternalWaritePermission, Toast.LENGTH_LONG).show();
                }
            });
            finish();
            return;
        }
        Log.d(LOG_TAG, "Take Photo Button Click");
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setType("image/*");


        // 图片裁剪比例尺寸
        pickIntent.putExtra("aspectX", 5);
        // These extras go to the picker only. The crop that is actually applied later comes from
        // clipNewPhoto, at 1:1.
        pickIntent.putExtra("aspectY", 4);
        pickIntent.putExtra("outputX", 256);
        pickIntent.putExtra("outputY", 256);

        // No bitmap data is requested, so onActivityResult looks for a URI via getData or a
        // src_uri extra.
        pickIntent.putExtra("return-data", false);
        startActivityForResult(pickIntent, CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE);
    }


    /**
     * Must be called before the activity starts, with TAKEPICTURE or TAKEPHOTO.
     */
    public static void setSelectProperty(int property)
    {
        selectFunc = property ;
    }

    /**
     * true gives a FileProvider content URI for handing to the camera app. false gives a plain
     * file URI, used for the crop output, whose getPath must be a filesystem path. Each call
     * builds a fresh timestamped name.
     */
    private static Uri getOutputMediaFileUri(int type, Boolean useFileProvider){
        Uri uri;
        if(useFileProvider)
        {
            // The authority must match the FileProvider declared for the app. With an empty
            // resource it becomes "com.dorrolin.fantasy.fileprovider".
            String strOriginalPackName = GameApp.getApp().getString(R.string.ledo_fantasy_original_packname);
            if(strOriginalPackName == null || strOriginalPackName.equals(""))
            {
                strOriginalPackName = "com.dorrolin.fantasy";
            }
            String strPathFileProvider = strOriginalPackName + ".fileprovider";
            uri = FileProvider.getUriForFile(GameApp.getApp(),strPathFileProvider,getOutputMediaFile(type));
        }
        else
        {
            uri = Uri.fromFile(getOutputMediaFile(type));
        }
        return uri;
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = null;
        try {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "MyCameraApp");
            Log.d(LOG_TAG, "Successfully created mediaStorageDir: " + mediaStorageDir);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Error in Creating mediaStorageDir: " + mediaStorageDir);
        }
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // Returns null when the directory cannot be created or, further down, when the type is
            // neither image nor video.
            if (! mediaStorageDir.mkdirs()){
                Log.d(LOG_TAG, "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Only a File object is built; no file is created. Names carry second-resolution
        // timestamps in the form IMG_yyyyMMdd_HHmmss.png, so two calls within the same second
        // return the same path.
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".png");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * The three checks are independent ifs, but each request code matches only one of them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        Log.d(LOG_TAG, "onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + dataIntent);
        // The camera wrote to the EXTRA_OUTPUT target, so both the data and no-data cases crop
        // fileUri. A result code other than OK or CANCELED shows a toast before finishing.
        if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
            Log.d(LOG_TAG, "CAPTURE_IMAGE");
            if (RESULT_OK == resultCode) {
                Log.d(LOG_TAG, "RESULT_OK");
                if (dataIntent != null) {
                    Log.d(LOG_TAG, "data is NOT null, file on default position.");
                    clipPhoto(fileUri);
                } else {
                    Log.d(LOG_TAG, "data IS null, file saved on target position.");
                    clipPhoto(fileUri);
                }
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                Toast.makeText(this, "Image capture failed!", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        // Only a successful crop reaches native code; anything else closes the activity silently.
        if (requestCode == CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                onClipPhotoFinished(requestCode, dataIntent);
            } else {
                finish();
            }
        }

        // Result codes other than OK and CANCELED leave the activity open.
        if (requestCode == CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE ) {
            Log.d(LOG_TAG, "CAPTURE_VIDEO");
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // If no data URI comes back, the src_uri extra is tried; if that is also
                    // absent, a toast is shown and the activity finishes.
                    Uri uri_photo = dataIntent.getData();
                    if (uri_photo == null) {
                        String src_uri = dataIntent.getExtras().getString("src_uri");
                        if (src_uri == null) {
                            Toast.makeText(this, "Image capture failed!", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        } else {
                            uri_photo = Uri.parse(src_uri);
                        }
                    }

                    if (uri_photo.getScheme().equals("file")) {
                        clipNewPhoto(uri_photo);
                    } else {// 非 file:// 类型时查询实际文件路径
                        String[] proj = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(uri_photo, proj, null, null, null);
                        String path;
                        try {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            path = cursor.getString(column_index);
                        } finally {
                            cursor.close();
                        }
                        File file = new File(path);
                        Uri uri_photo2 = Uri.fromFile(file);
                        clipNewPhoto(uri_photo2);
                    }

                } catch (Exception e) {
                    Log.e(LOG_TAG, e.toString());
                    finish();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }

    }

    // 裁剪照片

    // CAPTURE_IMAGE
    private void clipPhoto(Uri uri) {
        // The crop input is the field fileUri, the camera output, not the argument. Order matters
        // because fileUri is replaced with the crop target a few lines later.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The input is a FileProvider content URI, so the crop activity needs a read grant.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, "image/*");
        intent.putExtra("crop", "true");

        // 图片裁剪比例尺寸
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        // Closes any activity still running from the capture request.
        finishActivity(CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    // CAPTURE_VIDEO
    private void clipNewPhoto(Uri bitmapUri) {
        // Same crop settings as clipPhoto, but the picked file URI is the input and no read grant
        // is added, since the input is a file URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(bitmapUri, "image/*");
        intent.putExtra("crop", "true");

        // 图片裁剪比例尺寸
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        finishActivity(CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE);
    }

    // 接收到裁剪完成之后的操作
    private void onClipPhotoFinished(int requestCode, Intent data) {
        // The task reads fileUri when it runs, and by then it holds the crop target set by
        // clipPhoto or clipNewPhoto, since nothing later changes it.
        GameApp.mView.queueEvent(new Runnable(){

			@Override
			public void run() {
                // fileUri is a file URI here, so getPath yields the filesystem path of the cropped
                // PNG.
                String filePath = fileUri.getPath();
				GameJNILib.OnTakePhotoFinish(filePath);
			}
            
        });
        
        finish();
    }

    /**
     * 需要进一步处理文件
     */
    public void saveBitmapToLocality() {
        new File("/sdcard/aaaaaa/", "asdf");
    }

    //android 横竖屏切换回调函数
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

}
