/*
 * Lets the user pick an avatar from the camera or from a gallery picker, then shows it as a circle
 * bitmap in the given ImageView and tags that view with an image file. The dialog starts each
 * activity through the host Activity, so the host has to pass its onActivityResult calls on to
 * this dialog's onActivityResult before any result lands. Both paths share imgFile, a fixed file
 * in external storage that the constructor deletes first. A camera result is copied into the cache
 * directory and that copy becomes the tag, while a gallery result is saved to imgFile and imgFile
 * itself is tagged.
 */
package cn.gov.dalsaza.volunteer.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.utils.BitmapTools;
import cn.gov.dalsaza.volunteer.utils.Utils;

import com.dratania.ofa.log.Logger;

import java.io.File;
import java.io.IOException;

public class SelectTouxiangDialog_bak extends Dialog {
	private final String IMAGE_TYPE = "image/*";
	/**
	 * Gallery request code; it differs from the public codes 1 to 3, so onActivityResult can tell
	 * a gallery result apart from camera and crop results.
	 */
	private final int IMAGE_CODE = 100;
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	// 拍照
	public static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	// 从相册选择
	public static final int PHOTO_REQUEST_GALLERY = 2;
	// 结果
	public static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * Told which button was pressed, 0 for camera and 1 for gallery, before the matching intent is
	 * started.
	 */
	private OnSelectListener mOnSelectListener;
	private ImageView imageView;
	/**
	 * Result intents are started through this Activity; the cast in the constructor throws
	 * ClassCastException when the context is not an Activity.
	 */
	private Activity activity;
	
	public SelectTouxiangDialog_bak(Context context, ImageView imageView) {
		super(context, R.style.ActionSheet);
		View contentView = View.inflate(context, R.layout.dialog_select_photo_type, null);
		setContentView(contentView);

		this.imageView = imageView;
		activity = (Activity) context;
		
		// The listener runs first, then the intent is started, then the dialog closes, so the
		// result arrives after the dialog is gone.
		findViewById(R.id.btn_paizhao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		
		// Deleting any leftover file here means the isFile checks in onActivityResult only see a
		// photo written after this dialog was built.
		imgFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.png");
		imgFile.delete();
		outuri = Uri.fromFile(imgFile);
	}

	public interface OnSelectListener {
		void onSelect(int position);
	}

	public void setOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}

	private Uri outuri;
	private File imgFile;

	/**
	 * Stops with a toast when Utils reports no storage. Otherwise the camera is started under
	 * PHOTO_REQUEST_TAKEPHOTO.
	 */
	private void paizhao() {
		if (!Utils.isSdcardReady()) {
			showShortToast("Sdcard卡不存在!");
			return;
		}
		
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is asked to write to outuri; onActivityResult falls back on the "data"
		// extra's thumbnail when no file was written.
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
		startActivityForResult(cameraintent, PHOTO_REQUEST_TAKEPHOTO);
	}
	
	/**
	 * Routes the launch through the host Activity, so the result reaches the Activity first and
	 * only gets here if it is passed on.
	 */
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
		
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType(IMAGE_TYPE);
		startActivityForResult(getAlbum, IMAGE_CODE);
	}
	
	/**
	 * Drops any result that is not RESULT_OK, such as a cancel, and then branches on the request
	 * code the intent was started with.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("res: " + (resultCode == Activity.RESULT_OK));
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// A camera that writes only to EXTRA_OUTPUT returns no data or no extras.
			Bitmap bp = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
			// The capture fails only when there is neither a thumbnail nor a file; either one is
			// enough to go on.
			if (bp == null && !imgFile.isFile()) {
				Toast.makeText(getContext(), "拍照失败!", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// The thumbnail is saved only when the camera wrote no file to outuri, so a full
			// resolution photo is kept.
			if (!imgFile.isFile()) {
				BitmapTools.saveBitmap(bp, imgFile);
			}
			
			Logger.d("bp: " + bp);
			
			// Checked again after the thumbnail save, so a save that wrote nothing shows the
			// failure toast instead of calling uploadPic.
			if (!(imgFile.exists() && imgFile.isFile())) {
				Toast.makeText(getContext(), "拍照失败", Toast.LENGTH_SHORT).show();
			} else {
				uploadPic();
			}
			break;
		case IMAGE_CODE:
			Logger.d("");
			// A gallery result with no intent is dropped without any message.
			if (data == null)
				return;

			ContentResolver resolver = getContext().getContentResolver();
			try {
				// 获得图片的uri
				Uri originalUri = data.getData();
				// Loads the full picked image from the content URI; an IOException falls to the
				// catch below and shows a long toast.
				final Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
				if (bm == null) {
					Toast.makeText(getContext(), "发生错误，请重试", Toast.LENGTH_SHORT).show();
					break;
				}

				if (imageView != null) {
					// The old drawable is cleared before the circle bitmap is set, as in uploadPic.
					imageView.setImageDrawable(null);
					imageView.setImageBitmap(BitmapTools.toCircleBitmap(bm));
					
					// The old file is removed before the picked image is written to the same path.
					imgFile.delete();
					// Saved before the tag is set, so the tagged file is complete when a caller
					// reads it.
					BitmapTools.saveBitmap(bm, imgFile);
					
					Logger.d("图片已设置...");
					imageView.setTag(imgFile);
				}
				
				System.out.println("path: " + imgFile.getAbsolutePath());

				break;
			} catch (IOException e) {
				Logger.e(e.toString());
				Toast.makeText(getContext(), "图片获取失败", Toast.LENGTH_LONG).show();
			}
			
			break;
		// The result of the crop activity started by startPhotoZoom; the image is shown only if
		// imgFile exists.
		case PHOTO_REQUEST_CUT:
			if (imgFile.exists()) {
				uploadPic();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		 // Asks the system crop activity for a square 1:1 crop scaled to 500 by 500 PNG, with
		 // return-data false so no bitmap comes back in the intent; the result arrives as
		 // PHOTO_REQUEST_CUT.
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
		 intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	/**
	 * Copies imgFile into the cache directory, decodes the copy, shows it as a circle, then
	 * deletes imgFile and tags the view with the copy. The tagged file therefore outlives the
	 * delete here and the delete in the next dialog's constructor.
	 */
	private void uploadPic() {
		if (imgFile.exists()) {
			if (imageView != null) {
				imageView.setImageDrawable(null);
				// A fixed name, so each upload overwrites the previous cached copy.
				File temp = new File(getContext().getCacheDir(), "temp_img.png");
				BitmapTools.copyFile(imgFile.getAbsolutePath(), temp.getAbsolutePath());
				Bitmap bitmap = BitmapFactory.decodeFile(temp.getAbsolutePath());
				imageView.setImageBitmap(BitmapTools.toCircleBitmap(bitmap));
				
				imgFile.delete();
				
				Logger.d("图片已设置...");
				imageView.setTag(temp);
			}
			System.out.println("path: " + imgFile.getAbsolutePath());
		} else {
			Toast.makeText(getContext(), "发生错误，请重试", Toast.LENGTH_SHORT).show();
		}
	}
}
