/*
 * A single-photo picker: the add button offers camera or gallery, either result goes through the
 * system crop activity into one fixed file, and the cropped image is shown as a circle with a
 * delete button. The host must be an Activity and must forward its onActivityResult calls here,
 * because every request is started on the context cast to Activity. getImageFile returns that file
 * only for a locally picked image, while setImageUrl shows a remote one and makes getImageFile
 * return null.
 */
package cn.gov.dalsaza.volunteer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.utils.BitmapTools;
import cn.gov.dalsaza.volunteer.utils.Utils;

import com.dratania.ofa.ui.BocopImageView;

import java.io.File;

public class PhotoListView2 extends LinearLayout {
    private View ll_container_view;
    private BocopImageView iv_img;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * One file is both the camera output and the crop output, so each new pick overwrites the last
     * and delete removes it.
     */
    private File temp = new File(Utils.getExternalStoragePath() + "/vfin_wallet/imagephoto.png");
    private Uri outuri = Uri.fromFile(temp);
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1 /* 拍照 */;
    public static final int PHOTO_REQUEST_GALLERY = 2 /* 从相册中选择 */;
    public static final int PHOTO_REQUEST_CUT = 3 /* 结果 */;
    /**
     * isInit becomes true after the first finished crop; isSetImg is true while the shown image
     * came from setImageUrl. getImageFile checks both.
     */
    private boolean isInit;
    private View rl_container;
    private boolean isSetImg;
    private View ib_del;
    OnChangeListener mOnChangeListener;
    String url;

    public PhotoListView2(final Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_photo_list, this);
        ll_container_view = findViewById(R.id.ll_container_view);
        iv_img = (BocopImageView) findViewById(R.id.iv_img);
        rl_container = findViewById(R.id.rl_container);
        findViewById(R.id.btn_add).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectPhotoDialog dialog = new SelectPhotoDialog(getContext());
                dialog.setOnSelectListener(new SelectPhotoDialog.OnSelectListener() {
                    @Override
                    public void onSelect(int which) {
                        // Index 0 of the dialog means camera; any other index means gallery.
                        if (which == 0) {
                            paizhao();
                        } else {
                            xiangce();
                        }
                    }
                });
                dialog.show();

            }
        });
        ib_del = findViewById(R.id.ib_del);
        ib_del.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("确定要删除吗?");
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming hides the image and the delete button, passes the listener
                        // the last url given to setImageUrl, null if none was set, and deletes the
                        // local file.
                        rl_container.setVisibility(View.GONE);
                        ib_del.setVisibility(View.GONE);
                        if (mOnChangeListener != null) {
                            mOnChangeListener.onDelImage(url);
                        }
                        temp.delete();
                    }
                });
                // Here the negative button confirms the delete and the positive button only closes
                // the dialog.
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        });
    }

    private void showShortToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * 拍照
     */
    private void paizhao() {
        if (Utils.isSdcardReady()) {
            // The camera app writes straight to outuri, so the folder must exist before it starts.
            if (!temp.getParentFile().exists()) {
                temp.getParentFile().mkdirs();
            }
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            /* 指定摄像头拍摄的相片文件存放的路径和文件名 */
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
            startActivityForResult_2(cameraIntent, PHOTO_REQUEST_TAKEPHOTO);
        } else {
            showShortToast("Sdcard卡不存在!");
        }
    }

    private void startActivityForResult_2(final Intent intent, final int requestCode) {
        // Throws ClassCastException if the view was inflated with a context that is not an
        // Activity.
        Activity activity = (Activity) getContext();
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 相册
     */
    private void xiangce() {
        if (!Utils.isSdcardReady()) {
            showShortToast("Sdcard卡不存在!");
            return;
        }
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_UNSPECIFIED);
        startActivityForResult_2(openAlbumIntent, PHOTO_REQUEST_GALLERY);
    }


    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or crop, are ignored and leave
        // the current image in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    // Success is judged by the temp file, which the camera was told to write
                    // through EXTRA_OUTPUT.
                    if (temp.exists() && temp.isFile()) {
                        startPhotoZoom(Uri.fromFile(temp));
                    } else {
                        Toast.makeText(getContext(), "拍照失败", Toast.LENGTH_SHORT).show();
                    }

                    break;

                case PHOTO_REQUEST_GALLERY:
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;

                case PHOTO_REQUEST_CUT:
                    // The crop asks for return-data false and writes to outuri, so its result is
                    // found in the temp file.
                    if (temp.exists()) {
                        uploadPic();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Requests a 1:1 crop scaled to 500 by 500 pixels, written to outuri and reported back as
     * PHOTO_REQUEST_CUT; WEBP is asked for on Android 4.0 and later, PNG before that.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
        intent.putExtra("return-data", false);
        if (Utils.getSystemVersionCode() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {// 4.0
            intent.putExtra("outputFormat", Bitmap.CompressFormat.WEBP);
        } else {
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
        }
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult_2(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Returns null when the shown image came from a URL, when the image area is hidden after a
     * delete, or before any crop has finished; otherwise returns the cropped file.
     */
    public File getImageFile() {
        boolean visible = rl_container.getVisibility() != View.GONE;
        if (isSetImg || !visible || !isInit) {
            return null;
        }
        return temp;
    }

    /**
     * Decodes the cropped file, shows it through BitmapTools.toCircleBitmap and reveals the delete
     * button; no network call is made here.
     */
    private void uploadPic() {
        if (temp.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(temp.getAbsolutePath());
            System.out.println("path: " + temp.getAbsolutePath());
            rl_container.setVisibility(View.VISIBLE);
            ib_del.setVisibility(View.VISIBLE);
            iv_img.setImageBitmap(BitmapTools.toCircleBitmap(bitmap));
            // Marks a local image as current, clearing any earlier setImageUrl state for
            // getImageFile.
            isInit = true;
            isSetImg = false;
        } else {
            Toast.makeText(getContext(), "发生错误，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        mOnChangeListener = onChangeListener;
    }

    public interface OnChangeListener {
        public void onDelImage(String url);
    }

    /**
     * Sets isSetImg so getImageFile returns null until a new crop completes; the url is kept for
     * onDelImage.
     */
    public void setImageUrl(String url) {
        isSetImg = true;
        this.url = url;
        rl_container.setVisibility(View.VISIBLE);
        iv_img.setImageUrl(url);
    }
}
