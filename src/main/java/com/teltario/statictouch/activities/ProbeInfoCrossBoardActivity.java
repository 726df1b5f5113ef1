/*
 * Shows an editable two-column table of probe entries, a probe number and a coefficient, and saves
 * the rows to a text file in a 探头信息 folder under AppConfig.storagePath. onCreate fills the table
 * from FileHelper.loadProbeCrossBoards. Row 0 of the TableLayout is always the header, and data
 * rows sit at indexes firstRow through rowCount, so every loop and the delete action address rows
 * by those two fields. Cells are found by their tags "1" and "2": the row builders set them, and
 * validateInput, writeToFile and onClick read them back. Saving runs validateInput, then
 * exportData recreates the file and hands it to writeToFile, and each outcome is toasted through
 * messageHandler.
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
import com.teltario.statictouch.bean.ProbeCrossBoard;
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
 * 探头信息界面：十字板探头
 */
public class ProbeInfoCrossBoardActivity extends BaseActivity implements View.OnClickListener {

    private TableLayout table;
    private Button createButton;
    private Button deleteButton;
    private Button saveButton;

    /**
     * Pixel width given to every data cell, computed once in onCreate from the screen width.
     */
    private int columnWidth;
    /**
     * Table index of the first data row, since index 0 holds the header row. Its string form "1"
     * is also the tag searched for in onClick.
     */
    private int firstRow = 1;
    /**
     * Number of data rows now in the table, so the last data row is at index rowCount. It must
     * change with every add and removal, or the loops in validateInput and writeToFile would read
     * past the end or skip rows.
     */
    private int rowCount = 0;


    /**
     * 为十字板探头增加一行
     */
    private void addCrossBoardRow(ProbeCrossBoard probeCrossBoard,
                                  TableRow tableRow) {

        //第一列
        EditText numberEdit = new EditText(this);
        // One LayoutParams object is shared by both cells of the row: full width, 50 dp high,
        // centred.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(50.0F));
        params.gravity = Gravity.CENTER;
        // This tag is the lookup key for the column in validateInput, writeToFile and the delete
        // check in onClick.
        numberEdit.setTag("1");
        Logger.logDebug(logTag, (String) numberEdit.getTag());
        numberEdit.setLayoutParams(params);
        numberEdit.setWidth(columnWidth);
        numberEdit.setGravity(Gravity.CENTER);
        numberEdit.setText(probeCrossBoard.getNumber());
        tableRow.addView(numberEdit);
        //数据行设置背景色
        tableRow.setBackgroundColor(getResources().getColor(
                R.color.text_icon));

        //第二列
        EditText shearStressEdit = new EditText(this);
        shearStressEdit.setTag("2");
        Logger.logDebug(logTag, (String) shearStressEdit.getTag());
        shearStressEdit.setLayoutParams(params);
        shearStressEdit.setWidth(columnWidth);
        shearStressEdit.setGravity(Gravity.CENTER);
        shearStressEdit.setText(probeCrossBoard.getShearStress());
        tableRow.addView(shearStressEdit);

        // Only the counter changes here. The caller must add tableRow to the table, as onCreate
        // does, so that rowCount keeps matching the table.
        rowCount++;
    }

    /**
     * Runs on the UI thread, which owns the table views; results reach the user through
     * messageHandler: 2 on success, 3 on any exception. The file is opened in append mode, but exportData recreates it
     * first, so each save replaces the old contents.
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
                EditText shearStress = (EditText) table.getChildAt(i)
                        .findViewWithTag("2");
                out.write("探头编号："+number.getText().toString());
                out.write("\n");
                out.write("板头系数："+shearStress.getText().toString());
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
        // Header cells are TextViews with no tag, so findViewWithTag on the header row finds
        // nothing. onClick relies on this when no data rows remain.
        TextView headerCell = new TextView(this);
        // Unlike data cells, header cells take their content's width; the stretched columns set in
        // onCreate widen them.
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
     * Must run before anything uses table or the buttons, because it assigns those fields;
     * onCreate calls it right after setting the layout.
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
     * Created on the main thread with the activity, so toasts run there. Codes: 1 means no
     * external storage, 2 means saved, 3 means the write or the file creation failed.
     */
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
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
     * Builds an empty data row for the user to fill, with the same tags and sizes as
     * addCrossBoardRow.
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
        EditText shearStressEdit = new EditText(this);
        shearStressEdit.setTag("2");
        Logger.logDebug(logTag, (String) shearStressEdit.getTag());
        shearStressEdit.setLayoutParams(params);
        shearStressEdit.setWidth(columnWidth);
        shearStressEdit.setGravity(Gravity.CENTER);
        tableRow.addView(shearStressEdit);

        // Incrementing before addView makes rowCount equal to the new row's index, since the
        // header takes index 0.
        rowCount++;
        table.addView(tableRow);
    }


    /**
     * 对输入的数据进行校验
     *
     * @return 数据正确返回true
     */
    private boolean validateInput() {
        // With only the header present there is nothing to save, so the method returns false
        // without a toast and no file is written.
        if (table.getChildCount() > 1) {
            EditText child = (EditText) table.getChildAt(firstRow).findViewWithTag("1");
            Logger.logDebug(logTag, "获取到的数据是：" + child.getText().toString());
            for (int i = firstRow; i <= rowCount; i++) {
                EditText number = (EditText) table.getChildAt(i)
                        .findViewWithTag("1");
                EditText shearStress = (EditText) table.getChildAt(i)
                        .findViewWithTag("2");
                // Both cells must be non-empty. Only the coefficient is then parsed as a number;
                // the probe number is not checked beyond being non-empty.
                if (NumberFormatUtils.isNullOrEmpty(number.getText().toString())||
                        NumberFormatUtils.isNullOrEmpty(shearStress.getText().toString()) ) {
                    showToast("您有数据忘记填写了");
                    return false;
                } else {
                    try {
                        // The parsed value is thrown away. The call only sorts text: "1.5" passes,
                        // while "abc" throws and stops the save.
                        Float.parseFloat(shearStress.getText()
                                .toString());
                    } catch (Exception e) {
                        showToast("请在系数中输入数字...");
                        return false;
                    }

                }

            }
            // Reached only when every row passed both checks. The first bad row ends the scan with
            // its own toast.
            return true;
        } else {
            return false;
        }
    }



    /**
     * Called on the UI thread. Stops early with message 1 when external storage is not mounted.
     */
    private void exportData() {
        //首先判断是否有sd卡，没有sd卡的话就不能进行文件导出数据
        if (!FileHelper.isExternalStorageMounted()) {
            messageHandler.sendEmptyMessage(1);
            return;
        }
        //在存储目录下创建探头信息文件夹
        File probeDir = new File(AppConfig.storagePath, "探头信息");
        // mkdirs also creates any missing parent folders. If the folder is still missing,
        // createNewFile below throws and message 3 is sent.
        if (!probeDir.exists()) {
            probeDir.mkdirs();
        }
        File targetFile = new File(probeDir, "十字板探头.txt");
        if (targetFile.exists()) {
            //如果文件存在那么删除
            targetFile.delete();
        }
        // An IOException from createNewFile is reported as a failed save, message 3.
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
                // The delete button is switched off once the last row is removed, so adding a row
                // switches it back on.
                if (!deleteButton.isClickable())
                    deleteButton.setClickable(true);
                addRow();
                break;
            case R.id.btn_detete:
                // rowCount is the index of the last data row. When it is 0, this reads the header
                // row, whose cells have no tag, so the lookup returns null and the delete is
                // refused. firstRow + "" is "1", the number cell's tag.
                EditText last = (EditText) table.getChildAt(rowCount).findViewWithTag(
                        firstRow + "");
                if (last == null) {
                    showToast("没有数据可供删除");
                    return;
                }
                table.removeViewAt(rowCount);
                rowCount--;
                showToast("删除成功");
                // The file is rewritten from the remaining rows straight away; this path does not
                // call validateInput.
                exportData();
                // Only the header remains now. Making the button unclickable keeps taps from
                // reaching this case until a row is added.
                if (rowCount == 0) {
                    deleteButton.setClickable(false);
                    showToast("没有数据了哦，亲");
                    return;
                }
                break;
            case R.id.btn_save:
                // Nothing is written when validation fails; validateInput has already shown why,
                // except when there are no data rows.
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
        // For example, a 1080-pixel screen gives (1080 - 50) / 3 = 343 pixels per cell.
        columnWidth = (screenWidth - 50) / 3;
        Logger.logDebug(logTag, "edittext的宽度是：" + columnWidth);
        // Stretching lets the columns share any width left over beyond the cells' set widths.
        table.setStretchAllColumns(true);

        //标题栏
        TableRow tableRow = new TableRow(this);

        addHeaderCell("探头编号", tableRow);
        addHeaderCell("板头系数(kpa/1)", tableRow);
        // The header is added first so it takes index 0 and data rows start at firstRow.
        table.addView(tableRow);

        List<ProbeCrossBoard> list = FileHelper.loadProbeCrossBoards();
        // A null result leaves only the header, with rowCount at 0.
        if (null != list) {
            for (int i = 0;i < list.size(); i++) {
                ProbeCrossBoard probeCrossBoard = list.get(i);
                TableRow dataRow = new TableRow(this);
                // addCrossBoardRow increments rowCount, and adding the row right after keeps that
                // row's index equal to rowCount.
                addCrossBoardRow(probeCrossBoard, dataRow);
                table.addView(dataRow);
            }
        }

    }
}
