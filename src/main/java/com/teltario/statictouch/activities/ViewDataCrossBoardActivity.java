/*
 * Shows one cross-board test in two swipeable tabs, a graph fragment and a table fragment. The
 * Drilling record, depth and soil type are read from the intent and handed to both fragments in
 * one shared Bundle. setupWithViewPager then builds the tabs from the pager's adapter, so the tab
 * titles follow the order of the fragment list.
 */
package com.teltario.statictouch.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.teltario.statictouch.R;
import com.teltario.statictouch.adapter.FragmentTabPagerAdapter;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.fragment.CrossBoardGraphFragment;
import com.teltario.statictouch.fragment.CrossBoardTableFragment;
import com.teltario.statictouch.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * desc：查看数据的activity，采用ViewPager，支持左右切换，使用TabLayout和ViewPager结合
 */
public class ViewDataCrossBoardActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Drilling drilling;
    private float deep;
    private String soilType;

    /**
     * 设置viewpager
     */
    private void setupViewPager() {
        drilling = getIntent().getParcelableExtra("dringlling");
        // The depth falls back to -1 when the "keydeep" extra is missing, and that -1 is passed on
        // to the fragments.
        deep = getIntent().getFloatExtra("keydeep", -1);
        soilType = getIntent().getStringExtra("keysoiltype");
        // drilling is dereferenced here, so the intent must carry a "dringlling" extra before the
        // fragments are built.
        Logger.logDebug(logTag, "drilling相关：" + drilling.getMTestMethod() + drilling.getMDriNumber());
        logInfo("mCurrentDeep = " + deep);
        FragmentManager manager = getSupportFragmentManager();

        List<Fragment> fragments = new ArrayList<>();
        // 测试图
        CrossBoardGraphFragment graphFragment = new CrossBoardGraphFragment();
        CrossBoardTableFragment tableFragment = new CrossBoardTableFragment();
        // Both fragments receive this same Bundle, with the same three keys the activity read.
        Bundle bundle = new Bundle();
        bundle.putParcelable("dringlling", drilling);
        bundle.putFloat("keydeep", deep);
        bundle.putString("keysoiltype", soilType);
        graphFragment.setArguments(bundle);
        tableFragment.setArguments(bundle);
        fragments.add(graphFragment);
        fragments.add(tableFragment);

        // Titles are in the same order as the fragments: index 0 is the graph tab and index 1 is
        // the table tab.
        List<String> listTitles = new ArrayList<>(2);
        listTitles.add("测试图");
        listTitles.add("测试表格");

        FragmentTabPagerAdapter adapter = new FragmentTabPagerAdapter(manager, fragments,
                listTitles);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_view_data_detail);
        hideTitleBar();
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // setupViewPager uses tabLayout and viewPager, so it runs only after both are bound.
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
