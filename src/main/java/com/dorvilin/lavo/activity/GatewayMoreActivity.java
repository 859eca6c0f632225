/*
 * Shows one gateway's settings screen, where the user can rename, upgrade, share or delete it. The
 * serial, name and type ("bind" or "share") come from the launching intent. updateGWVersion
 * reloads the name and software version from /gw/gateway_status using the phone and locally
 * decrypted password stored in the "SmartGateway" preferences. For bound gateways it also asks
 * UpdateGatewayManager whether a newer version exists. It runs at the end of onCreate and again
 * whenever the manager reports a finished update. Renaming goes through GatewayNameActivity and
 * comes back through onActivityResult; upgrade and share are refused unless the type is "bind".
 */
package com.dorvilin.lavo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.bean.request.GatewayShare;
import com.dorvilin.lavo.bean.request.UserGatewayInfo;
import com.dorvilin.lavo.bean.result.GatewayStatusResult;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.gatewayUpdate.UpdateGatewayManager;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

public class GatewayMoreActivity extends BaseActivity {
	String serial_name;
	String gateway_name;
	String gateway_version;
	/**
	 * "bind" marks the main user of the gateway and "share" a user it was shared with; an empty
	 * value from a missing extra makes upgrade and share refuse and leaves delete without a
	 * request.
	 */
	String gateway_type;
	private TextView mGatewayNameTextView;
	private TextView mNewVerTextView;
	private UpdateGatewayManager mUpdateGatewayVer;
	RelativeLayout more_name;
	/**
	 * Set only by updateGWVersion for bound gateways, so it reflects the version check done at the
	 * last refresh.
	 */
	private boolean mIsNewGateWay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_more);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.sk_toolbar_gateway_more);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.joker_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();

		// Missing extras become empty strings so the later equals calls and request bodies never
		// receive null.
		serial_name = intent.getStringExtra("serial");
		if (serial_name == null) {
			serial_name = "";
		}
		gateway_name = intent.getStringExtra("name");
		if (gateway_name == null) {
			gateway_name = "";
		}

		gateway_type = intent.getStringExtra("type");
		if (gateway_type == null) {
			gateway_type = "";
		}
		
		// The success callback re-runs updateGWVersion so the version text and new-version hint
		// reflect the upgraded gateway.
		mUpdateGatewayVer = new UpdateGatewayManager(this, serial_name, new UpdateGatewayManager.IUpdateSuccess() {
			@Override
			public void onUpdateSuccess() {
				updateGWVersion();
			}
		});
		
		more_name = (RelativeLayout) findViewById(R.id.sk_layout_gateway_more_name);
		more_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GatewayMoreActivity.this,
						GatewayNameActivity.class);
				intent.putExtra("serial", serial_name);
				intent.putExtra("name", gateway_name);
				// Request code 1 is not checked in onActivityResult; any RESULT_OK reply carrying
				// a "name" extra replaces the shown name.
				startActivityForResult(intent, 1);
			}
		});

		mGatewayNameTextView = (TextView)findViewById(R.id.sk_text_gateway_more_nametext);
		
		LinearLayout upgrade = (LinearLayout) findViewById(R.id.sk_layout_gateway_more_upgrade);
		upgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// mIsNewGateWay and mNewVerTextView are both set by updateGWVersion, so this
				// branch relies on that call having run in onCreate; the version check is repeated
				// here and the hint is redrawn from getVerName.
				if (gateway_type.equals("bind")) {
					if (mIsNewGateWay) {
						mUpdateGatewayVer.checkGateWayVersion(gateway_version);
						String NewVerName = mUpdateGatewayVer.getVerName();
						if (NewVerName != null) {
							mNewVerTextView.setVisibility(View.VISIBLE);
							mNewVerTextView.setText(NewVerName);
						} else {
							mNewVerTextView.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(getBaseContext(),
								R.string.gateway_no_update, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getBaseContext(), "非主用户无法升级",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		LinearLayout share_gateway = (LinearLayout) findViewById(R.id.sk_layout_gateway_more_share);
		share_gateway.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (gateway_type.equals("bind")) {
					Intent intent = new Intent(getBaseContext(),
							ShareInfoActivity.class);
					intent.putExtra("serial", serial_name);
					intent.putExtra("name", gateway_name);
					startActivity(intent);
				} else {
					Toast.makeText(GatewayMoreActivity.this, "被分享用户没有该权限。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button delete = (Button) findViewById(R.id.sk_button_gateway_more_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final NormalDialog nd = new NormalDialog(GatewayMoreActivity.this,
						"删除设备", getString(R.string.dialog_del_more_gw),
						"取消", "确定");
				// The dialog is built with the bound-gateway text and then switched to the
				// shared-gateway text when the type is not "bind".
				if(gateway_type.equals("bind")){
					nd.setContent(getString(R.string.dialog_del_more_gw));
				}else{
					nd.setContent(getString(R.string.dialog_del_sharegw));
				}
				nd.setLeftClickListener(new View.OnClickListener() {
					 
					@Override
					public void onClick(View view){
						nd.dismiss();
					}
				});
				nd.setRightClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						SharedPreferences sp = getSharedPreferences(
								"SmartGateway", MODE_PRIVATE);
						// The string "null" is the missing-value marker; if either key is absent
						// no request is sent, and the dialog is still dismissed below.
						String phone = sp.getString("phone", "null");
						String pwd = sp.getString("password", "null");
						if (!(phone.equals("null") || pwd.equals("null"))) {
							String password = AESEncryptor.decryptLocal(pwd);
							try {
								Result result = new Result();
								// A shared user removes only their own share, with the current
								// phone filling two fields of GatewayShare, while the main user
								// unbinds the gateway through /user/unbind_gateway.
								if (gateway_type.equals("share")) {
									result = WebApiUtil
											.request("/user/delete_gateway_share",
													Result.class,
													AESEncryptor
															.encrypt(JsonUtil
																	.objectToJson(new GatewayShare(
																			phone,
																			password,
																			serial_name,
																			phone))));
									System.out.println(result);
								}else if(gateway_type.equals("bind")){
									result = WebApiUtil
											.request("/user/unbind_gateway",
													Result.class,
													AESEncryptor
															.encrypt(JsonUtil
																	.objectToJson(new UserGatewayInfo(
																			phone,
																			password,
																			serial_name))));
									System.out.println(result);
								}
								// On "success" the screen closes and returns to the caller;
								// otherwise the server's reason text is shown and the screen stays
								// open.
								if (result.getState().equals("success")) {
									finish();
								} else {
									Toast.makeText(GatewayMoreActivity.this,
											result.getReason(),
											Toast.LENGTH_SHORT).show();
								}
							} catch (WebApiException e) {
								e.printStackTrace();
								Toast.makeText(GatewayMoreActivity.this, "程序出错",
										Toast.LENGTH_SHORT).show();
							}
						}
						nd.dismiss();
					}
				});
				nd.show();
			}
		});
		
		updateGWVersion();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The returned name is shown in full here, unlike updateGWVersion, which shortens long
			// names.
			gateway_name = data.getStringExtra("name");
			mGatewayNameTextView.setText(gateway_name);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Refreshes the name, version and new-version hint. When stored credentials are missing or the
	 * request throws, it still redraws from the current field values.
	 */
	private void updateGWVersion() {
		SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
		String phone = sp.getString("phone", "null");
		String pwd = sp.getString("password", "null");
		if (!(phone.equals("null") || pwd.equals("null"))) {
			String password = AESEncryptor.decryptLocal(pwd);
			try {
				GatewayStatusResult result = WebApiUtil
						.request(
								"/gw/gateway_status",
								GatewayStatusResult.class,
								AESEncryptor
										.encrypt(JsonUtil
												.objectToJson(new UserGatewayInfo(
														phone, password,
														serial_name))));
				// Only a "success" reply replaces the name and version; on any other state the
				// values from the intent or the previous refresh stay in place.
				if (result.getState().equals("success")) {
					gateway_name = result.getGateway().getGwName();
					gateway_version = result.getGateway().getGwSwVer();
				}
			} catch (WebApiException e1) {
				e1.printStackTrace();
			}
		}

		// Names longer than 10 characters are cut: a 12-character name shows its first 9
		// characters plus "…", while a 10-character name is shown whole.
		if (gateway_name.length() > 10) {
			mGatewayNameTextView.setText(gateway_name.substring(0, 9) + "…");
		} else {
			mGatewayNameTextView.setText(gateway_name);
		}

		TextView text_version = (TextView) findViewById(R.id.sk_text_gateway_more_versiontext);
		text_version.setText(gateway_version);
		
		if (gateway_type.equals("bind")) {
			// The check result is kept in mIsNewGateWay for the upgrade row; for shared users no
			// check runs and the hint view is left as the layout sets it.
			mIsNewGateWay = mUpdateGatewayVer.checkGateWayVersion(gateway_version);
			mNewVerTextView = (TextView) findViewById(R.id.sk_text_gateway_more_new_versiontext);
			mNewVerTextView.setVisibility(View.GONE);
			if (mIsNewGateWay) {
				String NewVerName = mUpdateGatewayVer.getVerName();
				if (NewVerName != null) {
					mNewVerTextView.setVisibility(View.VISIBLE);
					mNewVerTextView.setText(NewVerName);
				} else {
					mNewVerTextView.setVisibility(View.GONE);
				}
			} else {
				mNewVerTextView.setVisibility(View.GONE);
			}
		}
	}
}
