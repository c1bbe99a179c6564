/*
 * Builds the phone-number login panel: once inflated it finds its child views, caps the phone
 * field at 11 characters and the code field at 6, and wires the click and text listeners. Asking
 * for a code sends a GET and starts a 60-second countdown that keeps the code button unclickable.
 * Logging in posts the phone and code. A successful reply is copied into static AppConfig fields,
 * announced by broadcasts and saved as a User record through a background task. Progress and the
 * other login buttons are passed to the SelectionListener as onSelect codes.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import unnamed.AppConfig;
import unnamed.AsyncTasks;
import unnamed.DraftBoxDao;
import unnamed.FileSizeFormatter;
import unnamed.FileUtils;
import unnamed.HttpManager;
import unnamed.JsonUtils;
import unnamed.SelectionListener;
import unnamed.TaskCallback;

/*登录View*/
public class LoginView extends LinearLayout {

	// 日志TAG
	private static final String TAG = LoginView.class.getSimpleName();
	//等待动画
	private ImageView waitLoadImage;
	// 回调接口
	private SelectionListener loginListener;

	/**
	 * These fields are null until onFinishInflate runs, so every listener and setter here needs
	 * the layout to have been inflated first.
	 */
	private ImageView qqLoginImg;
	private ImageView weixinLoginImg;
	private EditText phoneEt;
	private EditText verifyCodeEt;
	private TextView cancelTv;
	private TextView verifyCodeTv;
	private TextView loginTv;
	/**
	 * The countdown for the code button. Detaching the view sets it to null, and the next code
	 * request creates it again.
	 */
	private ValidateCodeTimer validateTimer;

	/**
	 * Calls onSelect with 0 when a login post is sent, -1 when it ends, 1 for the QQ image and 2
	 * for the WeChat image. Calls onReset when a login succeeds.
	 */
	public void setLoginListner(SelectionListener loginListner) {
		this.loginListener = loginListner;
	}

	public LoginView(Context context) {
		super(context);
	}

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		// Child views only exist after inflation, so the lookups and listener wiring must run here
		// and not in the constructors.
		super.onFinishInflate();
		initViews();
		bindListeners();
	}

	// 初始化View
	private void initViews() {
		waitLoadImage = (ImageView) findViewById(R.id.wait_loadimage);
		qqLoginImg = (ImageView) findViewById(R.id.qqlogin_img);
		weixinLoginImg = (ImageView) findViewById(R.id.weixinlogin_img);
		cancelTv = (TextView) findViewById(R.id.cancel_tv);
		verifyCodeEt = (EditText) findViewById(R.id.verifycode_et);
		verifyCodeTv = (TextView) findViewById(R.id.verifycode_tv);
		verifyCodeEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		loginTv = (TextView) findViewById(R.id.login_tv);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		phoneEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		// A 60,000 ms countdown that ticks every 1,000 ms, so the code button shows whole seconds
		// from about 60 down.
		validateTimer = new ValidateCodeTimer(60 * 1000, 1000);
	}

	// 绑定监听
	private void bindListeners() {
		// 根据输入的手机号和验证码让按钮变色
		phoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// s is the phone text. Later checks in this method can override the background set
				// here.
				if (s.length() == 11 && verifyCodeEt.getText().toString().trim().length() == 6) {
					loginTv.setBackgroundResource(R.drawable.compose_text_bg2);
				}
				// The grey style applies only when both fields are short. With 5 phone digits and
				// a 6-digit code the else branch runs, but the length check below resets the
				// background to grey and leaves the button clickable.
				if ((phoneEt.getText().toString().trim().length() < 11) && (verifyCodeEt.getText().toString().trim().length() < 6)) {
					loginTv.setBackgroundResource(R.drawable.compose_text_bg);
					loginTv.setTextColor(Color.parseColor("#ffffff"));
				} else {
					loginTv.setBackgroundResource(R.drawable.compose_text_bg2);
					loginTv.setTextColor(Color.WHITE);
					loginTv.setClickable(true);
				}
				// A complete 11-digit phone number turns the code button blue, whatever the code
				// field holds.
				if (s.length() == 11) {
					verifyCodeTv.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
				} else if (s.length() < 11) {
					loginTv.setBackgroundResource(R.drawable.compose_text_bg);
					verifyCodeTv.setTextColor(getResources().getColor(R.color.dimgrey));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 登录
		loginTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = phoneEt.getText().toString();
				// An empty phone field ends silently. Only a non-empty number that fails the
				// FileSizeFormatter check shows a toast.
				if (TextUtils.isEmpty(phoneEt.getText().toString())) {
					return;
				}
				if (!FileSizeFormatter.isPhoneNumber(phone)) {
					Toast.makeText(getContext(), "手机号错误", Toast.LENGTH_SHORT).show();
					return;
				}
				String verifycode = verifyCodeEt.getText().toString().trim();
				if (TextUtils.isEmpty(verifycode)) {
					return;
				}
				Log.d(TAG, "verifycode length:" + verifycode.length());
				// This check only restyles the button. The request below is sent whatever the
				// lengths are.
				if (phone.length() == 11 && verifycode.length() == 6) {
					loginTv.setBackgroundResource(R.drawable.compose_text_bg2);
					loginTv.setTextColor(Color.WHITE);
					loginTv.setClickable(true);
				}
				Map<String, String> user = new HashMap<String, String>();
				user.put("account", phone);
				// Marks the login as phone type "4". Avatar and tokens go out empty, and the phone
				// number also serves as the nickname.
				user.put("accountType", "4");
				user.put("avatar", "");
				user.put("nickName", phone);
				user.put("accessToken", "");
				user.put("refreshToken", "");
				String channelId = FileUtils.getChannelId(getContext());
				Log.d(TAG, "channelId:" + channelId);
				user.put("channelId", channelId);
				user.put("validateCode", verifycode);

				// 请求接口
				HttpManager.getInstance(getContext()).post(AppConfig.loginPath, user
						, new StringCallback() {
							@Override
							public void onResponse(Call call, String s) {
								handleResponse(call, s);
							}

							@Override
							public void onError(Call call, Exception e) {
								Log.d(TAG, "onError:getMessage= " + e.getMessage());
								Toast.makeText(getContext(),
										"登录失败",
										Toast.LENGTH_SHORT).show();
							}

							// Acts only when the JSON parses, desc equals the literal 成功 and
							// result is non-null. A null parse shows nothing, and any other desc
							// shows the failure toast.
							public void handleResponse(Call call, String response) {
								// 返回结果
								Log.d(TAG, "LOGINURL content:" + response);
								LoginResponse loginResponse = (LoginResponse) JsonUtils.jsonToObject(response, LoginResponse.class);
								if (loginResponse != null){
									if ("成功".equals(loginResponse.getDesc())) {
										if (loginResponse.getResult() != null) {
											LoginResponse.Result result = loginResponse.getResult();
											if (result != null) {
												if (result.getiUserAccountDto() != null){
													// The account fields go into static AppConfig
													// fields. The background task below reads
													// pendingShareId back as the user id.
													AppConfig.pendingShareId = result.getiUserAccountDto().getUserId();
													AppConfig.cacheEndTime = result.getiUserAccountDto().getPackageEndTime();
													AppConfig.cacheStartTime = result.getiUserAccountDto().getPackageStartTime();
													AppConfig.lastSyncTime = result.getiUserAccountDto().getVipStartTime();
													AppConfig.lastUpdateTime = result.getiUserAccountDto().getVipEndTime();
													AppConfig.pendingShareName = result.getiUserAccountDto().getVipId();
												}

												// 登录成功，发送登录消息广播
												Log.d(TAG, "onResponse: mLoginTv 登陆成功~");
												// The login-message broadcast is sent before the
												// User record is saved. The success broadcast
												// follows only if the save returns a row id.
												Intent loadIntent = new Intent("com.iflytek.mea.video.ACTION_LOGIN_MESSAGE");
												loadIntent.putExtra("login", true);
												getContext().sendBroadcast(loadIntent);

												// 保存折扣
												if (result.getiBusinessPackageDto() != null){
													// The discount is kept only when the reply has a
													// business package. Otherwise selectedIndex keeps
													// its earlier value.
													AppConfig.selectedIndex = result.getiBusinessPackageDto().getDiscount();
												}
												Log.d(TAG,"Discount:"+AppConfig.selectedIndex);
												final AsyncTasks.ProgressTask downProgressTask = new AsyncTasks.ProgressTask(new TaskCallback() {
													@Override
													public String readText(String text) {
														// This User shadows the request map of the same
														// name. It reuses the phone number for both the
														// nickname and the type name.
														final User user = new User();
														user.setUserId(AppConfig.pendingShareId);
														user.setNickName(phone);
														user.setUserTypeName(phone);
														user.setUserheadImgUrl(null);
														user.setType("4");

														long id = DraftBoxDao.getInstance(getContext()).saveUser(user);
														if (AppConfig.isDebug){
															Log.d(TAG, "insert userid sucess:" + id);
														}
														// saveUser returning -1 means no row was stored. In
														// that case neither the success broadcast nor the
														// switch to tab 1 happens.
														if (id != -1){
															// 插入成功后发送登录成功广播
															Intent loginIntent = new Intent("com.iflytek.mea.video.ACTION_LOGIN_SUCESS");
															getContext().sendBroadcast(loginIntent);

															if (DraftBoxDao.getInstance(getContext()).getListener() != null){
																DraftBoxDao.getInstance(getContext()).getListener().onTabSelected(1);
															}
														}
														return null;
													}

													@Override
													public void onStart() {
														if (loginListener != null) {
															loginListener.onReset();
														}
														Toast.makeText(getContext(), "登录成功", Toast.LENGTH_SHORT).show();
													}

													@Override
													public void onFinish() {
													}

													@Override
													public void onProgress(int progress) {
													}
												});
												downProgressTask.execute("1");

											}
										}
									} else {
										Log.d(TAG, "onResponse: 登录失败");
										Toast.makeText(getContext(),
												"登录失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							}

							@Override
							public void onAfter() {
								// onAfter runs when the request finishes, so onSelect(-1) follows
								// both the success path and the error path.
								super.onAfter();
								if (loginListener != null){
									loginListener.onSelect(-1);
								}
							}
						});
				// Runs right after the post is queued, before any reply, so onSelect(0) always
				// comes before onSelect(-1).
				if (loginListener != null) {
					loginListener.onSelect(0);
				}
			}
		});
		qqLoginImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginListener != null) {
					loginListener.onSelect(1);
				}
			}
		});
		weixinLoginImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginListener != null) {
					// The image is disabled only while onSelect(2) runs, and enabled again as soon
					// as it returns.
					weixinLoginImg.setEnabled(false);
					loginListener.onSelect(2);
					weixinLoginImg.setEnabled(true);
				}
			}
		});
		// 获取验证码
		verifyCodeTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneEt.getText().toString();
				// Numbers shorter than 11 digits stop here with a toast and the grey login style.
				// Longer text reaches the format check, since the phone field filter caps input at
				// 11.
				if (phone.length() < 11) {
					loginTv.setBackgroundResource(R.drawable.compose_text_bg);
					loginTv.setTextColor(Color.parseColor("#ffffff"));
					Toast.makeText(getContext(), "手机号错误~", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!TextUtils.isEmpty(phoneEt.getText().toString())) {
					if (FileSizeFormatter.isPhoneNumber(phone)) {
						// The phone number is appended directly to validateCodePath as a phoneNo
						// query value.
						String getValidateCodeUrl = AppConfig.validateCodePath + "phoneNo=" + phone;
						Log.d(TAG, "GETVALIDATECODEURL=" + getValidateCodeUrl);
						HttpManager.getInstance(getContext()).
								get(getValidateCodeUrl, new StringCallback() {
									@Override
									public void onResponse(Call call, String s) {
										handleResponse(call, s);
									}

									@Override
									public void onError(Call call, Exception e) {
										// A failed request restores the button label, makes it
										// clickable again and stops the countdown, so the user can
										// retry at once.
										verifyCodeTv.setText(getContext().getResources().getString(R.string.getverify));
										verifyCodeTv.setClickable(true);
										if (validateTimer != null) {
											validateTimer.cancel();
										}
										Toast.makeText(getContext(), "获取验证码失败~", Toast.LENGTH_SHORT).show();
									}

									public void handleResponse(Call call, String response) {
									}

									@Override
									public void onBefore(Request request) {
										super.onBefore(request);
										// Recreates the timer when detaching has cleared it, then
										// starts the countdown before the request goes out.
										if (validateTimer == null) {
											validateTimer = new ValidateCodeTimer(60 * 1000, 1000);
										}
										validateTimer.start();
									}
								});
					} else {
						loginTv.setBackgroundResource(R.drawable.compose_text_bg);
						Toast.makeText(getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					}
				}


			}
		});
	}

	/**
	 * Drives the code button's countdown. Each tick keeps the button unclickable and shows the
	 * remaining time, and finishing restores the label and clicks.
	 */
	class ValidateCodeTimer extends CountDownTimer {
		public ValidateCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			verifyCodeTv.setText(getContext().getResources().getString(R.string.getverify));
			verifyCodeTv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verifyCodeTv.setClickable(false);
			// Integer division drops the fraction, so 59,400 ms left shows as "59s".
			verifyCodeTv.setText(millisUntilFinished / 1000 + "s");
		}
	}

	/**
	 * 设置取消点击事件
	 */
	public void setCancelListener(OnClickListener listener) {
		// This must be called after inflation, since cancelTv is only found in onFinishInflate.
		cancelTv.setOnClickListener(listener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// Stops the countdown so no more ticks update the detached view. If the timer is
			// already null, the exception is caught and printed.
			validateTimer.cancel();
			validateTimer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
