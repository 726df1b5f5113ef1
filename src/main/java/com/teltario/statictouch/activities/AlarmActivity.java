/*
 * Edits the five alarm limits. On create each field is filled from FileHelper.loadAlarmParams,
 * falling back field by field to an AppConfig default. On save every field must parse as a float;
 * then an Alarm is built on the main thread and its write is queued on TaskExecutor.executor. The
 * result comes back through the handler as a toast, so the toast, not the end of onClick, shows
 * that the file is written.
 */
package com.teltario.statictouch.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.Alarm;
import com.teltario.statictouch.storage.AppConfig;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.NumberFormatUtils;
import com.teltario.statictouch.util.TaskExecutor;

/**
 * desc：报警参数, the only screen that writes 报警参数/报警数据.txt, which the test screens read.
 */
public class AlarmActivity extends BaseActivity implements View.OnClickListener {

    private EditText psEdit;
    private EditText qcEdit;
    private EditText fsEdit;
    private EditText shearStressEdit;
    private EditText maxDeepEdit;
    private Button saveButton;

    // 1: saved, 2: save failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message is sent from the background save, but this handler was built on the main
            // thread with its looper, so showToast runs there.
            switch (msg.what) {
                case 1:
                    showToast("保存成功");
                    break;
                case 2:
                    showToast("保存失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_alarm);
        setTitleById(R.string.alarm_params);
        bindViews();
        loadAlarm();
    }

    private void bindViews() {
        psEdit = (EditText) findViewById(R.id.edit_alarm_ps);
        qcEdit = (EditText) findViewById(R.id.edit_alarm_qc);
        fsEdit = (EditText) findViewById(R.id.edit_alarm_fs);
        shearStressEdit = (EditText) findViewById(R.id.edit_alarm_shear_stress);
        maxDeepEdit = (EditText) findViewById(R.id.edit_alarm_max_deep);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
    }

    /**
     * Shows the saved limits. A missing file, or a missing value, shows the default the test
     * screens use in its place.
     */
    private void loadAlarm() {
        Alarm alarm = FileHelper.loadAlarmParams();
        if (alarm == null) {
            alarm = new Alarm();
        }
        psEdit.setText(valueOrDefault(alarm.getPs(), AppConfig.maxX));
        qcEdit.setText(valueOrDefault(alarm.getQc(), AppConfig.maxX));
        fsEdit.setText(valueOrDefault(alarm.getFs(), AppConfig.maxY));
        shearStressEdit.setText(valueOrDefault(alarm.getShearStress(), AppConfig.maxZ));
        maxDeepEdit.setText(valueOrDefault(alarm.getDeep(), AppConfig.defaultScale));
    }

    /**
     * A default is shown as its whole part through intValue, e.g. a default of 500.0 shows as 500;
     * ps and qc both fall back to AppConfig.maxX.
     */
    private String valueOrDefault(String value, Float defaultValue) {
        return NumberFormatUtils.isNullOrEmpty(value) ? String.valueOf(defaultValue.intValue()) : value;
    }

    /**
     * The test screens parse every value as a float, so an empty or non-numeric field is refused
     * with a toast and nothing is written.
     */
    private boolean checkField(EditText edit, String name) {
        // The check uses the same trimmed text that goes into the Alarm, so spaces around a number
        // neither fail the check nor reach the file.
        String text = edit.getText().toString().trim();
        if (NumberFormatUtils.isNullOrEmpty(text)) {
            showToast(name + "为空");
            return false;
        }
        try {
            // The parsed value is discarded and only the exception matters; forms such as 1e3 also
            // pass.
            Float.parseFloat(text);
        } catch (NumberFormatException e) {
            showToast(name + "不是数字");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // The || chain stops at the first bad field, so at most one toast is shown,
                // checked in the order ps, qc, fs, shear stress, max depth; e.g. an empty fs gives
                // fs报警值为空 and nothing is queued.
                if (!checkField(psEdit, "ps报警值") || !checkField(qcEdit, "qc报警值") || !checkField(fsEdit, "fs报警值")
                        || !checkField(shearStressEdit, "剪切应力报警值") || !checkField(maxDeepEdit, "最大深度")) {
                    break;
                }
                // The values are copied from the fields before queuing, so the background task
                // never touches the EditTexts.
                final Alarm alarm = new Alarm();
                alarm.setPs(psEdit.getText().toString().trim());
                alarm.setQc(qcEdit.getText().toString().trim());
                alarm.setFs(fsEdit.getText().toString().trim());
                alarm.setShearStress(shearStressEdit.getText().toString().trim());
                alarm.setDeep(maxDeepEdit.getText().toString().trim());
                // The single shared worker runs this write after any file work queued earlier.
                TaskExecutor.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (FileHelper.saveAlarmParams(alarm)) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
