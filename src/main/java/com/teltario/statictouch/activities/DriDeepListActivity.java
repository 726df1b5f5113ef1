/*
 * Shows the depths at which cross-board tests were recorded for one drilling, which arrives as the
 * "dringlling" intent extra. The depth strings are read on the shared background executor, then
 * handed to the main-thread handler, which appends them to the list backing the adapter and
 * refreshes it. Tapping a depth opens a small dialog for choosing a soil type. Confirming starts
 * ViewDataCrossBoardActivity with the drilling, that depth as a float and the chosen soil type.
 */
package com.teltario.statictouch.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.teltario.statictouch.R;
import com.teltario.statictouch.adapter.CommonTextAdapter;
import com.teltario.statictouch.adapter.ProbeListAdapter;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class DriDeepListActivity extends BaseActivity {

    private ListView listView;
    private ProbeListAdapter adapter;
    private List<String> depths;
    private Drilling drilling;
    /**
     * Starts as the first entry of the dialog's spinner and is overwritten by its selection
     * listener; being a field, the last choice is what the confirm button sends.
     */
    private String soilType = "原状土";

    /**
     * Created with the activity on the main thread, so the depths of what 1 are added and shown on
     * the UI thread after the background load posts them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        depths.addAll((List<String>) msg.obj);
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }

        }
    };
    /**
     * index is the tapped list position and is read back from depths only when the confirm button
     * is pressed, so the list must still hold that entry then.
     */
    private void showSoilTypeDialog(final int index) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_soil_type, null);
        Spinner soilTypeSpinner = (Spinner) dialogView.findViewById(R.id.spiner_soil_type);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
        // The order of this list is the spinner position order, so position 0 in the listener maps
        // to the first soil type added here.
        final List<String> soilTypes = new ArrayList<>(2);
        soilTypes.add("原状土");
        soilTypes.add("重塑土");
        CommonTextAdapter soilTypeAdapter = new CommonTextAdapter(DriDeepListActivity.this, soilTypes);
        soilTypeSpinner.setAdapter(soilTypeAdapter);

        soilTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                soilType = soilTypes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Kept final so the confirm listener below can dismiss the same dialog it belongs to.
        final Dialog dialog = new Dialog(DriDeepListActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.show();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看其中一个深度数据的情况
                Intent intent = new Intent(DriDeepListActivity.this, ViewDataCrossBoardActivity.class);
                // The extra key must match what the receiving activity reads; DriListActivity
                // passes the drilling to this activity under the same key.
                intent.putExtra("dringlling", drilling);
                // The depth is stored as text and parsed here, so for example "2.5" becomes 2.5f;
                // text that is not a number makes parseFloat throw NumberFormatException.
                intent.putExtra("keydeep", Float.parseFloat(depths.get(index)));
                intent.putExtra("keysoiltype", soilType);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleById(R.string.deep_list);
        setContentLayout(R.layout.activity_dri_deep_list);
        listView = (ListView) findViewById(R.id.list_deep_list);

        Intent intent = getIntent();
        // getParcelableExtra returns null when the extra is absent, and that null is what
        // loadDepths then passes on.
        drilling = intent.getParcelableExtra("dringlling");
        logInfo("传递过来的钻孔是:" + drilling);

        // The handler appends into this same list, so the adapter sees new depths once
        // notifyDataSetChanged runs.
        depths = new ArrayList<>();
        adapter = new ProbeListAdapter(this, depths);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSoilTypeDialog(position);
            }
        });
        // Runs after the adapter is attached, so the refresh message always finds depths and
        // adapter initialised.
        loadDepths();
    }

    private void loadDepths() {
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null result leaves the list empty. The refresh message is still sent, so the
                // list is redrawn either way; the depths are added to the adapter's list on the UI
                // thread.
                List<String> numbers = FileHelper.listCrossBoardTestNumbers(drilling);
                // 通知刷新ui
                handler.obtainMessage(1, numbers).sendToTarget();
            }
        });
    }
}
