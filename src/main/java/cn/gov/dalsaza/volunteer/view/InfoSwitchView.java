/*
 * A two-option switch: tapping either label gives it the highlighted background and white text and
 * gives the other label the plain style. The registered listener is told the new index, 0 or 1,
 * only when it differs from the current one.
 */
package cn.gov.dalsaza.volunteer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;

public class InfoSwitchView extends LinearLayout implements View.OnClickListener {
    private TextView btn_01;
    private TextView btn_02;

    /**
     * Starts at 0, so a first tap on btn_01 only restyles, while a first tap on btn_02 reports 1.
     */
    private int currentPosition;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(InfoSwitchView view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public InfoSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_info_switch, this);
        btn_01 = (TextView) findViewById(R.id.btn_01);
        btn_01.setOnClickListener(this);
        btn_02 = (TextView) findViewById(R.id.btn_02);
        btn_02.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_01:
                btn_01.setBackgroundResource(R.color.share_switch_focus);
                btn_02.setBackgroundResource(R.drawable.switch_center_bg);
                btn_01.setTextColor(getResources().getColor(R.color.white));
                btn_02.setTextColor(getResources().getColor(R.color.share_switch_focus));
                // Styling is reapplied on every tap, but the callback fires only on a change of
                // position; repeated taps on the selected label are silent.
                if (mOnItemClickListener != null && currentPosition != 0) {
                    mOnItemClickListener.onItemClick(this, 0);
                }
                currentPosition = 0;
                break;
            case R.id.btn_02:
                btn_01.setBackgroundResource(R.drawable.switch_center_bg);
                btn_02.setBackgroundResource(R.color.share_switch_focus);
                btn_01.setTextColor(getResources().getColor(R.color.share_switch_focus));
                btn_02.setTextColor(getResources().getColor(R.color.white));
                if (mOnItemClickListener != null && currentPosition != 1) {
                    mOnItemClickListener.onItemClick(this, 1);
                }
                // Updated even when no listener is registered, so a listener added later still
                // sees only real changes.
                currentPosition = 1;
                break;
        }
    }

}
