/*
 * Collects feedback text and an optional contact, validates both, and submits them through
 * MFFeedbackService. A TextWatcher keeps a remaining-character counter and the submit button's
 * background in step with the trimmed input. The submit click runs a chain of checks that ends in
 * a confirm dialog, an immediate submission, or a message. Submit results come back through a
 * listener that only posts FAILED or SUCCEED to myHander, so view updates after a submit happen on
 * the thread that built the Handler. The submit button stays unclickable from submission until one
 * of those messages arrives.
 */
package cn.com.syrerel.yimei.module.setting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.RegularVerificationUtil;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.feedback.MFFeedback;
import com.velrelin.android.basic.feedback.MFFeedbackService;
import com.velrelin.android.basic.feedback.MFFeedbackSubmitListener;

/**
 * 意见反馈
 */
public class FeedbackActivity extends CustomActionBarActivity implements View.OnClickListener {
    /**
     * Message codes posted by the submit listeners and switched on in myHander; any other what
     * value falls to the default branch and is ignored.
     */
    private final int FAILED = 0;
    private final int SUCCEED = 1;

    private EditText mEtInput;
    private EditText mEtInputConstrat; //联系方式输入框
    private Button mBtnSubmit;
    private ProgressBar mProBar;
    private TextView mTvRemainCount;

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the activity,
     * letting submit callbacks from any thread hand their view updates back to that thread.
     */
    private Handler myHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure only hides the spinner and restores the button; the typed text is kept
                // so the user can submit again.
                case FAILED: {
                    mProBar.setVisibility(View.GONE);
                    mBtnSubmit.setClickable(true);
                    Toast.makeText(FeedbackActivity.this, R.string.contact_default, Toast.LENGTH_SHORT).show();
                    break;
                }
                case SUCCEED: {
                    mProBar.setVisibility(View.GONE);
                    mBtnSubmit.setClickable(true);
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                    mEtInput.setText("");//成功提交后清空输入框
                    mEtInputConstrat.setText("");
                    // Clearing mEtInput above also fires afterTextChanged with length 0, which
                    // writes the same 150-remaining text in grey and resets the button background,
                    // so this line repeats that result.
                    mTvRemainCount.setText("还可以输入" + 150 + "个字");
                    // Hides the soft keyboard using mEtInput's window token once the form is
                    // reset.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtInput.getWindowToken(), 0);
                    break;
                }
                default:
                    break;

            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("意见反馈");
        actionBar.showLeftButton();
        initView();
        setListener();
    }

    private void setListener() {

    }

    @Override
    public void onClick(View v) {
    }

    private void initView() {
        mEtInput = (EditText) findViewById(R.id.feedback_edit);
        mEtInputConstrat = (EditText) findViewById(R.id.feedback_contactinfo);
        mBtnSubmit = (Button) findViewById(R.id.feedback_post);
        mProBar = (ProgressBar) findViewById(R.id.feedback_loading_progress);
        mTvRemainCount = (TextView) findViewById(R.id.feedback_num);

        // Attaching works here because textWatcher is a field initializer and already exists
        // before onCreate calls initView.
        mEtInput.addTextChangedListener(textWatcher);

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are trimmed, so the length limit and the empty check count only
                // inner text; for example "  ab  " counts as 2 characters.
                final String content = mEtInput.getText().toString().trim();//得到反馈内容
                final String constract = mEtInputConstrat.getText().toString().trim();

                // Checks run in a fixed order and only the first failing one acts: over 150
                // characters, no network, empty content, a non-empty contact no validator accepts,
                // then an empty contact that needs confirmation.
                if (content.length() > 150) {
                    ToastUtils.show(FeedbackActivity.this, "字数已超过限制");
                } else if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.show(FeedbackActivity.this, "网络不给力", Toast.LENGTH_SHORT);
                } else if (content == null || content.length() <= 0) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_default, Toast.LENGTH_SHORT).show();
                    return;
                } else if (!RegularVerificationUtil.isEmail(constract) && !RegularVerificationUtil.isQQ(constract) && !RegularVerificationUtil.isPhone(constract) && !TextUtils.isEmpty(constract)) {
                    ToastUtils.show(FeedbackActivity.this, "请留下你正确的联系方式QQ/手机号码/邮箱", Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(constract)) {
                    // Only the positive button submits; cancelling just closes the dialog and
                    // leaves the form as it is.
                    new AlertDialog.Builder(FeedbackActivity.this)
                            .setMessage("确定不填写联系方式提交吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mProBar.setVisibility(View.VISIBLE);
                                    // Disabling clicks blocks a second submission until myHander
                                    // re-enables the button on either result.
                                    mBtnSubmit.setClickable(false);

                                    MFFeedback mfFeedback = new MFFeedback(content);
                                    // User type is always 0 and user info is the contact string,
                                    // which on this path is empty.
                                    mfFeedback.setUserType(0);
                                    mfFeedback.setUserInfo(constract);
                                    MFFeedbackService.submit(FeedbackActivity.this, mfFeedback, new MFFeedbackSubmitListener() {
                                        @Override
                                        public void onSubmitSucceeded(MFFeedback mfFeedback) {
                                            Log.i("feedbackSuccess", mfFeedback.getFeedback());
                                            // Only a message is posted here; views are changed in
                                            // myHander rather than inside the callback.
                                            myHander.obtainMessage(SUCCEED).sendToTarget();
                                        }

                                        @Override
                                        public void onSubmitFailed() {
                                            // 提交失败
                                            myHander.obtainMessage(FAILED).sendToTarget();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                } else {
                    // Direct path for a non-empty contact that passed validation; it repeats the
                    // dialog's positive action step for step.
                    mProBar.setVisibility(View.VISIBLE);
                    mBtnSubmit.setClickable(false);

                    MFFeedback mfFeedback = new MFFeedback(content);
                    mfFeedback.setUserType(0);
                    mfFeedback.setUserInfo(constract);
                    MFFeedbackService.submit(FeedbackActivity.this, mfFeedback, new MFFeedbackSubmitListener() {
                        @Override
                        public void onSubmitSucceeded(MFFeedback mfFeedback) {
                            Log.i("feedbackSuccess", mfFeedback.getFeedback());
                            myHander.obtainMessage(SUCCEED).sendToTarget();
                        }

                        @Override
                        public void onSubmitFailed() {
                            myHander.obtainMessage(FAILED).sendToTarget();
                        }
                    });
                }
            }
        });
    }

    TextWatcher textWatcher = new TextWatcher() {

        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        // setBackground needs API level 16, which this annotation declares for the method.
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void afterTextChanged(Editable s) {
            temp = s.toString().trim();
            // The button takes the red drawable as soon as the trimmed text is non-empty, and the
            // plain one when it is blank or only spaces.
            if (temp.length() > 0) {
                mBtnSubmit.setBackground(getResources().getDrawable(R.drawable.btn_ensure_red));
            } else {
                mBtnSubmit.setBackground(getResources().getDrawable(R.drawable.btn_ensure_bg));
            }

            // Example: 140 trimmed characters shows 10 remaining in grey, 160 shows 10 over in
            // red; typing past 150 is allowed here and only refused at submit.
            int textLength = temp.length();
            if (textLength <= 150) {
                mTvRemainCount.setText("还可以输入" + (150 - textLength) + "个字");
                mTvRemainCount.setTextColor(getResources().getColor(R.color.gray));
            } else {
                mTvRemainCount.setText("已超出" + (textLength - 150) + "个字");
                mTvRemainCount.setTextColor(getResources().getColor(R.color.red));
            }
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // These pause hooks pair with Mofang.onResume below, which tags the screen with the simple
        // class name FeedbackActivity.
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, getClass().getSimpleName());
    }
}
