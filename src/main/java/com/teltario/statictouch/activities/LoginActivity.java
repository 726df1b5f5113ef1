/*
 * Runs the login screen. It checks the trimmed user name and password, sends them as query
 * parameters of a GET request, and decodes the reply in two steps: first as a JSON string, then as
 * a ReplyLogin object. A nonzero status with a uid stores the uid in the "user" preferences and
 * opens MainActivity; every other reply ends in a toast. On create it starts reconnection on the
 * UploadManager instance. On destroy it disconnects that instance, clears its queue and stops
 * reconnecting.
 */
package com.teltario.statictouch.activities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.ReplyLogin;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.NetworkUtils;
import com.teltario.statictouch.util.NumberFormatUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText userNameInput;
	private EditText passwordInput;
	private Button loginButton;

	/**
	 * Default login endpoint; onClick uses it only when the system property statictouch.login.url
	 * is not set.
	 */
	private String loginUrl = "http://203.0.113.10/CPTWeb/loginApi/loginApiAction_login.action";

	/**
	 * Instance from UploadManager.getInstance(); reconnection starts in onCreate and the instance
	 * is torn down in onDestroy.
	 */
	private UploadManager uploadManager = UploadManager.getInstance();

	/**
	 * Stores the uid under "keyUid" in the private "user" preferences. commit writes
	 * synchronously, so the value is saved before onResponse opens MainActivity. onResponse calls
	 * this only with a nonzero status, where the guard has already rejected a null uid, so
	 * unboxing into putLong never meets null.
	 */
	private void saveUid(Long uid) {
		SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("keyUid", uid);
		editor.commit();
	}

	private void bindViews() {
		userNameInput = (EditText) findViewById(R.id.edit_user_name);
		passwordInput = (EditText) findViewById(R.id.edit_password);
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
	}

	private void showNetworkError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示");
		builder.setMessage("当前网络不可用....");
		builder.show();
	}

	/**
	 * Overrides the BaseActivity hook with no action on this screen.
	 */
	@Override
	protected void updateConnectionStatus() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				// Network availability is checked before the inputs, so with no network only the
				// dialog appears, even when the fields are empty.
				if (!NetworkUtils.isNetworkAvailable(this)) {
					showNetworkError();
					return;
				}
				// Marks the static NetworkState as connected before any request; MainActivity
				// reads this flag to choose between online and offline behavior.
				NetworkState.connected = true;
				String userName = userNameInput.getText().toString().trim();
				String password = passwordInput.getText().toString().trim();
				if (NumberFormatUtils.isNullOrEmpty(userName)) {
					showToast("用户名为空");
				} else if (NumberFormatUtils.isNullOrEmpty(password)) {
					showToast("密码为空");
				} else {
					// The request is built only after both fields pass the empty check; the URL
					// comes from the system property when set, otherwise from loginUrl.
					OkHttpUtils
							.get()
							.url(System.getProperty("statictouch.login.url", loginUrl))
							.addParams("userName", userName)
							.addParams("password", password)
							.addHeader("Content-Type", "")
							.build()
							.execute(new Callback() {
								@Override
								public Object parseNetworkResponse(Response response, int id) throws IOException {
									// The body is read once and decoded as a JSON string literal.
									// The text inside that string is what onResponse receives as
									// its Object and parses again as ReplyLogin.
									String body = response.body().string();
									logInfo("s = " + body);
									// 去掉首尾的引号和转义符
									return new Gson().fromJson(body, String.class);
								}

								@Override
								public void onError(Call call, Exception e, int id) {
									// Transport and parse failures land here, and the exception
									// message becomes the toast text.
									logInfo(e.toString());
									showToast(e.getMessage());
								}

								@Override
								public void onResponse(Object response, int id) {
									String resp = (String) response;
									logInfo("resp = " + resp);
									Gson gson = new Gson();
									ReplyLogin replyLogin = null;
									// A body that is not valid ReplyLogin JSON leaves replyLogin
									// null, which the next check turns into the failure toast.
									try {
										replyLogin = gson.fromJson(resp, ReplyLogin.class);
									} catch (JsonSyntaxException e) {
										logInfo(e.toString());
									}
									// Because && binds tighter than ||, this rejects a null reply,
									// or a nonzero status without a uid; status 0 passes even with
									// no uid. Example: status 1 with uid 42 passes, status 1 with
									// a null uid shows the failure toast, and status 0 reaches the
									// error-message branch.
									if (replyLogin == null || replyLogin.getStatus() != 0 && replyLogin.getUid() == null) {
										showToast("登录失败");
										return;
									}
									int status = replyLogin.getStatus();
									// Status 0 carries the server's error message. Any other
									// status that got past the guard has a uid and counts as
									// success.
									if (status == 0) {
										logInfo("errorMsg = " + replyLogin.getErrorMsg());
										showToast(replyLogin.getErrorMsg());
									} else {
										Long uid = replyLogin.getUid();
										logInfo("uid = " + uid);
										// 保存uid
										saveUid(uid);
										openActivity(MainActivity.class);
									}
								}
							});
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_login);
		setTitleById(R.string.login);
		hideBackButton();
		bindViews();
		// Reconnection failures are only logged, so the login screen still finishes setting up.
		try {
			uploadManager.startReconnect();
		} catch (Exception e) {
			Logger.logError(logTag, e.toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (uploadManager != null) {
			uploadManager.disconnect();
			uploadManager.clearQueue();
			uploadManager.stopReconnect();
		}
	}
}
