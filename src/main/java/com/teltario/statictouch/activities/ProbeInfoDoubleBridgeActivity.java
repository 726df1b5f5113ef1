/*
 * Shows an editable three-column table of probe entries, a number plus qc and fs coefficients, and
 * saves the rows to a text file in a 探头信息 folder under AppConfig.storagePath. onCreate builds a
 * header row at index 0 and then one data row per entry from FileHelper.loadProbeDoubleBridges.
 * Data rows always occupy indexes firstRow through rowCount, and their cells are found by the tags
 * "1", "2" and "3". The create, delete and save buttons route through onClick. Save goes
 * validateInput, then exportData, then writeToFile, while delete removes the last row and rewrites
 * the file at once. Every result reaches the user as a toast posted through messageHandler.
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
import com.teltario.statictouch.bean.ProbeDoubleBridge;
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
 * 探头信息界面：双桥探头
 */
public class ProbeInfoDoubleBridgeActivity extends BaseActivity implements View.OnClickListener {

    private TableLayout table;
    private Button createButton;
    private Button deleteButton;
    private Button saveButton;

    /**
     * Pixel width set on each data cell, worked out once in onCreate.
     */
    private int columnWidth;
    /**
     * Index of the first data row, after the header at index 0. As a string, "1", it is also the
     * number cell's tag used by the delete check.
     */
    private int firstRow = 1;
    /**
     * Count of data rows, which also makes it the index of the last one. Every path that adds or
     * removes a row must update it, because validateInput, writeToFile and delete index the table
     * with it.
     */
    private int rowCount = 0;


    /**
     * 根据探头的桥信息添加行
     */
    private void addBridgeRow(ProbeDoubleBridge probeDoubleBridge,
                              TableRow tableRow) {

        //第一列
        EditText numberEdit = new EditText(this);
        // All three cells of a row share this one LayoutParams: full width, 50 dp tall, centred.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(50.0F));
        params.gravity = Gravity.CENTER;
        // Tags "1", "2" and "3" are the only way the other methods find a row's number, qc and fs
        // cells.
        numberEdit.setTag("1");
        Logger.logDebug(logTag, (String) numberEdit.getTag());
        numberEdit.setLayoutParams(params);
        numberEdit.setWidth(columnWidth);
        numberEdit.setGravity(Gravity.CENTER);
        numberEdit.setText(probeDoubleBridge.getNumber());
        tableRow.addView(numberEdit);
        //数据行设置背景色
        tableRow.setBackgroundColor(getResources().getColor(
                R.color.text_icon));

        //第二列
        EditText qcEdit = new EditText(this);
        qcEdit.setTag("2");
        Logger.logDebug(logTag, (String) qcEdit.getTag());
        qcEdit.setLayoutParams(params);
        qcEdit.setWidth(columnWidth);
        qcEdit.setGravity(Gravity.CENTER);
        qcEdit.setText(probeDoubleBridge.getQc());
        tableRow.addView(qcEdit);

        //第三列
        EditText fsEdit = new EditText(this);
        fsEdit.setTag("3");
        Logger.logDebug(logTag, (String) fsEdit.getTag());
        fsEdit.setLayoutParams(params);
        fsEdit.setWidth(columnWidth);
        fsEdit.setGravity(Gravity.CENTER);
        fsEdit.setText(probeDoubleBridge.getFs());
        tableRow.addView(fsEdit);

        // The row is not added to the table here. onCreate adds it right after the call, which
        // keeps rowCount equal to that row's index.
        rowCount++;
    }

    /**
     * Called on the UI thread, which owns the table views; outcomes go through messageHandler: 2
     * after all rows are written, 3 on any exception. Append mode is harmless because exportData has just recreated
     * the file.
     */
    private void writeToFile(File file){
        //写到文件中
        FileOutputStream fileOutputStream=null;
        BufferedWriter out=null;
        try{
            // 将流对象打开
            fileOutputStream = new FileOutputStream(file, true);
            out=new BufferedWriter(new OutputStreamWriter(fileOutputStream));
            // 循环向文件中写内容
            for(int i=firstRow;i<=rowCount;i++){
                EditText number = (EditText) table.getChildAt(i)
                        .findViewWithTag("1");
                EditText qc = (EditText) table.getChildAt(i)
                        .findViewWithTag("2");
                EditText fs = (EditText) table.getChildAt(i)
                        .findViewWithTag("3");
                out.write("探头编号："+number.getText().toString());
                out.write("\n");
                out.write("系数qc："+qc.getText().toString());
                out.write("\n");
                out.write("系数fs："+fs.getText().toString());
                out.write("\n");
            }
            messageHandler.sendEmptyMessage(2);
        }catch (Exception e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(3);
        } finally {
            FileHelper.closeQuietly(out);
        }
    }


    /**
     * 向标题行添加一个标题单元格
     */
    private void addHeaderCell(String title, TableRow tableRow) {

        //第一行标题栏
        int padding = (int) DensityUtils.dpToPx(10.0F);
        // Header cells are untagged TextViews, so searching the header row for tag "1" returns
        // null; the delete action relies on this.
        TextView headerCell = new TextView(this);
        // Header cells use their content's width, and setStretchAllColumns in onCreate widens the
        // columns from there.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, (int) DensityUtils.dpToPx(50.0F));
        params.gravity = Gravity.CENTER;
        headerCell.setPadding(0, padding, 0,
                padding);
        headerCell.setLayoutParams(params);
        headerCell.setText(title);
        headerCell.setGravity(Gravity.CENTER);
        tableRow.addView(headerCell);
    }

    /**
     * Assigns the table and button fields, so it must run before any method touches them; onCreate
     * calls it straight after setting the layout.
     */
    private void bindViews() {

        table = (TableLayout) findViewById(R.id.tab_layout);
        createButton = (Button) findViewById(R.id.btn_create);
        deleteButton = (Button) findViewById(R.id.btn_detete);
        saveButton = (Button) findViewById(R.id.btn_save);
        createButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }


    /**
     * Bound to the main thread's looper because the activity is built there, which lets the export
     * trigger toasts. Codes: 1 means no external storage, 2 means saved, 3 means the write or the
     * file creation failed.
     */
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Codes other than 1, 2 and 3 are ignored.
            switch (msg.what) {
                case 1:
                    showToast("您的手机没有sd卡");
                    break;
                case 2:
                    showToast("保存成功");
                    break;
                case 3:
                    showToast("保存失败");
                    break;
            }

        }
    };




    /**
     * Builds a blank data row with the same tags and sizes as addBridgeRow, for the user to fill
     * in.
     */
    private void addRow() {
        TableRow tableRow = new TableRow(this);

        //第一列
        EditText numberEdit = new EditText(this);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(50.0F));
        params.gravity = Gravity.CENTER;
        numberEdit.setTag("1");
        Logger.logDebug(logTag, (String) numberEdit.getTag());
        numberEdit.setLayoutParams(params);
        numberEdit.setWidth(columnWidth);
        numberEdit.setGravity(Gravity.CENTER);
        tableRow.addView(numberEdit);
        //数据行设置背景色
        tableRow.setBackgroundColor(getResources().getColor(
                R.color.text_icon));

        //第二列
        EditText qcEdit = new EditText(this);
        qcEdit.setTag("2");
        Logger.logDebug(logTag, (String) qcEdit.getTag());
        qcEdit.setLayoutParams(params);
        qcEdit.setWidth(columnWidth);
        qcEdit.setGravity(Gravity.CENTER);
        tableRow.addView(qcEdit);

        //第三列
        EditText fsEdit = new EditText(this);
        fsEdit.setTag("3");
        Logger.logDebug(logTag, (String) fsEdit.getTag());
        fsEdit.setLayoutParams(params);
        fsEdit.setWidth(columnWidth);
        fsEdit.setGravity(Gravity.CENTER);
        tableRow.addView(fsEdit);

        // rowCount is raised before addView so that it names the index the new row lands on,
        // because the header is at 0.
        rowCount++;
        table.addView(tableRow);
    }


    /**
     * 对输入的数据进行校验
     *
     * @return 数据正确返回true
     */
    private boolean validateInput() {
        // If the table holds only the header row, the method returns false with no toast, so
        // nothing is saved.
        if (table.getChildCount() > 1) {
            // Reads the first data row's number cell only for the debug log.
            EditText child = (EditText) table.getChildAt(firstRow).findViewWithTag("1");
            Logger.logDebug(logTag, "获取到的数据是：" + child.getText().toString());
            for (int i = firstRow; i <= rowCount; i++) {
                EditText number = (EditText) table.getChildAt(i)
                        .findViewWithTag("1");
                EditText qc = (EditText) table.getChildAt(i)
                        .findViewWithTag("2");
                EditText fs = (EditText) table.getChildAt(i)
                        .findViewWithTag("3");
                // All three cells must hold text. After that, only qc and fs are parsed; the probe
                // number needs only to be non-empty.
                if (NumberFormatUtils.isNullOrEmpty(number.getText().toString())||
                        NumberFormatUtils.isNullOrEmpty(qc.getText().toString())||
                        NumberFormatUtils.isNullOrEmpty(fs.getText().toString()) ) {
                    showToast("您有数据忘记填写了");
                    return false;
                } else {
                    try {
                        // The results are discarded. The parses only decide whether the text is a
                        // number: "0.8" passes, while "x1" throws and the save stops.
                        Float.parseFloat(qc.getText()
                                .toString());
                        Float.parseFloat(fs.getText()
                                .toString());
                    } catch (Exception e) {
                        showToast("请在系数中输入数字...");
                        return false;
                    }

                }

            }
        } else {
            return false;
        }
        // Reached only when every data row passed. Any empty or non-numeric cell returns false
        // earlier, after its toast.
        return true;
    }



    /**
     * Runs on the UI thread. Sends message 1 and stops when external storage is not mounted.
     */
    private void exportData() {
        //首先判断是否有sd卡，没有sd卡的话就不能进行文件导出数据
        if (!FileHelper.isExternalStorageMounted()) {
            messageHandler.sendEmptyMessage(1);
            return;
        }
        //在存储目录下创建探头信息文件夹
        File probeDir = new File(AppConfig.storagePath, "探头信息");
        // mkdirs also creates missing parents. If the folder still does not exist, createNewFile
        // throws and message 3 is shown.
        if (!probeDir.exists()) {
            probeDir.mkdirs();
        }
        File targetFile = new File(probeDir, "双桥探头.txt");
        // Deleting the old file first means writeToFile, although it appends, writes into an empty
        // file.
        if (targetFile.exists()) {
            //如果文件存在那么删除
            targetFile.delete();
        }
        // A failure in createNewFile is reported as a failed save, message 3.
        try {
            targetFile.createNewFile();
            writeToFile(targetFile);
        } catch (IOException e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(3);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_create:
                // Adding a row turns delete back on after it was switched off when the table
                // emptied.
                if (!deleteButton.isClickable())
                    deleteButton.setClickable(true);
                addRow();
                break;
            case R.id.btn_detete:
                // The last data row sits at index rowCount. When rowCount is 0, the header row is
                // searched instead, has no tagged view, returns null, and the delete is refused
                // with a toast.
                EditText last = (EditText) table.getChildAt(rowCount).findViewWithTag(
                        firstRow + "");
                if (last == null) {
                    showToast("没有数据可供删除");
                    return;
                }
                table.removeViewAt(rowCount);
                rowCount--;
                showToast("删除成功");
                // Rewrites the file from the rows still present, without running validateInput.
                exportData();
                // Only the header is left. Switching off clicks stops taps on delete until a row
                // is added again.
                if (rowCount == 0) {
                    deleteButton.setClickable(false);
                    showToast("没有数据了哦，亲");
                    return;
                }
                break;
            case R.id.btn_save:
                // When validation fails nothing is exported; validateInput has already shown a
                // toast, except when there are no data rows.
                if (validateInput())
                exportData();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_probe_info_double_bridge);
        setTitleById(R.string.probe_info_1);

        bindViews();
        // For example, a 720-pixel screen gives (720 - 50) / 3 = 223 pixels per cell.
        columnWidth = (screenWidth - 50) / 3;
        Logger.logDebug(logTag, "edittext的宽度是：" + columnWidth);
        // Lets the three columns share any width the set cell widths do not fill.
        table.setStretchAllColumns(true);

        //标题栏
        TableRow tableRow = new TableRow(this);

        addHeaderCell("探头编号", tableRow);
        addHeaderCell("系数qc(kpa/1)", tableRow);
        addHeaderCell("系数fs(kpa/1)", tableRow);
        // The header is added before any data row so it always holds index 0.
        table.addView(tableRow);

        List<ProbeDoubleBridge> list = FileHelper.loadProbeDoubleBridges();
        // If the loader returns null, only the header is shown and rowCount stays 0.
        if (null != list) {
            for (int i = 0;i < list.size(); i++) {
                ProbeDoubleBridge probeDoubleBridge = list.get(i);
                TableRow dataRow = new TableRow(this);
                // addBridgeRow raises rowCount, and the row is added right after, so the row's
                // index equals rowCount.
                addBridgeRow(probeDoubleBridge, dataRow);
                table.addView(dataRow);
            }
        }

    }
}
