/*
 * Action sheet that itself takes or picks an avatar photo, crops it to a square and shows it as a
 * circle in the ImageView it was given. Camera and gallery both end in the crop activity, which
 * writes into the external photo.png; the camera also saves its full picture there first. The host
 * Activity must pass its results to onActivityResult. After a crop the ImageView is tagged with
 * that file, so a later dialog for the same view keeps it.
 */
package cn.gov.dalsaza.volunteer.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.utils.BitmapTools;
import cn.gov.dalsaza.volunteer.utils.Utils;

import java.io.File;

public class SelectTouxiangDialog extends Dialog {
	/**
	 * context must be an Activity, since it is cast to launch the camera, gallery and crop. iv may
	 * be null, in which case the crop result is decoded but shown nowhere.
	 */
	public SelectTouxiangDialog(Context context, ImageView iv) {
		super(context, R.style.ActionSheet);

		View contentView = View
				.inflate(context, R.layout.dialog_select_photo_type, null);
		setContentView(contentView);
		// A photo left by an earlier use is removed, so that a crop which writes nothing does not
		// bring it back; the avatar this screen has already chosen is kept.
		if (iv == null || !temp.equals(iv.getTag())) {
			temp.delete();
		}

		imageView = iv;
		activity = (Activity) context;
		findViewById(R.id.btn_paizhao).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnSelectListener != null) {
							mOnSelectListener.onSelect(0);
						}
						// The listener is told first, then the camera is launched and the sheet
						// closes. The host must keep this instance to forward the result to its
						// onActivityResult.
						paizhao();
						dismiss();
					}
				});

		findViewById(R.id.btn_xiangce).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnSelectListener != null) {
							mOnSelectListener.onSelect(1);
						}
						xiangce();
						dismiss();
					}
				});

		findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

	}

	private OnSelectListener mOnSelectListener;

	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}

	public interface OnSelectListener {
		void onSelect(int position);
	}

	/** 头像路径 */
	private File temp = new File(Utils.getExternalStoragePath(), "photo.png");
	/** 拍照 */
	public final static int PHOTO_REQUEST_TAKEPHOTO = 1;
	/** 从相册 中选取 */
	public static final int PHOTO_REQUEST_GALLERY = 2;
	/** 结果 */
	public static final int PHOTO_REQUEST_CUT = 3;

	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Built from temp, so camera output and crop output both land in photo.png. Field initializers
	 * run before the constructor body, which lets the constructor use temp although it is declared
	 * lower down.
	 */
	private Uri outuri = Uri.fromFile(temp);
	private ImageView imageView;
	private Activity activity;

	private void paizhao() {
		// 如果有SD卡，直接用手机的摄影机进行拍照
		if (Utils.isSdcardReady()) {
			Intent cameraintent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The full-size picture is written to temp and then cropped from that same file back
			// into it.
			cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
			startActivityForResult(cameraintent, PHOTO_REQUEST_TAKEPHOTO);
		} else {
			showShortToast("Sdcard卡不存在!");
		}
	}

	private void startActivityForResult(Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	private void showShortToast(String str) {
		Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
	}

	private void xiangce() {
		// 读取存储卡中图片
		if (Utils.isSdcardReady()) {
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
			openAlbumIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(openAlbumIntent, PHOTO_REQUEST_GALLERY);
		} else {
			showShortToast("Sdcard卡不存在!");
		}
	}

	/**
	 * Results other than RESULT_OK are ignored. Only request codes 1, 2 and 3 are handled, so the
	 * host must forward results with these codes here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				if (temp.exists() && temp.isFile()) {
					// 拍照的返回值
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
				// Crop writes into temp through outuri; a missing file means no crop output, and
				// nothing is shown. Leftovers of an earlier use are removed in the constructor.
				if (temp.exists()) {
					uploadPic();
				}
				break;
			}
		}
	}

	/**
	 * Same crop request as in PhotoListView_bak: a 1:1 area scaled to 500 by 500 pixels and saved
	 * as PNG through outuri into temp, with no bitmap returned in the result.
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
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Decodes temp and shows it as a circle. The tag set to temp is what the constructor compares
	 * on the next open, so the file behind the displayed avatar is not deleted then.
	 */
	private void uploadPic() {
		if (temp.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(temp.getAbsolutePath());
			if (imageView != null) {
				imageView.setImageBitmap(BitmapTools.toCircleBitmap(bitmap));
				imageView.setTag(temp);
			}
			System.out.println("path: " + temp.getAbsolutePath());
		} else {
			Toast.makeText(getContext(), "发生错误，请重试", Toast.LENGTH_SHORT).show();
		}
	}
}
