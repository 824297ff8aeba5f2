/*
 * Edits one profile value on a screen that is either a text field or a two-option picker, and
 * returns the result to the caller through setResult. init reads the intent extras, shows the
 * container whose view id equals the type extra, and fills in the title, hint, existing text and
 * option labels. Taps on the two option rows update the shared sex field and the check icons. The
 * Save button in the title bar then returns either that field under KEY_SEX or the trimmed text
 * under KEY_DATA, and closes the screen.
 */
package cn.gov.dalsaza.volunteer.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;

import com.dratania.ofa.log.Logger;

import java.util.ArrayList;

/**
 * @Title: CommonChangeInfoActivity
 * @Description: 修改基本信息页面
 */
public class CommonChangeInfoActivity extends BaseActivity {
    public static final String KEY_DATA = "data";
    public static final String KEY_LABEL = "label";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SEX = "sex";
    public static final String KEY_PHONE = "phone";

    /**
     * These constants are layout view ids, not plain codes: init passes the type extra straight to
     * findViewById, so a caller must send one of these two to get a container shown.
     */
    public static final int TYPE_TEXT = R.id.ll_text_container;
    public static final int TYPE_SEX = R.id.ll_sex_container;

    private ImageView iv_girl;
    private ImageView iv_boy;
    private EditText et_content;

    private int type;

    /**
     * Holds the current picker choice; it starts from the caller's sex extra, the row click
     * listeners change it, and only Save reads it.
     */
    private int sex = SEX_BOY;

    public static final int SEX_BOY = 0;
    public static final int SEX_GIRL = 1;
    private TextView tv_boy;
    private TextView tv_girl;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_common_change_info, FLAG_TITLE_LINEARLAYOUT);
    }

    @Override
    public void init() {
        String title = getIntent().getStringExtra(KEY_LABEL);
        String content = getIntent().getStringExtra(KEY_CONTENT);
        sex = getIntent().getIntExtra(KEY_SEX, SEX_BOY);
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_TEXT);
        Logger.d("type: " + type);
        findViewById(type).setVisibility(View.VISIBLE);
        iv_boy = (ImageView) findViewById(R.id.iv_boy);
        iv_girl = (ImageView) findViewById(R.id.iv_girl);
        et_content = (EditText) findViewById(R.id.et_content);
        boolean isPhone = getIntent().getBooleanExtra(KEY_PHONE, false);
        if (isPhone) {
            et_content.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        getTitlebarView().setRightText("保存").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch follows the same type that chose the visible container, so the picker
                // returns a choice and text mode returns text.
                if (type == TYPE_SEX) {
                    //选择性别
                    Intent intent = new Intent();
                    intent.putExtra(KEY_SEX, sex);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (type == TYPE_TEXT) {
                    //返回输入的文字
                    if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                        showLongToast("请输入" + (title == null ? "" : title));
                    } else {
                        Intent intent = new Intent();
                        // The result is trimmed the same way as the check, so "  abc " comes back
                        // as "abc".
                        intent.putExtra(KEY_DATA, et_content.getText().toString().trim());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        if (!TextUtils.isEmpty(title)) {
            getTitlebarView().setTitle(title);
            et_content.setHint("请输入" + title);
        }
        if (!TextUtils.isEmpty(content)) {
            et_content.setText(content);
        }
        tv_boy = (TextView) findViewById(R.id.tv_boy);
        tv_girl = (TextView) findViewById(R.id.tv_gill);
        // An optional list relabels the two options: element 0 goes to the boy row and element 1
        // to the girl row, so a non-null list needs at least two entries.
        ArrayList<String> strArray = getIntent().getStringArrayListExtra("strArray");
        if (strArray != null) {
            tv_boy.setText(strArray.get(0));
            tv_girl.setText(strArray.get(1));
        }
        // The initial check icon mirrors the incoming sex value; any value other than SEX_BOY
        // marks the girl row.
        if (sex == SEX_BOY) {
            iv_boy.setImageDrawable(getResources().getDrawable(R.drawable.icon_nike));
            iv_girl.setImageDrawable(null);
        } else {
            iv_girl.setImageDrawable(getResources().getDrawable(R.drawable.icon_nike));
            iv_boy.setImageDrawable(null);
        }

        // Each row click sets its own icon, clears the other and updates sex, so Save returns the
        // last row tapped.
        findViewById(R.id.rl_boy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_boy.setImageDrawable(getResources().getDrawable(R.drawable.icon_nike));
                iv_girl.setImageDrawable(null);
                sex = SEX_BOY;
            }
        });
        findViewById(R.id.rl_girl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_girl.setImageDrawable(getResources().getDrawable(R.drawable.icon_nike));
                iv_boy.setImageDrawable(null);
                sex = SEX_GIRL;
            }
        });
    }
}
