/*
 * Lets the user attach one photo, either taken with the camera or picked from the gallery and
 * cropped, shows it as a circle, and lets it be deleted on screen or through a server call. The
 * add button opens SelectPhotoDialog, and its choice starts the camera or the gallery through the
 * host Activity. The host must pass its results back into onActivityResult, which saves or crops
 * into the shared imgFile and then calls uploadPic to show it. setImageUrl shows a remote image
 * instead, and getImageFile reports the local file only while it is the one on display.
 */
package cn.gov.dalsaza.volunteer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.IApplication;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.bean.ServiceInfo;
import cn.gov.dalsaza.volunteer.utils.BitmapTools;
import cn.gov.dalsaza.volunteer.utils.Utils;

import com.dratania.ofa.log.Logger;
import com.dratania.ofa.ui.BocopImageView;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoListView_bak extends LinearLayout {

	/** 拍照 */
	public final static int PHOTO_REQUEST_TAKEPHOTO = 10;
	/** 从相册 中选取 */
	public static final int PHOTO_REQUEST_GALLERY = 12;
	/** 结果 */
	public static final int PHOTO_REQUEST_CUT = 13;

	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * ib_del shows with rl_container; uploadPic shows it again after a delete hid it.
	 */
	private View ll_container_view, rl_container, ib_del;
	/**
	 * External temp_photo.png. The camera thumbnail is saved here, and the crop activity writes
	 * here through outuri.
	 */
	private File imgFile;
	private BocopImageView iv_img;
	private Uri outuri;
	OnChangeListener mOnChangeListener;
	
	/**
	 * isInit turns true once uploadPic has shown a local photo. isSetImg turns true in setImageUrl
	 * and false again in uploadPic, so it records which source was set last.
	 */
	private boolean isSetImg, isInit;
	
	private ServiceInfo serviceInfo;
	
	/**
	 * Last URL passed to setImageUrl, handed to onDelImage on delete; it stays null if only a
	 * local photo was set.
	 */
	String url;
	
	public PhotoListView_bak(final Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_photo_list, this);
		ll_container_view = findViewById(R.id.ll_container_view);
		iv_img = (BocopImageView) findViewById(R.id.iv_img);
		rl_container = findViewById(R.id.rl_container);
		findViewById(R.id.btn_add).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final SelectPhotoDialog dialog = new SelectPhotoDialog(
						getContext());
				dialog.setOnSelectListener(new SelectPhotoDialog.OnSelectListener() {

					@Override
					public void onSelect(int position) {
						// Position 0 is the camera button of SelectPhotoDialog and 1 is its
						// gallery button.
						if (position == 0) {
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
		ib_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("确定要删除吗?");
				// The confirm action sits on the negative button, and the cancel label on the
				// positive one.
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A record without a server id is only removed on screen. One with an id
						// is first deleted on the server with step=22, and the screen changes only
						// in onSuccess.
						if (serviceInfo == null || TextUtils.isEmpty(serviceInfo.getId())) {
							rl_container.setVisibility(View.GONE);
							ib_del.setVisibility(View.GONE);
							if (mOnChangeListener != null) {
								mOnChangeListener.onDelImage(url);
							}
							imgFile.delete();
						} else {
							final ProgressDialog pDialog = new ProgressDialog(getContext());
							pDialog.show();
							// This local url shadows the field, so the success callback below
							// names PhotoListView_bak.this.url to report the image URL rather than
							// the request URL.
							String url = IApplication.getInstance().getHttpPrefix()+"/api.php?step=22&id="+serviceInfo.getId();
							EHAsyncHttpClient.getInstance().get(url, null, new EHResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, Object bean, JSONArray array, JSONObject response) {
									rl_container.setVisibility(View.GONE);
									ib_del.setVisibility(View.GONE);
									if (mOnChangeListener != null) {
										mOnChangeListener.onDelImage(PhotoListView_bak.this.url);
									}
									imgFile.delete();
								}
								
								@Override
								public void onFinish() {
									pDialog.dismiss();
								}
							});
						}
					}
				});
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
		// One fixed file shared by the camera save and the crop output, so each new pick
		// overwrites the previous one. A photo left by an earlier screen is removed, so that a
		// crop which writes nothing does not bring it back.
		imgFile = new File(Environment.getExternalStorageDirectory(),
				"temp_photo.png");
		imgFile.delete();
		outuri = Uri.fromFile(imgFile);
	}

	private void showShortToast(String str) {
		Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
	}

	private void paizhao() {
		// 如果有SD卡，直接用手机的摄影机进行拍照
		if (Utils.isSdcardReady()) {
			Intent cameraintent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult_2(cameraintent, PHOTO_REQUEST_TAKEPHOTO);
		} else {
			showShortToast("Sdcard卡不存在!");
		}
	}

	/**
	 * Casts the context, so the view must be inflated with an Activity context or a
	 * ClassCastException is thrown; the result arrives in that Activity's onActivityResult.
	 */
	private void startActivityForResult_2(Intent intent, int requestCode) {
		Activity activity = (Activity) getContext();
		activity.startActivityForResult(intent, requestCode);
	}

	private void xiangce() {
		// 读取存储卡中图片
		if (Utils.isSdcardReady()) {
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
			openAlbumIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult_2(openAlbumIntent, PHOTO_REQUEST_GALLERY);
		} else {
			showShortToast("Sdcard卡不存在!");
		}
	}

	/**
	 * Must be called by the host Activity with its own results. Anything other than RESULT_OK,
	 * such as a cancelled camera, is ignored. Gallery picks go through cropping first, while
	 * camera shots skip it and are shown at once.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_CUT:
				if (imgFile.exists()) {
					uploadPic();
				}
				break;
			case PHOTO_REQUEST_TAKEPHOTO:
				// The camera intent carries no EXTRA_OUTPUT, so the camera returns only a small
				// bitmap in the data extra, which is written to imgFile before display.
				Bitmap bp = (Bitmap) data.getExtras().get("data");
				if (bp == null) {
					Toast.makeText(getContext(), "拍照失败!", Toast.LENGTH_SHORT).show();
				} else {
					// 拍照的返回值
					BitmapTools.saveBitmap(bp, imgFile);
					Logger.d("bp: " + bp.toString());
					if (imgFile.exists() && imgFile.isFile()) {
						uploadPic();
					} else {
						Toast.makeText(getContext(), "拍照失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case PHOTO_REQUEST_GALLERY:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			}
		}
	}

	/**
	 * Asks the system crop activity for a 1:1 area scaled to 500 by 500 pixels and written as PNG
	 * to outuri, that is imgFile. With return-data false the result comes only through that file,
	 * which is why the crop case checks imgFile.exists().
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		intent.putExtra("output", outuri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult_2(intent, PHOTO_REQUEST_CUT);
	}

	public File getImageFile() {
		// Example: a local pick leaves isInit true and isSetImg false, so the file is returned. A
		// later setImageUrl sets isSetImg and gives null, and a delete hides rl_container and also
		// gives null.
		return (!isSetImg && rl_container.getVisibility() != View.GONE && isInit) ? imgFile : null;
	}
	
	private void uploadPic() {
		if (imgFile.exists()) {
			System.out.println("path: " + imgFile.getAbsolutePath());
			rl_container.setVisibility(View.VISIBLE);
			ib_del.setVisibility(View.VISIBLE);
			// The photo is copied into the app cache and the bitmap is decoded from that copy;
			// each call overwrites the same cache file.
			File file = new File(getContext().getCacheDir(), "temp_img.png");
			BitmapTools.copyFile(imgFile.getAbsolutePath(),
					file.getAbsolutePath());
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			iv_img.setImageBitmap(BitmapTools.toCircleBitmap(bitmap));
			Logger.d("图片已设置...");
			isInit = true;
			isSetImg = false;
		} else {
			Toast.makeText(getContext(), "发生错误，请重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setOnChangeListener(OnChangeListener listener) {
		mOnChangeListener = listener;
	}
	
	public interface OnChangeListener {
		void onDelImage(String url);
	}

	public void setServiceInfo(ServiceInfo serviceInfo) {
	    this.serviceInfo = serviceInfo;
	}

    /**
     * Shows a remote image; unlike uploadPic, it leaves ib_del's visibility as it was.
     */
    public void setImageUrl(String url) {
        isSetImg = true;
        this.url = url;
        rl_container.setVisibility(View.VISIBLE);
        iv_img.setImageUrl(url);
    }
	
}
