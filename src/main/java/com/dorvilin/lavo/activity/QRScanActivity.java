package com.dorvilin.lavo.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.request.UserGatewayInfo;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描网关二维码（内容为序列号），识别后绑定该网关并返回网关列表
 */
public class QRScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    Camera camera;
    SurfaceHolder holder;
    WaitingDialog waitingDialog;
    QRCodeReader reader = new QRCodeReader();
    boolean found = false;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        Toolbar toolbar = (Toolbar) findViewById(R.id.joker_qrscan_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        waitingDialog = new WaitingDialog(this);
        ((SurfaceView) findViewById(R.id.joker_qrscan_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!isFinishing()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "没有相机权限，无法扫码", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openCamera() {
        if (camera != null || found) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }
            camera.startPreview();
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (found) {
            return;
        }
        // 预览帧为 NV21，前 width*height 字节即亮度
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String serial = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText().trim();
            found = true;
            bind(serial);
        } catch (ReaderException e) {
            // 本帧没有二维码，继续扫描
        }
    }

    private void bind(final String serial) {
        waitingDialog.show();
        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        final String phone = sp.getString("phone", "");
        final String password = AESEncryptor.decryptLocal(sp.getString("password", ""));
        new Thread() {
            @Override
            public void run() {
                String text;
                try {
                    Result result = WebApiUtil.request("/user/bind_gateway", Result.class,
                            AESEncryptor.encrypt(JsonUtil.objectToJson(new UserGatewayInfo(phone, password, serial))));
                    if (result == null) {
                        text = getString(R.string.json_error);
                    } else if (result.getState().equals("success")) {
                        text = "绑定成功";
                    } else {
                        text = result.getReason();
                    }
                } catch (WebApiException e) {
                    e.printStackTrace();
                    text = "网络错误";
                }
                final String toast = text;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitingDialog.dismiss();
                        Toast.makeText(QRScanActivity.this, toast, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }.start();
    }
}
