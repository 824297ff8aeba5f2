/*
 * Shows one slide's detail page: it reads the "title" and "imgUrl" string extras from the
 * launching intent, puts the title into a text view and hands the URL to a BocopImageView, which
 * loads the picture from it.
 */
package cn.gov.dalsaza.volunteer.activity;

import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;

import com.dratania.ofa.ui.BocopImageView;

//风采详情页
public class SlideDetailsActivity extends BaseActivity {
	private TextView tv_title;
	private BocopImageView iv;
	
	@Override
	public void setLayout() {
		setContentView(R.layout.activity_slide_details, FLAG_TITLE_LINEARLAYOUT);
	}
	
	@Override
	public void init() {
		getTitlebarView().setTitle("风采详情");
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv = (BocopImageView) findViewById(R.id.iv);

		String title = getIntent().getStringExtra("title");
		String imgUrl = getIntent().getStringExtra("imgUrl");
		tv_title.setText(title);
		iv.setImageUrl(imgUrl);
		
	}
}
