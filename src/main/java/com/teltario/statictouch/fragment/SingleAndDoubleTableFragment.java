/*
 * Shows a drilling's single-bridge or double-bridge rows in one list and lets the user edit a row
 * in a dialog. Whichever EventBus subscriber accepts the delivered list shows the matching column
 * header, hides the other, sets an adapter over that list and installs a click listener bound to
 * it. A valid save changes the row object in place and refreshes the adapter. It then uses the
 * shared TaskExecutor to write the whole list through FileHelper and calls loadData again. Single
 * rows edit depth and tip pressure, and double rows also edit side-wall pressure.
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
import com.teltario.statictouch.adapter.DoubleBridgeAdapter;
import com.teltario.statictouch.adapter.SingleBridgeAdapter;
import com.teltario.statictouch.bean.DoubleBridge;
import com.teltario.statictouch.bean.SingleBridge;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.NumberFormatUtils;
import com.teltario.statictouch.util.TaskExecutor;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingleAndDoubleTableFragment extends BaseDrillingFragment {

  private ListView listView;
  private LinearLayout singleTitleLayout;
  private LinearLayout doubleTitleLayout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_see_data_table_single_and_double, container, false);
    listView = (ListView) view.findViewById(R.id.list_test_data);
    singleTitleLayout = (LinearLayout) view.findViewById(R.id.ll_title_single_bridge);
    doubleTitleLayout = (LinearLayout) view.findViewById(R.id.ll_title_double_bridge);

    // The arguments bundle must hold the drilling under this key; this table reads no depth or
    // soil type.
    drilling = getArguments().getParcelable("dringlling");

    loadData();

    return view;
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGetSingleData(final List<SingleBridge> singleBridges) {
    // The log line comes before the type check, so every list delivered here is logged, whatever
    // its row type.
    Logger.logDebug(tag, "收到的singleBridges = " + singleBridges.toString());
    // Every List event reaches both subscribers, so the first element's type decides whether this
    // handler takes the list; an empty list passes and gives an empty single-bridge table.
    if(singleBridges.size() > 0 && !(singleBridges.get(0) instanceof SingleBridge)) return;

    // Exactly one header is visible, and it matches the adapter set below.
    singleTitleLayout.setVisibility(View.VISIBLE);
    doubleTitleLayout.setVisibility(View.GONE);

    final SingleBridgeAdapter adapter = new SingleBridgeAdapter(context, singleBridges);
    listView.setAdapter(adapter);

    // 点击listView的item更新单桥数据
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // 创建dialog
       View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_single_bridge, null);
       final EditText deepEdit = (EditText) dialogView.findViewById(R.id.edit_deep);
       final EditText qcEdit = (EditText) dialogView.findViewById(R.id.edit_qc);
       Button saveButton = (Button) dialogView.findViewById(R.id.btn_save_single);
       Button backButton = (Button) dialogView.findViewById(R.id.btn_back);

       final Dialog dialog = new Dialog(context);
       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       dialog.setContentView(dialogView);
       dialog.show();

       // This is the object the adapter displays, so changes made below show up in the row.
       final SingleBridge singleBridge = singleBridges.get(position);
       deepEdit.setText(singleBridge.getDeep() + "");
       qcEdit.setText(singleBridge.getTipPressure() + "");
       saveButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
           // Empty or non-numeric text is refused with a toast before the row changes.
           String deepStr = deepEdit.getText().toString();
           String qcStr = qcEdit.getText().toString();
          // 判断输入是否为空
           if(NumberFormatUtils.isNullOrEmpty(deepStr)) {
             showToast("深度为空");
             return;
           }
           if(NumberFormatUtils.isNullOrEmpty(qcStr)) {
             showToast("qc为空");
             return;
           }
           // These parses only validate; the values are parsed again below after both fields pass,
           // so a bad field leaves the row unchanged.
           try {
             Float.parseFloat(deepStr);
             Float.parseFloat(qcStr);
           } catch (NumberFormatException e) {
             showToast("请输入数字");
             return;
           }

           // 更新原通用集合中的对象
           singleBridge.setDeep(Float.parseFloat(deepStr));
           singleBridge.setTipPressure(Float.parseFloat(qcStr));
           // The row was already changed in place; this stores the same reference at its position
           // again.
           singleBridges.set(position, singleBridge);

           // 刷新表格
           adapter.notifyDataSetChanged();

           // 保存单桥数据到文件中
           TaskExecutor.executor.execute(new Runnable() {
             @Override
             public void run() {
               FileHelper.saveSingleBridges(drilling, singleBridges);
               // 刷新数据列表
               logMessage("文件更新单桥数据成功");
               loadData();
             }
           });

          // The dialog closes once the save is scheduled, without waiting for the file write.
          dialog.dismiss();
         }
       });

        // Back closes the dialog and leaves the row and the file untouched.
        backButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
      }
    });
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGetDoubleData(final List<DoubleBridge> doubleBridges) {
    // Same routing as onGetSingleData: the first element's type decides whether this handler takes
    // the list.
    if(doubleBridges.size() > 0 && !(doubleBridges.get(0) instanceof DoubleBridge)) return;

    // The double-bridge header replaces the single-bridge one, matching the adapter set next.
    singleTitleLayout.setVisibility(View.GONE);
    doubleTitleLayout.setVisibility(View.VISIBLE);
    final DoubleBridgeAdapter adapter = new DoubleBridgeAdapter(context, doubleBridges);
    listView.setAdapter(adapter);

    // Each delivery replaces the click listener, so a click edits a row of this list.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // 创建dialog
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_double_bridge, null);
        final EditText deepEdit = (EditText) dialogView.findViewById(R.id.edit_deep);
        final EditText qcEdit = (EditText) dialogView.findViewById(R.id.edit_qc);
        final EditText fsEdit = (EditText) dialogView.findViewById(R.id.edit_fs);
        Button saveButton = (Button) dialogView.findViewById(R.id.btn_save_double);
        Button backButton = (Button) dialogView.findViewById(R.id.btn_back);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.show();

        // The dialog is filled from the current row, so unchanged fields are saved with their old
        // values.
        final DoubleBridge doubleBridge = doubleBridges.get(position);
        deepEdit.setText(doubleBridge.getDeep() + "");
        qcEdit.setText(doubleBridge.getTipPressure() + "");
        fsEdit.setText(doubleBridge.getSideWallPressure() + "");

        saveButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String deepStr = deepEdit.getText().toString();
            String qcStr = qcEdit.getText().toString();
            // All three fields must be non-empty numbers before any value is written.
            String fsStr = fsEdit.getText().toString();
            // 判断输入是否为空
            if(NumberFormatUtils.isNullOrEmpty(deepStr)) {
              showToast("深度为空");
              return;
            }
            if(NumberFormatUtils.isNullOrEmpty(qcStr)) {
              showToast("qc为空");
              return;
            }
            if(NumberFormatUtils.isNullOrEmpty(fsStr)) {
              showToast("fs为空");
              return;
            }
            // Only validates the three fields; the values are parsed again below once all three
            // pass.
            try {
              Float.parseFloat(deepStr);
              Float.parseFloat(qcStr);
              Float.parseFloat(fsStr);
            } catch (NumberFormatException e) {
              showToast("请输入数字");
              return;
            }

            // 更新原通用集合中的对象
            doubleBridge.setDeep(Float.parseFloat(deepStr));
            doubleBridge.setTipPressure(Float.parseFloat(qcStr));
            doubleBridge.setSideWallPressure(Float.parseFloat(fsStr));
            // The same reference is stored back, because the object was already updated in place.
            doubleBridges.set(position, doubleBridge);

            // 刷新表格
            adapter.notifyDataSetChanged();

            // The whole double-bridge list is written off the main thread, and then loadData runs
            // again.
            TaskExecutor.executor.execute(new Runnable() {
              @Override
              public void run() {
                FileHelper.saveDoubleBridges(drilling, doubleBridges);
                // 刷新数据列表
                logMessage("文件更新双桥数据成功");
                loadData();
              }
            });

            // Closing does not wait for the file write to finish.
            dialog.dismiss();
          }
        });

        // Back discards the dialog's text without changing the row.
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
