/*
 * Shows an editable table of single-bridge probes: a header row with two labels, then one row per
 * probe holding a number field tagged "1" and a coefficient field tagged "2". onCreate builds the
 * header and redraws the rows loaded by FileHelper; the create button appends an empty row and the
 * delete button removes the last one. rowCount counts the data rows, which sit at table indices 1
 * to rowCount, and the delete, validation and save code all rely on that. Saving checks every row,
 * rewrites a text file under the storage path and reports the outcome as a toast through the
 * handler.
 */
package com.teltario.statictouch.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.ProbeSingleBridge;
import com.teltario.statictouch.storage.AppConfig;
import com.teltario.statictouch.util.DensityUtils;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.NumberFormatUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * 单桥探头类
 *
 */
public class ProbeInfoSingleBridgeActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Index of the first data row. Index 0 is the header row, so the validation and save loops run
     * from here to rowCount inclusive.
     */
    private int startIndex = 1;
    private TableLayout tableLayout;
    /**
     * Pixel width given to each EditText. It is set in onCreate before any row is built.
     */
    private int columnWidth;
    private Button createButton;
    private Button deleteButton;
    private Button saveButton;

    /**
     * Must equal the number of data rows in tableLayout. addDataRow and addRow increment it and
     * delete decrements it, so the last data row is always at index rowCount.
     */
    private int rowCount = 0;// 使用rowCount表示行数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_probe_info_single_bridge);
        setTitleById(R.string.probe_info_1);
        bindViews();

        // The screen width less 50 px is split three ways with integer division. For example, 1080
        // px gives 1030 / 3 = 343 px per cell, although rows fill only two cells.
        int tableWidth = screenWidth - 50;
        // 计算每个单元格的宽度
        columnWidth = tableWidth / 3;

        Logger.logDebug(logTag, "edittext的宽度是：" + columnWidth);

        tableLayout.setStretchAllColumns(true);

        // The header is added first so that it stays at index 0 and data rows begin at startIndex.
        TableRow row = new TableRow(this);
        addHeaderCell("探头编号", row);
        addHeaderCell("系数ps(kpa/1)", row);

        tableLayout.addView(row);

        // 如果有数据的情况进行显示
        List<ProbeSingleBridge> probeSingleBridges = FileHelper.loadProbeSingleBridges();
        // A null list draws no data rows and leaves rowCount at 0.
        if (probeSingleBridges != null) {
            for (int i = 0; i < probeSingleBridges.size(); i++) {
                ProbeSingleBridge probeSingleBridge = probeSingleBridges.get(i);
                TableRow dataRow = new TableRow(this);
                addDataRow(probeSingleBridge, dataRow);
                tableLayout.addView(dataRow);
            }
        }
    }

    /**
     * 如果有缓存的数据，扫描绘制
     *
     * @param probeSingleBridge
     * @param dataRow
     */
    private void addDataRow(ProbeSingleBridge probeSingleBridge, TableRow dataRow) {
        EditText number = new EditText(this);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(50));
        params.gravity = Gravity.CENTER;
        // Tag "1" marks the number field. validateInput, saveToFile and the delete branch find it
        // with findViewWithTag, and the delete branch treats a row without it as the header.
        number.setTag("1");
        Logger.logDebug(logTag, (String) number.getTag());
        number.setLayoutParams(params);
        // 设置每个edittext的宽度
        number.setWidth(columnWidth);
        // 布局居中
        number.setGravity(Gravity.CENTER);
        // Saved values are put back into the fields, so the loaded rows can be edited and saved
        // again.
        number.setText(probeSingleBridge.getNumber());
        dataRow.addView(number);
        dataRow.setBackgroundColor(getResources().getColor(R.color.text_icon));

        // 系数
        EditText ps = new EditText(this);
        // Tag "2" marks the coefficient field, which validation and save read.
        ps.setTag("2");
        Logger.logDebug(logTag, (String) ps.getTag());
        ps.setLayoutParams(params);
        // 设置每个edittext的宽度
        ps.setWidth(columnWidth);
        // 布局居中
        ps.setGravity(Gravity.CENTER);
        ps.setText(probeSingleBridge.getPs());
        dataRow.addView(ps);

        // 每添加一行
        rowCount++;
    }

    private void bindViews() {
        tableLayout = (TableLayout) findViewById(R.id.tab_layout);
        createButton = (Button) findViewById(R.id.btn_create);
        deleteButton = (Button) findViewById(R.id.btn_detete);
        saveButton = (Button) findViewById(R.id.btn_save);

        createButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:
                // Re-enables delete in case an earlier delete emptied the table and made the
                // button unclickable.
                if (!deleteButton.isClickable()) {
                    deleteButton.setClickable(true);
                }
                addRow();
                break;
            case R.id.btn_detete:

                // The last data row is at index rowCount. When rowCount is 0 this is the header
                // row, whose TextViews carry no tag "1", so the lookup returns null and the else
                // branch reports that there is nothing to delete.
                EditText editText = (EditText) tableLayout.getChildAt(rowCount).findViewWithTag("1");
                if (editText != null) {
                    tableLayout.removeViewAt(rowCount);
                    rowCount--;
                    showToast("删除成功");
                    // 删除一行后，进行自动保存
                    exportData();
                    // Once the table is empty, delete stays unclickable until the create button
                    // re-enables it.
                    if (rowCount == 0) {
                        deleteButton.setClickable(false);
                        showToast("没有数据了哦，亲");
                    }
                } else {
                    showToast("没有数据可供删除");
                }

                break;
            case R.id.btn_save:
                // 输入校验
                if (validateInput()) {
                    // Export runs on the UI thread, which owns the table, and its outcome comes back
                    // as a handler message. A table with only the header fails validation without a
                    // toast, so nothing is saved.
                    exportData();
                }
                break;
        }
    }

    /**
     * 输入校验
     */
    private boolean validateInput() {
        // 表格中如果有数据的话，才进行校验
        if (tableLayout.getChildCount() > 1) {
            // 校验数值的合法性
            View child = tableLayout.getChildAt(1);
            EditText editText = (EditText) child.findViewWithTag("1");
            Logger.logDebug(logTag, "获取到的数据是：" + editText.getText().toString());
            // Each data row needs both fields non-empty and a coefficient that Float.parseFloat
            // accepts. For example, "1.25" passes and "abc" fails. The first bad row ends the
            // check with a toast.
            for (int i = startIndex; i <= rowCount; i++) {
                EditText number = (EditText) tableLayout.getChildAt(i).findViewWithTag("1");
                EditText ps = (EditText) tableLayout.getChildAt(i).findViewWithTag("2");
                String prompt;
                // 探头编号和系数如果有空值的情况
                if (NumberFormatUtils.isNullOrEmpty(number.getText().toString())
                        || NumberFormatUtils.isNullOrEmpty(ps.getText().toString())) {
                    prompt = "您有数据忘记填写了";
                    showToast(prompt);
                    return false;
                }
                // 检查系数是不是合法的
                prompt = "请在系数中输入数字...";
                try {
                    Float.parseFloat(ps.getText().toString());
                } catch (Exception e) {
                    showToast(prompt);
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the same two tagged fields as addDataRow, but empty. After the increment the new row
     * lands at index rowCount.
     */
    private void addRow() {
        TableRow row = new TableRow(this);
        // 编号
        EditText number = new EditText(this);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(50));
        params.gravity = Gravity.CENTER;
        number.setTag("1");
        Logger.logDebug(logTag, (String) number.getTag());
        number.setLayoutParams(params);
        // 设置每个edittext的宽度
        number.setWidth(columnWidth);
        // 布局居中
        number.setGravity(Gravity.CENTER);
        row.addView(number);
        row.setBackgroundColor(getResources().getColor(R.color.text_icon));

        // 系数
        EditText ps = new EditText(this);
        ps.setTag("2");
        Logger.logDebug(logTag, (String) ps.getTag());
        ps.setLayoutParams(params);
        // 设置每个edittext的宽度
        ps.setWidth(columnWidth);
        // 布局居中
        ps.setGravity(Gravity.CENTER);
        row.addView(ps);

        // 每添加一行
        rowCount++;

        tableLayout.addView(row);
    }


    /**
     * Runs on the UI thread, which owns the table. Results go to handler as 1 (no external
     * storage), 2 (saved) or 3 (write or file creation failed), and the toast follows from there.
     */
    private void exportData() {
        // sd卡不存在的情况下，直接退出并且保存在本地的操作也直接结束
        if (!FileHelper.isExternalStorageMounted()) {
            handler.sendEmptyMessage(1);
            return;
        }
        // 创建文件夹
        File folder = new File(AppConfig.storagePath, "探头信息");
        // If the folder cannot be made, createNewFile below throws an IOException and message 3 is
        // sent.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // 创建目标文件
        File targetFile = new File(folder, "单桥探头.txt");
        // Deleting the old file first means each save replaces the whole file with the current
        // table.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        try {
            targetFile.createNewFile();
            saveToFile(targetFile);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * 写到指定的文件中
     *
     * @param targetFile
     */
    private void saveToFile(File targetFile) {
        BufferedWriter out = null;
        try {
            // The file is opened in append mode, but exportData has just recreated it empty, so it
            // ends up holding only the current rows.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile, true)));
            // 第一个edittext表示的编号
            for (int i = startIndex; i <= rowCount; i++) {
                View row = tableLayout.getChildAt(i);
                EditText number = (EditText) row.findViewWithTag("1");
                EditText ps = (EditText) tableLayout.getChildAt(i).findViewWithTag("2");
                out.write("探头编号：" + number.getText().toString());
                out.write("\n");
                out.write("系数ps：" + ps.getText().toString());
                out.write("\n");
            }
            // Message 2 is sent only after every row is written. Any exception sends 3 instead,
            // and the finally block closes the writer in both cases.
            handler.sendEmptyMessage(2);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(3);
        } finally {
            FileHelper.closeQuietly(out);
        }
    }

    /**
     * Turns message codes into toasts: 1 means no external storage, 2 means saved, 3 means
     * failure. Any other code shows nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String prompt;
            switch (msg.what) {
                case 1:
                    prompt = "您的手机没有sd卡";
                    break;
                case 2:
                    prompt = "保存成功";
                    break;
                case 3:
                    prompt = "保存失败";
                    break;
                default:
                    return;
            }
            showToast(prompt);
        }
    };


    /**
     * 添加表头
     *
     * @param content
     * @param row
     */
    private void addHeaderCell(String content, TableRow row) {
        // Header cells get 10 dp of top and bottom padding and a 50 dp height, the same height as
        // the data cells.
        int padding = (int) DensityUtils.dpToPx(10);
        TextView tv = new TextView(this);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, (int) DensityUtils.dpToPx(50));
        params.gravity = Gravity.CENTER;
        tv.setPadding(0, padding, 0, padding);
        tv.setLayoutParams(params);
        tv.setText(content);
        tv.setGravity(Gravity.CENTER);
        row.addView(tv);
    }
}
