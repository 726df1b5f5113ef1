/*
 * Lists the test types and, when one is tapped, starts DriListActivity with the chosen type and
 * the caller's origin tag. When started with origin "toagaintestactivity", it drops the
 * cross-board entry and finishes itself after launching, so it does not stay on the back stack.
 */
package com.teltario.statictouch.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.adapter.ProbeTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * desc：所有的测试类型的列表
 */
public class TestTypeListActivity extends BaseActivity {
    private ListView listView;
    /**
     * Origin tag taken from the "keyfromwhere" extra; it may be null. The equals checks call
     * equals on the literal, so a null tag simply fails them.
     */
    private String fromWhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_probe_list);
        setTitleById(R.string.test_type_list);
        fromWhere = getIntent().getStringExtra("keyfromwhere");
        // 初始化控件
        listView = (ListView) findViewById(R.id.list_probe_list);

        List<String> testTypes = new ArrayList<>();
        testTypes.add("单桥测试");
        testTypes.add("双桥测试");
        testTypes.add("十字板测试");
        final ProbeTextAdapter adapter = new ProbeTextAdapter(this, testTypes);
        listView.setAdapter(adapter);
        // 从再测一次的Activity启动的，就不需要十字板测试
        if ("toagaintestactivity".equals(fromWhere)) {
            // Removing the last entry by its label leaves positions 0 and 1 still mapped to single
            // and double bridge.
            testTypes.remove("十字板测试");
            adapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions follow the list order: 0 is single bridge, 1 is double bridge, 2 is
                // cross board. The string passed is sent as the "keyTestType" extra.
                switch (position) {
                    case 0:
                        launchTest("单桥");
                        break;
                    case 1:
                        launchTest("双桥");
                        break;
                    case 2:
                        launchTest("十字板");
                        break;
                }
            }
        });
    }

    /**
     * 启动测试
     *
     * @param testType
     */
    private void launchTest(String testType) {
        Intent intent = new Intent(this, DriListActivity.class);
        // Passes the same origin tag on, so DriListActivity also knows where the flow started.
        intent.putExtra("keyfromwhere", fromWhere);
        intent.putExtra("keyTestType", testType);
        startActivity(intent);
        // 启动完之后，从再测一次的Activity启动过来的就需要finish
        if ("toagaintestactivity".equals(fromWhere)) {
            finish();
        }
    }
}
