/*
 * Shows the cross-board rows of one drilling at one depth as a graph. onCreateView reads the
 * drilling, depth and soil type from the fragment arguments and calls loadData. A list of rows
 * delivered later on the main thread to onGetCrossBoard sets the graph's time and shear-stress
 * ranges from the largest values and then hands the rows to the view.
 */
package com.teltario.statictouch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.CrossBoard;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.widget.CrossboardTestGraphView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CrossBoardGraphFragment extends BaseDrillingFragment{
  private CrossboardTestGraphView graphView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_see_data_graph_cross_board, container, false);
    graphView = (CrossboardTestGraphView) view.findViewById(R.id.test_graph_view);

    // 获取参数
    drilling = getArguments().getParcelable("dringlling");
    deep = getArguments().getFloat("keydeep");
    soilType = getArguments().getString("keysoiltype", "");

    logMessage("mDrilling = " + drilling);
    logMessage("mCurrentDeep = " + deep);
    logMessage("mCurrentSoilType = " + soilType);

    loadData();
    return view;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGetCrossBoard(List<CrossBoard> crossBoards) {
    Logger.logDebug(tag, "crossBoards = " + crossBoards.toString());
    // EventBus matches events by their runtime class, and every posted list is just a List, so
    // lists of other row types reach this method too; the first element's type turns those away,
    // while an empty list passes.
    if(crossBoards.size() > 0 && ! (crossBoards.get(0) instanceof CrossBoard)) return;

    // 找最大时间
    CrossBoard cbMaxTime = Collections.max(crossBoards, new Comparator<CrossBoard>() {
      @Override
      public int compare(CrossBoard o1, CrossBoard o2) {
        return (int) (o1.getTime() - o2.getTime());
      }
    });
    Logger.logDebug(tag, "cbMaxTime = " + cbMaxTime.getDeep());

    // 找最大剪应力
    CrossBoard cbMaxShearStress = Collections.max(crossBoards, new Comparator<CrossBoard>() {
      @Override
      public int compare(CrossBoard o1, CrossBoard o2) {
        return Float.compare(o1.getShearStress(), o2.getShearStress());
      }
    });
    Logger.logDebug(tag, "cbMaxShearStress = " + cbMaxShearStress.getShearStress());

    // Both maxima set the graph's axis ranges before the rows are handed to the view.
    graphView.setMaxTime(cbMaxTime.getTime());
    graphView.setMaxShearStress(cbMaxShearStress.getShearStress());

    graphView.setmCurrentDeep(deep);
    // The soil type drawn comes from the row with the largest shear stress, not from the soilType
    // read from the arguments.
    graphView.setmCurrentSoilType(cbMaxShearStress.getSoilType());
    graphView.setmCrossBoards(crossBoards);
  }
}
