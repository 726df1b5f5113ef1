/*
 * Lists three probe types in a ListView and opens the matching probe-information screen when one
 * is tapped. The order of the list built here decides which screen each position opens in the
 * click listener.
 */
package com.teltario.statictouch.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.adapter.ProbeTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * desc：探头列表
 */
public class ProbeTypeListActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_probe_list);
        setTitleById(R.string.probe_list);
        // 初始化控件
        listView = (ListView) findViewById(R.id.list_probe_list);

        // These labels are the adapter's rows, shown in this order. Each index must match a case
        // in the switch below.
        List<String> probeTypes = new ArrayList<>();
        probeTypes.add("单桥探头");
        probeTypes.add("双桥探头");
        probeTypes.add("十字板探头");

        final ProbeTextAdapter adapter = new ProbeTextAdapter(this, probeTypes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions follow the order of probeTypes: 0 is single bridge, 1 is double bridge, 2
                // is cross board. Reordering or adding entries needs a matching change here. Any
                // other position opens nothing.
                switch (position) {
                    case 0:
                        openActivity(ProbeInfoSingleBridgeActivity.class);
                        break;
                    case 1:
                        openActivity(ProbeInfoDoubleBridgeActivity.class);
                        break;
                    case 2:
                        openActivity(ProbeInfoCrossBoardActivity.class);
                        break;
                }
            }
        });
    }
}
