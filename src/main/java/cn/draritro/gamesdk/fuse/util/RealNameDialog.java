/*
 * Shows a dialog that cannot be cancelled by back or outside touch, asking for an ID card number
 * and a real name. It checks the number locally and submits both through RequestApi.realNameAuth.
 * The confirm button is disabled during the request. The callback posts 0x1f4 when login is
 * allowed, which re-enables the button, dismisses the dialog and reports code 0 to resultCallback.
 * It posts 0x1f5 on failures, which only re-enables the button. The dialog also serves as the
 * input fields' listener, filtering the name to Chinese characters and showing each field's focus
 * view.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.ToastUtil;
import cn.draritro.gamesdk.base.util.Utils;
import cn.draritro.gamesdk.fuse.http.RequestApi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 游戏启动后没有进行实名登记时，需实名登记成功后再进行游戏（选服）
 */ 
public class RealNameDialog extends Dialog implements RightEventEditText.EditTextListener {
	/**
	 * Read once from meta-data in initViews; when set, it selects the white container background,
	 * a black title and the _majia drawables.
	 */
	private boolean isMajiaMode = false;
	/**
	 * Resolves a resource by name and type through ResourceIdUtil; getIdentifier gives 0 when the
	 * name is absent from the package.
	 */
	public int getResourceId(Context context, String name, String type){
		return ResourceIdUtil.getResourceId(context, name, type);
	}
	
	
	private Context context;

	private TextView titleText;
	private LinearLayout contentContainer;
	private TextView bottomTipText;			// 不可用提示
	private RightEventEditText idNumberInput;			// 身份证号输入框
	private RightEventEditText nameInput;				// 姓名输入框
	private Button confirmButton;
	private ImageView closeButton;
	/**
	 * Passed unchanged to realNameAuth; it stays 0 unless setAuthTypeDefault runs before a submit.
	 */
	private int authType;
	
	private Drawable containerBackground;
	
	public RealNameDialog(@NonNull Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Dialog requires requestWindowFeature before setContentView, so this order has to stay.
	 */
	private void initViews(Context context) {
		this.context = context;
		
		isMajiaMode = MetaDataUtil.getMaJiaFlag(context);
		
		Window dialogWindow = getWindow();
		// A BitmapDrawable with no bitmap draws nothing, so it replaces the default window
		// background and only the layout's own background shows.
		dialogWindow.setBackgroundDrawable(new BitmapDrawable());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setContentView(getResourceId(context, "kkk_fuse_real_name", "layout"));

		titleText = (TextView) findViewById(getResourceId(context, "kkk_fuse_tv_tips_top", "id"));
		contentContainer = (LinearLayout) findViewById(getResourceId(context, "kkk_fuse_fragment_container", "id"));
		bottomTipText = (TextView) findViewById(getResourceId(context, "kkk_fuse_tv_tips_bottom", "id"));
		idNumberInput = (RightEventEditText) findViewById(getResourceId(context, "kkk_fuse_reet_id_number", "id"));
		nameInput = (RightEventEditText) findViewById(getResourceId(context, "kkk_fuse_reet_id_name", "id"));
		confirmButton = (Button) findViewById(getResourceId(context, "kkk_fuse_btn_confirm", "id"));
		closeButton = (ImageView) findViewById(getResourceId(context, "kkk_fuse_iv_header_close", "id"));
		
		// Both clear icons start hidden.
		idNumberInput.getRightReetImg().setVisibility(View.GONE);
		idNumberInput.getInputEditText().setHint("请输入您的身份证号码");
		idNumberInput.getInputEditText().setText("");
		idNumberInput.requestInputFocus();
		idNumberInput.useNumberKeyboard();
		idNumberInput.setRightEventEditTextListener(this);
		
		nameInput.getRightReetImg().setVisibility(View.GONE);
		nameInput.getInputEditText().setHint("请输入您的真实姓名");
		nameInput.getInputEditText().setText("");
		nameInput.setRightEventEditTextListener(this);
		
		if (isMajiaMode) {
			containerBackground = context.getResources().getDrawable(getResourceId(context, "kkk_fuse_dialog_bg_bottom_white", "drawable"));
			contentContainer.setBackgroundDrawable(containerBackground);
			
			titleText.setTextColor(Color.BLACK);
			
			idNumberInput.getLeftReetImg().setImageResource(getResourceId(context, "kkk_fuse_real_number_img_majia", "drawable"));
			idNumberInput.getRightReetImg().setImageResource(getResourceId(context, "kkk_fuse_clear_img_majia", "drawable"));
			
			nameInput.getLeftReetImg().setImageResource(getResourceId(context, "kkk_fuse_real_name_img_majia", "drawable"));
			nameInput.getRightReetImg().setImageResource(getResourceId(context, "kkk_fuse_clear_img_majia", "drawable"));
		} else {
			contentContainer.setBackgroundColor(Color.TRANSPARENT);
			
			idNumberInput.getLeftReetImg().setImageResource(getResourceId(context, "kkk_fuse_real_number_img", "drawable"));
			idNumberInput.getRightReetImg().setImageResource(getResourceId(context, "kkk_fuse_clear_img", "drawable"));
			
			nameInput.getLeftReetImg().setImageResource(getResourceId(context, "kkk_fuse_real_name_img", "drawable"));
			nameInput.getRightReetImg().setImageResource(getResourceId(context, "kkk_fuse_clear_img", "drawable"));
		}
		
		// Closing counts as skipping: it sets is_skip_realname to 1 and reports the same code 0
		// that a successful submit reports.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				CommonBackLoginInfo.getInstance().is_skip_realname = 1;
				if (resultCallback != null) {
					resultCallback.onResult(0, null);
				}
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRealName();
			}
		});
	}
	
	/**
	 * 将实名登记接口使用的认证类型设为1。
	 */
	public void setAuthTypeDefault() {
		authType = 1;
	}
	
	private long lastSubmitTime = 0;
	private void submitRealName() {
		// The timestamp is taken before validation, so even rejected input starts the 5 s (5 *
		// 1000 ms) wait. Example: after a tap at 8.0 s, a tap at 12.0 s is ignored and one at 13.5
		// s goes through.
		if (System.currentTimeMillis() - lastSubmitTime < 5 * 1000) {
			return;
		}
		lastSubmitTime = System.currentTimeMillis();
		
		String idNumber = idNumberInput.getInputEditText().getText().toString();
		// 身份证合法性检测
		if (!isIdCardValid(idNumber)) {
			return;
		}
		
		confirmButton.setText("正在实名登记..");
		// Only messages 0x1f4 and 0x1f5 turn the button back on.
		confirmButton.setEnabled(false);
		String cardId = idNumberInput.getInputEditText().getText().toString();
		String name = nameInput.getInputEditText().getText().toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", CommonBackLoginInfo.getInstance().userId);
		map.put("id_card", cardId);
		map.put("real_name", name);
		RequestApi.realNameAuth(context.getApplicationContext(), name, cardId, authType, new IRequestCallback() {
			@Override
			public void onResponse(ResultInfo result) {
				if (result == null) {
					return;
				} else {
					if (result.code != 0) {
						// Code 4003 shows the server message in a dismissible dialog, and any
						// other nonzero code shows it as a toast. Both re-enable the button and
						// leave this dialog open for another try.
						if (result.code == 4003) {
							final TipsFuseDialog idExistedTipDialog = new TipsFuseDialog(context);
							idExistedTipDialog.setContentText(result.msg);
							idExistedTipDialog.setRightText("确认");
							idExistedTipDialog.setRightListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (idExistedTipDialog.isShowing()) {
										idExistedTipDialog.dismiss();
									}
								}
							});
							idExistedTipDialog.show();
							
							messageHandler.sendEmptyMessage(0x1f5);
						} else {
							ToastUtil.toastInfo(context, result.msg);
							
							messageHandler.sendEmptyMessage(0x1f5);
						}
						return;
					}
					String data = result.data;
					if(TextUtils.isEmpty(data)) {
						return;
					} else {
						try {
							JSONObject json = new JSONObject(data);
							// age and the optional income_anti_limit_cfg fields are stored before
							// any branching. The other four keys are required, and a missing one
							// throws JSONException, handled below as a failure.
							CommonBackLoginInfo.getInstance().age = json.getInt("age");
							
							int is_allow_login = json.getInt("is_allow_login");
							String prompt = json.getString("prompt");
							int real_name_status = json.getInt("real_name_status");
							String real_name_msg = json.getString("real_name_msg");
							
							if (Utils.hasJsonKey(json, "income_anti_limit_cfg")) {
								JSONObject incomeLimitCfg = json.getJSONObject("income_anti_limit_cfg");
								if (Utils.hasJsonKey(incomeLimitCfg, "income_limit_tips_switch")) {
									CommonBackLoginInfo.getInstance().income_limit_tips_switch = incomeLimitCfg.getInt("income_limit_tips_switch");
								}
								if (Utils.hasJsonKey(incomeLimitCfg, "income_limit_tips")){
									CommonBackLoginInfo.getInstance().income_limit_tips = incomeLimitCfg.getString("income_limit_tips");
								}
							}

							// Status 2 shows real_name_msg in its own dialog and does not stop the
							// steps below.
							if (real_name_status == 2) {
								final TipsFuseDialog idExistedTipDialog = new TipsFuseDialog(context);
								idExistedTipDialog.setContentText(real_name_msg);
								idExistedTipDialog.setRightListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										idExistedTipDialog.dismiss();
									}
								});
								idExistedTipDialog.show();
							}
							
							if (is_allow_login == 0) {
								// The prompt dialog is built once and reused. Its button ends the
								// process, and this dialog stays open with the button disabled.
								if (tipsDialog == null) {
									tipsDialog = new TipsFuseDialog(context);
									tipsDialog.setContentText(prompt);
									tipsDialog.setRightListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (tipsDialog != null) {
												tipsDialog.dismiss();
											}
											System.exit(0);
										}
									});
								}
								tipsDialog.show();
							} else {
								// Only status 1 adds a toast; 0x1f4 then closes the dialog and
								// reports code 0.
								if (real_name_status == 1) {
									ToastUtil.toastInfo(context, "认证成功");
								}
								
								messageHandler.sendEmptyMessage(0x1f4);
							}
						}catch(JSONException e){
							Log.e("commonsdk", "解析实名登记接口数据异常");
							ToastUtil.toastInfo(context, "解析实名登记接口数据异常");
							e.printStackTrace();
							
							messageHandler.sendEmptyMessage(0x1f5);
						}
					}
				}
			}
		});
	}
	
	private TipsFuseDialog tipsDialog;
	
	/**
	 * 身份证合法性检测
	 * 
	 * @param idNumber
	 */
	private boolean isIdCardValid(String idNumber) {
		// Checks run in order: empty, then length 15 or 18, then format, and only the first
		// failure is toasted. Example: a 17-character input fails on length and never reaches the
		// regex.
		if (TextUtils.isEmpty(idNumber)) {
			// 身份证号码不能为空
			ToastUtil.toastInfo(context, "身份证号不能为空");
			return false;
		} else if (idNumber.length() != 18 && idNumber.length() != 15) {
			// 身份证号码位数不正确
			ToastUtil.toastInfo(context, "身份证号长度不正确");
			return false;
		} else {
			if (!matchIdCardFormat(idNumber)) {
				// 身份证号码格式错误
				ToastUtil.toastInfo(context, "身份证格式错误");
				return false;
			} else {
				return true;
			}
		}
	}
	
	public void showCloseButton() {
		closeButton.setVisibility(View.VISIBLE);
	}
	
	public void hideCloseButton() {
		closeButton.setVisibility(View.GONE);
	}
	
	/**
	 * Replaces the listener set in initViews, so the skip flag and the callback no longer run on
	 * close.
	 */
	public void setCloseListener(View.OnClickListener l) {
		closeButton.setOnClickListener(l);
	}
	
	/**
	 * <p>
	 * 根据正则表达式判断身份证号是否合法
	 * </p>
	 * 
	 * @param idCard
	 *            身份证号
	 * @return 是否符合15位或18位身份证号格式
	 */
	private boolean matchIdCardFormat(String idCard) {
		// The first alternative is the 18-character form: a nonzero digit, five digits, a century
		// of 18, 19 or 20–39 plus two year digits, month 01–12, a day, three digits, and a digit
		// or X/x. The second is a 15-digit form with a two-digit year. Days allow 01–09, 11–19,
		// 21–29, 10, 20, 30 and 31 without regard to month.
		String idCardRegex = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
		return idCard.matches(idCardRegex);
	}
	
	public interface ResultCallback {
		public void onResult(int code, String msg);
	}
	private ResultCallback resultCallback;
	public void setResultCallback(ResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}
	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that created the dialog. Both codes restore the button, and 0x1f4 also dismisses and reports
	 * code 0.
	 */
	private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case 0x1f4:
	    		{
	    			confirmButton.setText("确认");
	    			confirmButton.setEnabled(true);
	    			RealNameDialog.this.dismiss();
	    			if (resultCallback != null) {
	    				resultCallback.onResult(0, null);
	    			}
	    			break;
	    		}
	            case 0x1f5:
	            {
	            	confirmButton.setText("确认");
	    			confirmButton.setEnabled(true);
	    			break;
	            }
            }
        }
    };


	@Override
	public void beforeTextChanged(View v, CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(View v, CharSequence s, int start, int before, int count) {
		Logger.d("reetIdName  onTextChanged");
		// Only the name field is filtered, with the cursor moved to the end. setText calls this
		// method again, but the text is already filtered, so nothing changes and the recursion
		// stops after one round.
		if (v == nameInput.getInputEditText()) {
			
			String old_name = s.toString();
			String new_name = removeNonChinese(s.toString());
			if (!old_name.equals(new_name)) {
				nameInput.getInputEditText().setText(new_name);
				nameInput.getInputEditText().setSelection(new_name.length());
			}
		}
	}
	@Override
	public void afterTextChanged(View v, Editable s) {
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Compares v with the RightEventEditText itself, whereas onTextChanged compares with its
		// inner EditText.
		if (v == idNumberInput) {
			if (hasFocus) {
				idNumberInput.getFocusView().setVisibility(View.VISIBLE);
				String content = idNumberInput.getInputEditText().getText().toString();
				if (content.length() > 0) {
					idNumberInput.onInputFilled();
				}
			} else {
				idNumberInput.getFocusView().setVisibility(View.GONE);
			}
		} else if (v == nameInput) {
			if (hasFocus) {
				nameInput.getFocusView().setVisibility(View.VISIBLE);
				String content = nameInput.getInputEditText().getText().toString();
				if (content.length() > 0) {
					nameInput.onInputFilled();
				}
			} else {
				nameInput.getFocusView().setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClear(View v) {
		if (v == idNumberInput) {
			idNumberInput.getInputEditText().setText("");
			idNumberInput.onInputCleared();
		} else if (v == nameInput) {
			nameInput.getInputEditText().setText("");
			nameInput.onInputCleared();
		}
	}
	
	/**
	 * 去除字符串中的非中文字符
	 * 
	 * @param str
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static String removeNonChinese(String str) throws PatternSyntaxException {
		// Removes every character outside the pattern's one range, then trims. Example: "a中 文1"
		// becomes "中文".
		String regEx = "[^\u4e00-\u9fa5]"; // 正则表达式
		// 去除中文以外的任何字
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
}
