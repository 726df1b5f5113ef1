/*
 * Lists the cross-board rows of one drilling at one depth and lets the user edit a row's time and
 * shear stress in a dialog. The rows arrive on the main thread at onGetCrossBoardData, which shows
 * the header, builds the adapter over that same list and installs a click listener. A valid save
 * changes the row object in place and refreshes the table. It then uses the shared TaskExecutor to
 * write the whole list back through FileHelper with the drilling, depth and soil type, and calls
 * loadData again.
 */
package com.teltario.statictouch.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.adapter.CrossBoardAdapter;
import com.teltario.statictouch.bean.CrossBoard;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.NumberFormatUtils;
import com.teltario.statictouch.util.TaskExecutor;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CrossBoardTableFragment extends BaseDrillingFragment{
  private ListView listView;
  private LinearLayout headerLayout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_see_data_table_cross_board, container, false);
    listView = (ListView) view.findViewById(R.id.list_test_data);
    headerLayout = (LinearLayout) view.findViewById(R.id.ll_title_single_bridge);

    // 获取参数
    drilling = getArguments().getParcelable("dringlling");
    deep = getArguments().getFloat("keydeep");
    soilType = getArguments().getString("keysoiltype", "");
    loadData();

    logMessage("mDrilling = " + drilling);
    logMessage("mCurrentDeep = " + deep);

    return view;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGetCrossBoardData(final List<CrossBoard> crossBoards) {
    Logger.logDebug(tag, "收到的singleBridges = " + crossBoards.toString());
    // Every List event reaches each List subscriber, so only a list whose first element is a
    // CrossBoard is taken here; an empty list passes and shows an empty table.
    if(crossBoards.size() > 0 && ! (crossBoards.get(0) instanceof CrossBoard)) return;

    // The header is shown only once a list has been accepted.
    headerLayout.setVisibility(View.VISIBLE);
    final CrossBoardAdapter adapter = new CrossBoardAdapter(context, crossBoards);
    listView.setAdapter(adapter);

    // 点击listView的item更新十字板数据
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // 创建dialog
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_cross_board, null);
        final EditText timeEdit = (EditText) dialogView.findViewById(R.id.edit_deep);
        final EditText shearStressEdit = (EditText) dialogView.findViewById(R.id.edit_qc);
        Button saveButton = (Button) dialogView.findViewById(R.id.btn_save_single);
        Button backButton = (Button) dialogView.findViewById(R.id.btn_back);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.show();

        // This is the same object the adapter displays, so changing it below changes the visible
        // row.
        final CrossBoard crossBoard = crossBoards.get(position);
        timeEdit.setText(crossBoard.getTime() + "");
        shearStressEdit.setText(crossBoard.getShearStress() + "");
        saveButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A time such as "12.5" or non-numeric text is refused with a toast before the row
            // changes.
            String timeStr = timeEdit.getText().toString();
            String shearStressStr = shearStressEdit.getText().toString();
            // 判断输入是否为空
            if(NumberFormatUtils.isNullOrEmpty(timeStr)) {
              showToast("时间为空");
              return;
            }
            if(NumberFormatUtils.isNullOrEmpty(shearStressStr)) {
              showToast("板应力为空");
              return;
            }
            // These parses only validate; the values are parsed again below once both fields have
            // passed, so no field is written when either one is bad.
            try {
              Long.parseLong(timeStr);
              Float.parseFloat(shearStressStr);
            } catch (NumberFormatException e) {
              showToast("请输入数字");
              return;
            }

            // 更新原通用集合中的对象
            crossBoard.setTime(Long.parseLong(timeStr));
            crossBoard.setShearStress(Float.parseFloat(shearStressStr));
            // The object was already changed in place, so this puts the same reference back at its
            // position.
            crossBoards.set(position, crossBoard);

            // 刷新表格
            adapter.notifyDataSetChanged();

            // Writing the file and reloading run on the shared executor, off the main thread; deep
            // and soilType are read when the task runs.
            TaskExecutor.executor.execute(new Runnable() {
              @Override
              public void run() {
                FileHelper.saveCrossBoards(drilling, deep, soilType, crossBoards);
                // 刷新数据列表
                logMessage("文件更新十字板数据成功");
                loadData();
              }
            });

            // The dialog closes as soon as the save is scheduled, without waiting for the file
            // write.
            dialog.dismiss();
          }
        });

        // Back closes the dialog without touching the row or the file.
        backButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
      }
    });
  }


}
