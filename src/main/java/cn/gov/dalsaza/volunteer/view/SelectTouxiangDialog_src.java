/*
 * Lets the user take an avatar photo or pick one from the gallery, crops it with the system crop
 * activity, and shows the result as a circle bitmap in the given ImageView. Every step goes
 * through the host Activity's results, which must be passed to onActivityResult. Calls run in
 * order: the camera or gallery result starts the crop, and the crop result calls uploadPic. The
 * camera output, the crop output and the file tagged on the view are all the single temp file
 * behind outuri, so each new capture overwrites the last one.
 */
package cn.gov.dalsaza.volunteer.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.utils.BitmapTools;
import cn.gov.dalsaza.volunteer.utils.Utils;

import java.io.File;

public class SelectTouxiangDialog_src extends Dialog {

	// 拍照
	public static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	// 从相册选择
	public static final int PHOTO_REQUEST_GALLERY = 2;
	// 结果
	public static final int PHOTO_REQUEST_CUT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private OnSelectListener mOnSelectListener;
	
	/**
	 * The one shared image path, kept in a fixed folder under external storage; paizhao creates
	 * that folder when needed.
	 */
	private File temp = new File(Utils.getExternalStoragePath() + "/vfin_wallet/imagephoto.png");
	private Uri outuri = Uri.fromFile(temp);

	private ImageView imageView;
	private Activity activity;
	
	/**
	 * The context must be an Activity, since the cast below throws ClassCastException otherwise.
	 */
	public SelectTouxiangDialog_src(Context context, ImageView imageView) {
		super(context, R.style.ActionSheet);
		View contentView = View.inflate(context, R.layout.dialog_select_photo_type, null);
		setContentView(contentView);

		this.imageView = imageView;
		activity = (Activity) context;
		
		findViewById(R.id.btn_paizhao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 means camera and 1 means gallery; the listener hears about it before
				// the intent starts.
				if (mOnSelectListener != null) {
					mOnSelectListener.onSelect(0);
				}
				paizhao();
				dismiss();
			}
		});
		findViewById(R.id.btn_xiangce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSelectListener != null) {
					mOnSelectListener.onSelect(1);
				}
				xiangce();
				dismiss();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface OnSelectListener {
		void onSelect(int position);
	}

	public void setOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}

	/**
	 * Stops with a toast when Utils reports no storage. Otherwise it makes sure temp's folder
	 * exists and starts the camera, which writes to outuri.
	 */
	private void paizhao() {
		if (!Utils.isSdcardReady()) {
			showShortToast("Sdcard卡不存在!");
			return;
		}
		
		// The folder temp lives in is created with any missing parent folders.
		File file = temp.getParentFile();
		if (!file.exists()) {
			file.mkdirs();
		}
		
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
		startActivityForResult(cameraintent, PHOTO_REQUEST_TAKEPHOTO);
	}
	
	private void startActivityForResult(Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	private void showShortToast(String str) {
		Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
	}

	private void xiangce() {
		if (!Utils.isSdcardReady()) {
			showShortToast("Sdcard卡不存在!");
			return;
		}

		// Picks from the MediaStore external images table; the chosen item's content URI comes
		// back in data.getData() and becomes the crop input.
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResult(openAlbumIntent, PHOTO_REQUEST_GALLERY);
	}
	
	/**
	 * Ignores results that are not RESULT_OK. A camera or gallery result starts the crop, and the
	 * crop result shows the image.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera writes to outuri instead of returning data, so success is judged by temp
			// being a file.
			if (!(temp.exists() && temp.isFile())) {
				Toast.makeText(getContext(), "拍照失败", Toast.LENGTH_SHORT).show();
			} else {
				startPhotoZoom(Uri.
						fromFile(temp));
			}
			break;
		case PHOTO_REQUEST_GALLERY:
			// A gallery result with no intent is dropped without any message.
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case PHOTO_REQUEST_CUT:
			if (temp.exists()) {
				uploadPic();
			}
			break;
		}
	}

	/**
	 * 剪切图片
	 */
	private void startPhotoZoom(Uri uri) {
		 // Sends the crop output to outuri, so the cropped image overwrites temp even when temp
		 // was also the input. The crop is requested as 1:1 at 500 by 500, with return-data false.
		 Intent intent = new Intent("com.android.camera.action.CROP");
		 intent.setDataAndType(uri, "image/*");
		 // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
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
		 intent.putExtra("output", outuri);
		 intent.putExtra("return-data", false);
		// The output format depends on the system version from Utils: WEBP at ICE_CREAM_SANDWICH
		// or later, otherwise PNG.
		if (Utils.getSystemVersionCode() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent.putExtra("outputFormat", Bitmap.CompressFormat.WEBP);
		} else {
			intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
		}
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * Decodes temp, shows it as a circle and tags the view with temp, so a caller can read the tag
	 * to get the file. A missing file gives a retry toast.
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
