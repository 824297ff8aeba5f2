/*
 * Shows a volunteer's service records and a form for adding a new one, on two tabs switched by
 * service_switch. Tab 0 lists the records cached in DataManager and opens MyServiceDetails on tap
 * or deletes on long press. Tab 1 is a form whose RelativeLayout rows open pickers or
 * CommonChangeInfoActivity. The title-bar button on tab 1 validates the form in submitInfo, may
 * upload the photo first, and then posts the record in submit. Editor results come back through
 * onActivityResult using the shared lastClickItem and lastClickPosition.
 */
package cn.gov.dalsaza.volunteer.activity.benefit;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.activity.CommonChangeInfoActivity;
import cn.gov.dalsaza.volunteer.adapter.MyServiceAdapter;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.app.IApplication;
import cn.gov.dalsaza.volunteer.app.UserDefaults;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.bean.MemberInfo;
import cn.gov.dalsaza.volunteer.bean.ServiceInfo;
import cn.gov.dalsaza.volunteer.network.MemberNet;
import cn.gov.dalsaza.volunteer.view.PhotoListView_bak;
import cn.gov.dalsaza.volunteer.view.ServiceSwitchView;
import cn.gov.dalsaza.volunteer.view.numberpicker.SelectNumberDialog;
import cn.gov.dalsaza.volunteer.view.selectcattype.SelectCatidDialog;
import cn.gov.dalsaza.volunteer.view.selectcattype.SelectTypeidDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.dratania.ofa.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 我的服务
 * 
 */
public class MyServiceActivity extends BaseActivity {

	/**
	 * Counts the RelativeLayout rows found in init. Each row keeps the value from before the
	 * increment, so the first row is 0 and the second is 1. The row order in the layout therefore
	 * decides which branch of onBasicInfoItemClick a row runs.
	 */
	private int idx = 0;
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:dd", Locale.CHINA);
	private ListView lv;
	private MyServiceAdapter adapter;
	private ServiceSwitchView service_switch;
	/**
	 * Index of the selected tab: 0 is the list and 1 is the form. The title-bar button uses it to
	 * choose between refresh and submit.
	 */
	private int mPosition;

	private TextView tv_service_date, tv_service_time;
	private TextView tv_is_open;
	private TextView tv_service_mood;
	private EditText et_servicename;

	/**服务内容栏目*/
	private TextView tv_column;
	/**服务内容类别*/
	private TextView tv_category;

	/**
	 * 最后点击的条目
	 */
	private ViewGroup lastClickItem;
	/**
	 * Also used as the request code when a row starts an editor activity, so onActivityResult can
	 * match the result to the row.
	 */
	private int lastClickPosition;
	private CheckBox cb;

	private View pb;
	private View ll_data;

	private View ll_my_record;

	private Map<Integer, Map<String, String>> dataMap = new HashMap<>();

	/**
	 * 照片列表
	 */
	private PhotoListView_bak plv;

	/**
	 * 栏目id
	 */
	private int mCatid = -1;
	/**
	 * 二级栏目id
	 */
	private int mTypeid = -1;
	/**
	 * 服务图片url
	 */
	private String imageUrl = "";
	/**
	 * 服务小时
	 */
	private String mHour;
	/**
	 * 服务分钟
	 */
	private String mMins;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_my_service, FLAG_TITLE_LINEARLAYOUT);
	}

	@Override
	public void init() {
		getTitlebarView().setTitle("我的服务").setRightText("刷新").setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button refreshes on the list tab and submits on the form tab; the tab
				// listener below changes its label to match.
				if (mPosition == 0) refresh();
				else submitInfo();
			}
		});
		cb = (CheckBox) findViewById(R.id.cb);
		plv = (PhotoListView_bak) findViewById(R.id.plv);
		ll_data = findViewById(R.id.ll_data);
		ll_my_record = findViewById(R.id.ll_my_record);
		pb = findViewById(R.id.pb);
		lv = (ListView) findViewById(R.id.lv);
		service_switch = (ServiceSwitchView) findViewById(R.id.service_switch);

		tv_column = (TextView) findViewById(R.id.tv_column);
		tv_category = (TextView) findViewById(R.id.tv_category);

		tv_service_date = (TextView) findViewById(R.id.tv_service_date);
		tv_service_time = (TextView) findViewById(R.id.tv_service_time);
		tv_is_open = (TextView) findViewById(R.id.tv_is_open);
		tv_service_mood = (TextView) findViewById(R.id.tv_service_mood);
		et_servicename = (EditText) findViewById(R.id.et_servicename);

		// Switching tabs only toggles which panel is visible and relabels the title button; no
		// data is reloaded here.
		service_switch.setOnItemClickListener(new ServiceSwitchView.OnItemClickListener() {
			@Override
			public void onItemClick(ServiceSwitchView parent, int position) {
				mPosition = position;
				if (position == 0) {
					lv.setVisibility(View.VISIBLE);
					ll_my_record.setVisibility(View.GONE);
					getTitlebarView().setRightText("刷新");
				} else if (position == 1) {
					lv.setVisibility(View.GONE);
					ll_my_record.setVisibility(View.VISIBLE);
					getTitlebarView().setRightText("提交");
				}
			}
		});

		adapter = new MyServiceAdapter(this);
		lv.setAdapter(adapter);

		// Children that are not RelativeLayout get no listener and use up no index. With children
		// [LinearLayout, RelativeLayout, RelativeLayout], the two rows get positions 0 and 1.
		ViewGroup ll_info_container = (ViewGroup) findViewById(R.id.ll_my_record);
		for (int i = 0; i < ll_info_container.getChildCount(); i++) {
			// Copied before idx is incremented so that each listener holds its own row index
			// rather than the final count.
			final int position = idx;
			View child = ll_info_container.getChildAt(i);
			if (child instanceof RelativeLayout) {
				child.setClickable(true);
				if (child instanceof ViewGroup) {
					final ViewGroup viewGroup = (ViewGroup) child;
					idx++;
					child.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBasicInfoItemClick(viewGroup, position);
						}
					});
				}
			}
		}

		// Request code 1 is handled in onActivityResult: a RESULT_OK from the details screen
		// triggers refresh.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyServiceActivity.this, MyServiceDetails.class);
				intent.putExtra("info", adapter.getItem(position));
				startActivityForResult(intent, 1);
			}
		});

		// Returning true consumes the long press. Deletion happens only after confirmation and a
		// successful server call.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick (AdapterView<?> parent, View view, final int position, long id) {
				// AlertDialog
				final ServiceInfo info = adapter.getItem(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(MyServiceActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定要删除吗?");
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick (DialogInterface dialog, int which) {
						String url = IApplication.getInstance().getHttpPrefix()
							+ "/api.php?step=16&id="
							+ info.getId();
						EHAsyncHttpClient.getInstance().get(url, new EHResponseHandler() {
							@Override
							public void onStart () {
								showLoadingDialog();
							}

							@Override
							public void onSuccess (int statusCode, Header[] headers, Object responseBean, JSONArray array,
								JSONObject response) {
								// Removes the item at the position captured when the dialog
								// opened, then hands the same list back to the adapter.
								List<ServiceInfo> service = adapter.getData();
								service.remove(position);
								adapter.setData(service);
							}

							@Override
							public void onFinish () {
								dismissLoadingDialog();
							}
						});
					}
				});
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick (DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				return true;
			}
		});
	}

	/**
	 * Dispatches on the row index set in init. In each row, child 0 is the label and child 1 is
	 * the value TextView. Branch 1 can return early, and then it does not update lastClickItem or
	 * lastClickPosition.
	 */
	private void onBasicInfoItemClick (final ViewGroup viewGroup, int position) {

		if (position == 0) {
			final TextView content = (TextView) viewGroup.getChildAt(1);
			SelectCatidDialog dialog = new SelectCatidDialog(this);
			dialog.setOnChoseListener(new SelectCatidDialog.OnChoseListener() {
				@Override
				public void onChose (String name, int catid) {
					// A new catid clears the category text and resets mTypeid to -1, so submitInfo
					// demands a fresh category choice.
					mCatid = catid;
					content.setText(name);
					tv_category.setText("");

					mTypeid = -1;
					// For catid 14 the category is fixed to 85 and both labels are filled in, and
					// branch 1 then skips its dialog.
					if (mCatid == 14) {
						tv_category.setText("其它公益");
						tv_column.setText("其它公益");
						mTypeid = 85;
					}
				}
			});
			dialog.show();
		} else if (position == 1) {
			if (mCatid == 14) return;
			// Categories depend on the catid, so the category dialog cannot be built before a
			// catid is chosen.
			if (mCatid == -1) {
				showLongToast("请先选择栏目");
				return;
			}
			final TextView content = (TextView) viewGroup.getChildAt(1);
			SelectTypeidDialog dialog = new SelectTypeidDialog(this, mCatid);
			dialog.setOnChoseListener(new SelectTypeidDialog.OnChoseListener() {
				@Override
				public void onChose (String name, int typeid) {
					content.setText(name);
					mTypeid = typeid;
				}
			});
			dialog.show();
		} else if (position == 2) {
			// The picker opens on today's date. Both DatePicker and Calendar.set use zero-based
			// months, so the month passes straight through before it is formatted as yyyy-MM-dd.
			DatePickerDialog dateDialog;
			Calendar newCalendar = Calendar.getInstance();
			dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar newDate = Calendar.getInstance();
					newDate.set(year, monthOfYear, dayOfMonth);
					tv_service_date.setText(dateFormatter.format(newDate.getTime()));
				}

			}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
		} else if (position == 3) {
			final TextView content = (TextView) viewGroup.getChildAt(1);
			SelectNumberDialog dialog = new SelectNumberDialog(this);
			dialog.setOnChoseListener(new SelectNumberDialog.OnChoseListener() {
				@Override
				public void onChose (SelectNumberDialog dialog, int hour, int mins) {
					// Stored as strings for the servicehour and servicemin parameters. A non-null
					// mHour is what submitInfo takes to mean a duration was chosen; for example,
					// hour 2 and mins 30 shows "2小时30分钟".
					mHour = hour + "";
					mMins = mins + "";
					content.setText(hour + "小时" + mins + "分钟");
				}
			});
			dialog.show();
		} else if (position == 4) {
			// Reuses the option editor with the sex-container type. A current value of "是" maps to
			// choice 0, and anything else, including empty text, maps to 1. The editor's answer
			// comes back in the "sex" extra.
			final TextView label = (TextView) viewGroup.getChildAt(0);
			final TextView content = (TextView) viewGroup.getChildAt(1);
			Intent intent = new Intent(this, CommonChangeInfoActivity.class);
			intent.putExtra("type", R.id.ll_sex_container);
			intent.putExtra("label", label.getText().toString());
			intent.putExtra("phone", true);
			int choice;
			if (content.getText().toString().trim().equals("是")) {
				choice = 0;
			} else {
				choice = 1;
			}
			Logger.d("sex: " + choice);
			intent.putExtra("sex", choice);
			ArrayList<String> strArray = new ArrayList<String>();
			strArray.add("是");
			strArray.add("否");
			intent.putStringArrayListExtra("strArray", strArray);
			startActivityForResult(intent, position);
		} else if (position == 5) {
			// 弹出对话框选择
			final TextView content = (TextView) viewGroup.getChildAt(1);
			// Mood is picked from three fixed strings, and the chosen text is written straight
			// into the row.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择心情");
			final String[] moods = { "开心", "一般", "愤怒" };
			builder.setItems(moods, new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					content.setText(moods[which]);
				}
			});
			builder.show();
		} else {
			// Generic text editor: the current text is passed in as "content", and the edited text
			// comes back in the "data" extra.
			final TextView label = (TextView) viewGroup.getChildAt(0);
			final TextView content = (TextView) viewGroup.getChildAt(1);
			Intent intent = new Intent(this, CommonChangeInfoActivity.class);
			intent.putExtra("type", R.id.ll_text_container);
			intent.putExtra("label", label.getText().toString());
			if (position == 3 || position == 2) {
				intent.putExtra("phone", true);
			}
			intent.putExtra("content", content.getText().toString());
			startActivityForResult(intent, position);
		}
		// Recorded after the dispatch so that onActivityResult knows which row's value TextView to
		// update.
		lastClickItem = viewGroup;
		lastClickPosition = position;
	}

	@Override
	public void loadData () {
		pb.setVisibility(View.INVISIBLE);
		ll_data.setVisibility(View.VISIBLE);
		adapter.setData(DataManager.getInstance().getMemberInfo().getService());
	}

	/**
	 * Fetches fresh data by logging in again with the cached username and password.
	 */
	public void refresh () {
		pb.setVisibility(View.VISIBLE);
		ll_data.setVisibility(View.INVISIBLE);
		final MemberInfo info = DataManager.getInstance().getMemberInfo();
		Logger.d("username : " + info.getUsername());

		MemberNet.login(info.getUsername(), info.getPwd(), new EHResponseHandler<MemberInfo>(MemberInfo.class) {
			@Override
			public void onSuccess (int statusCode, Header[] headers, MemberInfo responseBean, JSONArray array,
				JSONObject response) {
				// The credentials are copied onto the returned bean before it replaces the cached
				// member, and they are saved as the last login.
				responseBean.setUsername(info.getUsername());
				responseBean.setPwd(info.getPwd());
				DataManager.getInstance().setMemberInfo(responseBean);
				UserDefaults.saveLastLoginPwd(info.getPwd());
				UserDefaults.saveLastLoginId(info.getUsername());
				adapter.setData(responseBean.getService());
			}

			@Override
			public void onFinish () {
				// Runs whether or not the login succeeded, so the progress view never stays up.
				dismissLoadingDialog();
				pb.setVisibility(View.INVISIBLE);
				ll_data.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 提交数据
	 */
	private void submitInfo () {
		// Each check shows a toast and stops at the first failure, in this order: content, catid,
		// category, date, duration, agreement, mood.
		if (TextUtils.isEmpty(et_servicename.getText().toString())) showLongToast("请输入服务内容");
		else if (mCatid == -1) showLongToast("请选择栏目");
		else if (mTypeid == -1) showLongToast("请选择类别");
		else if (TextUtils.isEmpty(tv_service_date.getText().toString())) showLongToast("请输入服务日期");
		else if (mHour == null) showLongToast("请输入服务时间");
		else {
			int isOpen;
			// Only a public record ("是") requires the agreement checkbox.
			if (tv_is_open.getText().toString().trim().equals("是")) isOpen = 1;
			else isOpen = 0;
			if (isOpen == 1 && !cb.isChecked()) {
				showLongToast("请同意协议");
				return;
			}
			if (TextUtils.isEmpty(tv_service_mood.getText().toString())) showLongToast("请选择服务心情");
			else {
				// When a photo is chosen, it is uploaded first and submit runs only from the
				// upload's onSuccess with the returned "picture" URL. If the upload fails, nothing
				// is submitted. Without a photo, imageUrl keeps its current value.
				if (plv.getImageFile() != null) {
					// uplode the image and get the url
					RequestParams params = new RequestParams();
					try {
						params.put("picture", plv.getImageFile());
					} catch (Exception e) {
						e.printStackTrace();
						showLongToast("图片获取失败");
						return;
					}

					String url = IApplication.getInstance().getHttpPrefix() + "/api.php?step=20";
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(url, params, new EHResponseHandler() {
						@Override
						public void onStart () {
							showLoadingDialog();
						}

						@Override
						public void onSuccess (int statusCode, Header[] headers, Object responseBean, JSONArray array,
							JSONObject response) {
							Logger.d("res: " + response.toString());
							imageUrl = response.optString("picture");
							submit();
						}

						@Override
						public void onFinish () {
							dismissLoadingDialog();
						}
					});

				} else submit();
			}
		}
	}

	/**
	 * Sends isopen as the row text ("是" or "否"), not the 0 or 1 computed in submitInfo. On success
	 * it returns RESULT_OK to the caller and closes.
	 */
	private void submit () {
		RequestParams params = new RequestParams();
		params.put("catid", mCatid + "");
		params.put("typeid", mTypeid + "");
		params.put("username", DataManager.getInstance().getMemberInfo().getUsername());
		params.put("servicedate", tv_service_date.getText().toString().trim());
		String isOpen = tv_is_open.getText().toString().trim();
		Logger.d("isOpen: " + isOpen);
		params.put("isopen", isOpen);
		params.put("mood", tv_service_mood.getText().toString().trim());
		params.put("servicename", et_servicename.getText().toString().trim());
		params.put("servicehour", mHour);
		params.put("servicemin", mMins);
		params.put("picture", imageUrl);
		EHAsyncHttpClient.getInstance().post(Constants.url_jilu, params, new EHResponseHandler() {

			@Override
			public void onStart () {
				showLoadingDialog();
			}

			@Override
			public void onSuccess (int statusCode, Header[] headers, Object responseBean, JSONArray array,
				JSONObject response) {
				showLongToast("信息已提交");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFinish () {
				dismissLoadingDialog();
			}
		});

	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Every result goes to the photo list first, so its own picker results reach it whatever
		// the request code.
		plv.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// a record was changed from its details screen: reload the list
			refresh();
		}
		// Only field editor results get here: not a details return, for the row clicked last, OK,
		// and with data.
		if (!(requestCode == 1 && resultCode == RESULT_OK) && lastClickItem != null && requestCode == lastClickPosition
			&& resultCode == RESULT_OK && data != null) {
			if (lastClickPosition == 4) {
				final TextView content = (TextView) lastClickItem.getChildAt(1);
				// -1 means the extra is absent, and the text is left alone. 0 sets "是" and 1 sets
				// "否".
				int choice = data.getIntExtra("sex", -1);
				if (choice != -1) {
					if (choice == 0) {
						content.setText("是");
					}
					if (choice == 1) {
						content.setText("否");
					}
				}
			} else {
				final TextView content = (TextView) lastClickItem.getChildAt(1);
				final String str = data.getStringExtra("data");
				// An empty reply keeps the row's previous text.
				if (!TextUtils.isEmpty(str)) {
					content.setText(str);
				}
			}
		}
	}
}
