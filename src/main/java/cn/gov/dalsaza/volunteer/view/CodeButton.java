/*
 * A verification-code button: requestCode disables it and starts a Timer that counts down once per
 * second on a background thread, sending each new label back through a Handler so setText runs on
 * the thread that built the view. When the count reaches zero it reloads the remaining time from
 * timeout, stops the timer and re-enables itself. Detaching from the window stops the timer early.
 */
package cn.gov.dalsaza.volunteer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码按钮
 */
public class CodeButton extends Button {
    private int timeout = 60 /* 超时时间 */;
    /**
     * Read from timeout only here and in the zero branch of the countdown.
     */
    private int mResidueTime = /* 剩余时间 */timeout ;
    private Timer mTimer;
    public static final int REFRESH_TEXT = 3;
    private OnClickListener mOnClickListener;

    /**
     * Created without a Looper argument, so it belongs to the thread that constructs the view; the
     * timer thread must route label changes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_TEXT:
                    setText((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @see View#View(Context, AttributeSet)
     */
    public CodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("获取验证码");
    }

    /**
     * 请求验证码
     */
    public void requestCode() {
        setEnabled(false);
        mTimer = new Timer();
        // With delay 0, period 1000 ms and the default 60, the first tick runs at once and shows
        // 59, and the tick 59 seconds later reaches 0, so the button stays disabled about 59
        // seconds.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mResidueTime--;
                if (mResidueTime == 0) {
                    mResidueTime = timeout;
                    mTimer.cancel();
                    Message msg = Message.obtain();
                    msg.what = REFRESH_TEXT;
                    msg.obj = "重新获取";
                    handler.sendMessage(msg);
                    // Posted after the text message on the same Handler, so the label changes
                    // before the button is enabled again.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setEnabled(true);
                        }
                    });
                } else {
                    Message msg = Message.obtain();
                    msg.what = REFRESH_TEXT;
                    msg.obj = mResidueTime + "秒后重发";
                    handler.sendMessage(msg);
                }
            }
        }, 0, 1000);
    }

    /**
     * 离开窗口（界面关闭）时停止倒计时
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 设置超时时间. 注：倒计时结束后剩余时间会重置为此值
     *
     * @param timeout 时间 单位：秒
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

}
