package com.dorvilin.lavo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.SceneListAdapter;
import com.dorvilin.lavo.activity.scene.EditLinkActivity;
import com.dorvilin.lavo.activity.scene.EditSceneActivity;
import com.dorvilin.lavo.activity.scene.LinkLogActivity;
import com.dorvilin.lavo.activity.scene.SceneLogActivity;
import com.dorvilin.lavo.bean.request.scene.EnableBean;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.bean.result.scene.AllScenesResult;
import com.dorvilin.lavo.bean.result.scene.SceneListResult;
import com.dorvilin.lavo.bean.result.scene.SceneSimpleResult;
import com.dorvilin.lavo.bean.result.scene.SkSceneGatewayResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.viewbean.SkSceneGatewayInfo;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 场景联动页(主界面第二个标签)：场景列表（按网关分组）与联动列表（SceneLinkFragment）两个子标签
 */
public class ScenesActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    RadioButton sceneRadio;
    View sceneLayout, linkLayout, background;
    SceneListAdapter adapter;
    List<Object> final_list = new ArrayList<>();
    List<AllScenesResult> allScenes = new ArrayList<>();
    String gateway_checked = "";
    String phone, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_scenes);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.sk_layout_scenes_content, new SceneLinkFragment()).commit();
        }
        sceneRadio = (RadioButton) findViewById(R.id.sk_radio_scenes_scene);
        sceneRadio.setOnCheckedChangeListener(this);
        sceneLayout = findViewById(R.id.sk_layout_scenes_scene);
        linkLayout = findViewById(R.id.sk_layout_scenes_content);
        background = findViewById(R.id.sk_layout_scenes_background);
        findViewById(R.id.sk_button_scenes_background_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editScene("create", "");
            }
        });

        ListView listView = (ListView) findViewById(R.id.sk_listview_scenes);
        adapter = new SceneListAdapter(final_list, this);
        adapter.setManuallyButtonClickListener(new SceneListAdapter.OnButtonClickListener() {
            @Override
            public void onClick(int position) {
                SceneSimpleResult scene = (SceneSimpleResult) final_list.get(position);
                execute("/sl/run_scene", idParam(scene.getId()), null);
            }
        });
        adapter.setAutomaticButtonClickListener(new SceneListAdapter.OnButtonClickListener() {
            @Override
            public void onClick(int position) {
                SceneSimpleResult scene = (SceneSimpleResult) final_list.get(position);
                String enable = scene.getEnable().equals("true") ? "false" : "true";
                execute("/sl/enable_scene", new EnableBean(phone, password, scene.getId(), enable), scene);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = final_list.get(position);
                if (obj instanceof SkSceneGatewayResult) {
                    String serial = ((SkSceneGatewayResult) obj).getId();
                    gateway_checked = gateway_checked.equals(serial) ? "" : serial;
                    getFinalData();
                } else if (obj instanceof SceneSimpleResult) {
                    editScene("edit", ((SceneSimpleResult) obj).getId());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        phone = sp.getString("phone", "");
        password = AESEncryptor.decryptLocal(sp.getString("password", ""));
        loadScenes();
    }

    private void loadScenes() {
        try {
            SceneListResult result = WebApiUtil.request("/sl/get_scene_list", SceneListResult.class,
                    AESEncryptor.encrypt(JsonUtil.objectToJson(idParam(null))));
            if (result == null) {
                Toast.makeText(this, getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!result.getState().equals("success")) {
                Toast.makeText(this, "场景列表获取失败，原因:" + result.getReason(), Toast.LENGTH_SHORT).show();
                return;
            }
            allScenes = result.getAllScenes();
        } catch (WebApiException e) {
            e.printStackTrace();
            Toast.makeText(this, "场景列表获取失败，原因:网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        // 默认展开第一个有场景的网关
        gateway_checked = "";
        for (AllScenesResult asr : allScenes) {
            if (asr.getScenes().size() > 0) {
                gateway_checked = asr.getGwSerial();
                break;
            }
        }
        getFinalData();
    }

    private void getFinalData() {
        final_list.clear();
        for (AllScenesResult asr : allScenes) {
            if (asr.getScenes().size() > 0) {
                boolean checked = gateway_checked.equals(asr.getGwSerial());
                final_list.add(new SkSceneGatewayInfo(asr.getGwSerial(), asr.getGwName(), asr.getGwIsLogin(), checked));
                if (checked) {
                    final_list.add("");
                    final_list.addAll(asr.getScenes());
                    final_list.add("");
                }
            }
        }
        adapter.notifyDataSetChanged();
        background.setVisibility(final_list.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private Map<String, String> idParam(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        if (id != null) {
            map.put("id", id);
        }
        return map;
    }

    /**
     * 执行场景或切换定时场景的启用状态；成功时 toggled 的启用标志随之翻转
     */
    private void execute(String method, Object param, SceneSimpleResult toggled) {
        try {
            Result result = WebApiUtil.request(method, Result.class, AESEncryptor.encrypt(JsonUtil.objectToJson(param)));
            if (result.getState().equals("success")) {
                if (toggled != null) {
                    toggled.setEnable(toggled.getEnable().equals("true") ? "false" : "true");
                    adapter.notifyDataSetChanged();
                }
                Toast.makeText(this, "执行成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "执行失败: " + result.getReason(), Toast.LENGTH_SHORT).show();
            }
        } catch (WebApiException e) {
            e.printStackTrace();
            Toast.makeText(this, "执行错误", Toast.LENGTH_SHORT).show();
        }
    }

    private void editScene(String type, String id) {
        Intent intent = new Intent(this, EditSceneActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        sceneLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        linkLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scenes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean scenes = sceneRadio.isChecked();
        if (item.getItemId() == R.id.sk_menu_scenes_add) {
            if (scenes) {
                editScene("create", "");
            } else {
                Intent intent = new Intent(this, EditLinkActivity.class);
                intent.putExtra("type", "create");
                intent.putExtra("id", "");
                startActivity(intent);
            }
            return true;
        } else if (item.getItemId() == R.id.sk_menu_scenes_log) {
            startActivity(new Intent(this, scenes ? SceneLogActivity.class : LinkLogActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
