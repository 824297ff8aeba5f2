/*
 * An image carousel fed a JSONArray of objects with "thumb" and "title". setData passes the thumb
 * URLs to the auto pager, the item count to the page marker, and the first title to the caption.
 * Changing pages moves the marker and the caption, and tapping a page opens SlideDetailsActivity
 * with that item's title and thumb. Both callbacks read the data field, so setData has to run
 * before any swipe or tap.
 */
package cn.gov.dalsaza.volunteer.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.activity.SlideDetailsActivity;

import com.dratania.ofa.ui.AutoImageViewPager;
import com.dratania.ofa.ui.AutoViewPager;
import com.dratania.ofa.ui.BaseOnPageChangeListener;
import com.dratania.ofa.utils.DimensionPixelUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlideView extends LinearLayout {

	private AutoImageViewPager view_pager;
	private TextView tv_msg;
	private PagerMarkerView pmv;
	private JSONArray data;
	
	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_slide, this);
		view_pager = (AutoImageViewPager) findViewById(R.id.view_pager);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		pmv = (PagerMarkerView) findViewById(R.id.pmv);
		
		// The marker dot radius is 5 dp, converted to pixels for this screen.
		pmv.setRadius((int) DimensionPixelUtil.dip2px(context, 5.0F));
		pmv.setFocusColor(getResources().getColor(R.color.page_marker_checked));
		pmv.setNoFocusColor(getResources().getColor(R.color.page_marker_default));
		
		view_pager.setOnPageChangeListener(new BaseOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				pmv.setCurrent(index);
				// Index i in the pager is index i in data, because setData builds the URL list in
				// array order.
				tv_msg.setText(data.optJSONObject(index).optString("title"));
			}
		});
		view_pager.setOnItemClickListener(new AutoViewPager.OnItemClickListener() {
			@Override
			public void onItemClick(AutoViewPager vp, int index) {
				Intent intent = new Intent(getContext(), SlideDetailsActivity.class);
				JSONObject obj = data.optJSONObject(index);
				// An entry that is not a JSON object opens nothing.
				if (obj != null) {
					intent.putExtra("title", obj.optString("title"));
					intent.putExtra("imgUrl", obj.optString("thumb"));
					getContext().startActivity(intent);
				}
			}
		});
	}
	
	public void setData(JSONArray data) {
		this.data = data;
		List<String> imgUrls = new ArrayList<String>();
		// One URL per array entry, in order, so a page index from the pager callbacks maps
		// straight back into data.
		for (int i = 0; i < data.length(); i++) {
			imgUrls.add(data.optJSONObject(i).optString("thumb"));
		}
		view_pager.setImageUrls(imgUrls);
		pmv.setCount(data.length());
		// the pager starts on page 0 without reporting it, so its caption is set here
		if (data.length() > 0) {
			tv_msg.setText(data.optJSONObject(0).optString("title"));
		}
		
	}
}
