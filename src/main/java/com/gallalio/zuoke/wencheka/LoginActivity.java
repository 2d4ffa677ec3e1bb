/*
 * Runs the login screen. On creation it binds the views and fills in the phone number and
 * decrypted password from the local user table, using the last phone number saved in default
 * shared preferences. It also queues a version check on the thread pool. A valid submit through
 * CheckPPV disables the button, then either fetches province and city on a pool thread or reuses
 * loginParams from an earlier attempt. Both paths post message 0 so Login runs through the
 * handler; on success it saves the encrypted password and phone, starts the push service, opens
 * HelpActivity and finishes.
 */
package com.gallalio.zuoke.wencheka;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.api.CheckPPV;
import com.gallalio.zuoke.wencheka.api.Location;
import com.gallalio.zuoke.wencheka.api.ThreadPool;
import com.gallalio.zuoke.wencheka.api.ThreadPoolRunnable;
import com.gallalio.zuoke.wencheka.api.Update;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.Encrypt;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.db.datasheet.UserList;
import com.gallalio.zuoke.wencheka.tools.db.library.DBExecutor;
import com.gallalio.zuoke.wencheka.tools.db.library.sql.Sql;
import com.gallalio.zuoke.wencheka.tools.db.library.sql.SqlFactory;
import com.gallalio.zuoke.wencheka.tools.dialog.DialogUpdata;
import com.gallalio.zuoke.wencheka.tools.mqtt.PushService;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.ui.HelpActivity;
import com.gallalio.zuoke.wencheka.ui.register.RegisterTestActivity;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录
 */
public class LoginActivity extends BaseToolbar implements View.OnClickListener,
		View.OnTouchListener {
	private ThreadPool threadPool;
	private Button submit;// 登录按钮
	private EditText loginPassword;

	private ImageButton eyes;// 眼睛
	private TextView forget_password;// 忘记密码
	private TextView register;// 注册

	private CheckPPV checkPPV;// 验证账号和密码
	private SharedPreferences sp;
	private DBExecutor userListDB;
	/**
	 * Name and version are passed together to DBExecutor.getInstance in EditClick to open the
	 * table that stores remembered users.
	 */
	private String userListDBName = "car_brand";
	private int userListDBVersion = 1;

	/**
	 * Null until the first valid submit, then keeps province, city, login_id and password, so
	 * later attempts skip the location lookup and only replace the credentials.
	 */
	private Map<String, String> loginParams = null;
	/**
	 * Marker default for sp.getString: getting it back means no phone number was ever saved, and
	 * EditClick then looks up the row with id 0 instead.
	 */
	private String defaultPhoneNumber = "phoneNumber";// 记住密码功能和自动登陆功能
	/**
	 * Only 0 or 1: set to 1 by the first back press and reset to 0 by a background thread 1500 ms
	 * later.
	 */
	private int mBackKeyPressedTimes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lr_login);
		SysApplication.getInstance().addActivity(this);// 加入管理者
		ActionBarInitNotHome(R.id.login_toolbar, getString(R.string.ic_login));//标题
		setTouch(1, false);
		threadPool = new ThreadPool(this);
		EditClick();
		checkUpdate();
	}
	private void checkUpdate() {
		/**
		 * 检查更新
		 */
		new ThreadPool(this);
		// Both listener branches call unlock(key), so the task's key is released whether the check
		// succeeds or fails; only success shows the update dialog.
		ThreadPool.addHighPriorityTask(new ThreadPoolRunnable(1000, true) {
			@Override
			public void ThreadPoolRun(String key) {
				Update.getInstance(LoginActivity.this).checkVersionWithListening(new Update.checkVersionListening() {
					@Override
					public void success() {
						unlock(key);
						dialog();
					}
					@Override
					public void failed() {
						unlock(key);
					}
				});

			}
		});
	}
	
	private void dialog() {
		DialogUpdata.Builder builder = new DialogUpdata.Builder(this);
		builder.create().show();
	}

	private void EditClick() {
		submit = (Button) findViewById(R.id.login_submit);// 登录按钮
		eyes = (ImageButton) findViewById(R.id.eyes);// 眼睛
		forget_password = (TextView) findViewById(R.id.forget_password);// 忘记密码
		register = (TextView) findViewById(R.id.no_register);// 注册
		loginPassword = (EditText) findViewById(R.id.login_password);// 密码框
		eyes.setOnTouchListener(this);// 眼睛监听事件
		forget_password.setOnClickListener(this);// 忘记密码监听事件
		submit.setOnClickListener(this);// 登录按钮监听事件
		register.setOnClickListener(this);// 无账号注册账号

		/********* 密码和账号自动填充 *********/
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Because the marker is the default, an absent key never yields null here.
		String phoneNumber = sp.getString("phoneNumber", defaultPhoneNumber);
		userListDB = DBExecutor.getInstance(getApplicationContext(),
				userListDBName, userListDBVersion);
		List<UserList> finds = null;
		// A saved number such as 13800000000 is looked up by the user column; the marker value
		// falls through to the id 0 lookup.
		if (phoneNumber != null && phoneNumber.length() > 0
				&& !phoneNumber.equals(defaultPhoneNumber)) {
			Sql sql = SqlFactory.find(UserList.class).where("user", "=",
					phoneNumber);
			finds = userListDB.executeQuery(sql);
		} else if (phoneNumber.equals(defaultPhoneNumber)) {
			Sql sql = SqlFactory.find(UserList.class).where("id", "=", 0);
			finds = userListDB.executeQuery(sql);
		}
		if (finds.size() > 0) {
			// Only the first matching row is used to fill the form.
			UserList user = finds.get(0);
			try {
				EditText phoneET = (EditText) findViewById(R.id.login_phone);

				// The AES key is the MD5 of the phone number, the same key Login uses to encrypt,
				// so a row only decrypts for the number it was saved under; a thrown exception
				// leaves both fields unfilled.
				String password = Encrypt.decryptAES(Encrypt.MD5(phoneNumber),
						user.getPassword());

				phoneET.setTextSize(20.0f);
				phoneET.setText(phoneNumber);
				phoneET.setSelection(phoneNumber.length());
				loginPassword.setText(password);
				// Matches the state OnTextChange sets for a non-empty password.
				eyes.setVisibility(View.VISIBLE);
				forget_password.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/********** 验证账号和密码 **********/
		checkPPV = new CheckPPV(LoginActivity.this, R.id.login_phone,
				R.id.login_password) {

			@Override
			public void OnTextChange(String eyePassword) {
				// The eye button shows only while the password has text, and the forgot-password
				// link shows only while it is empty.
				if (eyePassword.length() <= 0) {
					eyes.setVisibility(View.GONE);// 隐藏眼睛
					forget_password.setVisibility(View.VISIBLE);// 显示忘记密码
				} else {
					eyes.setVisibility(View.VISIBLE);// 显示眼睛
					forget_password.setVisibility(View.GONE);// 隐藏忘记密码
				}
			}

			@Override
			public void CheckPPTure(String phoneNumber, String password) {
				// Disabling the button blocks repeat submits until VolleyError restores it.
				submit.setText("登录中...");
				submit.setClickable(false);
				submit.setTextColor(getResources().getColor(R.color.font_color));
				submit.setBackgroundResource(R.drawable.touch_backgroundshap);
				// On the first attempt loginParams is null, so the location is fetched before logging
				// in. Later attempts reuse the stored province and city and only overwrite the
				// credentials.
				if (loginParams == null) {
					getLocationAndLogin(phoneNumber, password);
				} else {
					loginParams.put("login_id", phoneNumber);
					loginParams.put("password", password);
					handler.sendEmptyMessage(0);
				}
			}

		};
	}

	/**
	 * 监听事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Holding the eye shows the password as plain text and releasing it masks it again;
		// returning false leaves the event to other handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			loginPassword.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			loginPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Puts the caret back at the end of the password after each input-type change.
		loginPassword.setSelection(loginPassword.getText().length());
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_submit:// 提交登录
			checkPPV.CheckPhonePassword();
			break;
		case R.id.forget_password:// 忘记密码
			ActivityCome(ForgetPasswordActivity.class);
			break;
		case R.id.no_register://注册
			ActivityCome(RegisterTestActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取用户的地理位置
	 */
	private void getLocationAndLogin(final String phoneNumber, final String password) {
		// Polls the location up to 3 times, 1 s apart, so login waits about 3 s at most. If it
		// arrives after the second sleep, count is 1, flag turns false and the loop ends early. An
		// interrupted sleep does not decrement count.
		final Location location = new Location(getApplicationContext());
		location.start();
		ThreadPool.addHighPriorityTask(new Runnable() {
			boolean flag = true;
			int count = 3;

			@Override
			public void run() {
				while (flag && count > 0) {
					Log.i("location", count + "addr");
					try {
						Thread.sleep(1000);
						count--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (location.getLocal() != null && location.getLocal().size() > 0) {
						String province = location.getLocal().get("province");
						String cityName = location.getLocal().get("city");
						loginParams = new HashMap<String, String>();
						// A missing province or city is sent as "unknown".
						loginParams.put("province", (province == null) ? "unknown"
								: province);
						loginParams.put("city", (cityName == null) ? "unknown"
								: cityName);
						location.stop();
						flag = false;
					}
				}
				// After a timeout with no location, loginParams holds only the credentials.
				if (loginParams == null) {
					loginParams = new HashMap<String, String>();
				}
				loginParams.put("login_id", phoneNumber);
				loginParams.put("password", password);
				// Login touches views, so it is posted to the handler rather than run on this pool
				// thread; the final stop also covers the timeout path.
				handler.sendEmptyMessage(0);
				location.stop();
			}
		});
	}

	/**
	 * Created with the activity, so messages run on that thread's looper; 0 is the only message
	 * handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Login();
				break;
			}
		}
	};

	/**
	 * 登录
	 */
	private void Login() {
		// Requires credentials to have been put in loginParams by one of the CheckPPTure paths.
		if (loginParams != null && loginParams.containsKey("password")) {
			new ApiWCK(this) {
				public void LoginResponse(int response) {
					if (response == 0) {
						EditText phoneET = (EditText) findViewById(R.id.login_phone);
						String phone = phoneET.getText().toString();

						// 记住账号或密码
						UserList user = null;
						try {
							// Encrypts with the MD5 of the phone text as key so EditClick can
							// decrypt it next launch; if encryption throws, the row is saved with
							// a null password.
							String password = Encrypt.AES(Encrypt.MD5(phone),
									loginParams.get("password"));
							user = new UserList(phone, password);
						} catch (Exception e) {
							e.printStackTrace();
							user = new UserList(phone, null);
						}
						userListDB.updateOrInsertById(user);

						SharedPreferences.Editor edit = sp.edit();
						// Remembers this number so EditClick looks up its row next time.
						edit.putString("phoneNumber", phone);
						edit.commit();
						Util.setLogout(LoginActivity.this, false);

						// Started before finish so the device-id polling runs on its own pool
						// thread after this screen closes.
						connectMQTT();
						ActivityCome(HelpActivity.class);
						finish();
					} else {
						ToolToast.buildToast(LoginActivity.this, "账号或密码错误 ", 1500).show();
					}
				}

				@Override
				public void VolleyError() {
					// Restores the button's label, clickability, text color and background so the
					// user can try again.
					submit.setText("登录");
					submit.setClickable(true);
					submit.setTextColor(getResources().getColor(
							R.color.window_background));
					submit.setBackgroundResource(R.drawable.login_click_background);
				}

			}.Login(loginParams);
		} else {
			ToolToast.buildToast(this, "请重新输入账号和密码", 1000).show();
		}
	}

	/**
	 * 连接MQTT服务器
	 */

	private void connectMQTT() {
		// Checks deviceID in the "WenchekaPushService" preferences every 100 ms, up to 60 times
		// (about 6 s), and starts PushService once when a non-empty id appears; if none appears,
		// it is not started here.
		final SharedPreferences p = getSharedPreferences("WenchekaPushService",
				MODE_PRIVATE);
		ThreadPool.addHighPriorityTask(new Runnable() {
			boolean flag = true;
			int count = 60;

			@Override
			public void run() {
				while (flag && count > 0) {
					Log.i("check deviceId", count + "deviceId");
					try {
						Thread.sleep(100);
						count--;
						String deviceId = p
								.getString("deviceID", null);
						if (deviceId != null && deviceId.length() > 0) {
							PushService
									.actionStart(getApplicationContext());
							flag = false;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 监听退出事件
	 */
	@Override
	public void onBackPressed() {
		// The first press arms exit for 1500 ms, the same length as the toast; a second press in
		// that window exits through SysApplication.
		if (mBackKeyPressedTimes == 0) {
			ToolToast.buildToast(this, "再按一次退出应用 ", 1500).show();
			mBackKeyPressedTimes = 1;
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						mBackKeyPressedTimes = 0;
					}
					return;
				}
			}.start();
		} else {
			SysApplication.getInstance().exit();
		}
	}
}
