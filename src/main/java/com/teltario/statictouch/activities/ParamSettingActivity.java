/*
 * Lets the user enter a drilling record's header fields, pick one of three test methods and pick a
 * probe, then saves the record. On start it fills the fields from the latest saved drilling that
 * FileHelper returns, and updateProbeViews shows only the coefficient rows for the chosen method
 * and refills the probe spinner. The spinner listeners keep testMethod and probeNumber current,
 * and onClick reads both when saving. Save queues two background tasks: one writes to the method's
 * parameter directory, and one rewrites the latest-param directory. Results come back to the UI
 * thread as handler messages 1 and 2, which show toasts.
 */
package com.teltario.statictouch.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.adapter.CommonTextAdapter;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.bean.ProbeCrossBoard;
import com.teltario.statictouch.bean.ProbeDoubleBridge;
import com.teltario.statictouch.bean.ProbeSingleBridge;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.NumberFormatUtils;
import com.teltario.statictouch.util.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParamSettingActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout psLayout;
	private LinearLayout qcLayout;
	private LinearLayout fsLayout;
	private LinearLayout crossBoardLayout;
	private EditText serialNumEdit;//流水号
	private EditText projectNameEdit;//工程名称
	private EditText drillingNumberEdit;//测得孔号
	private EditText elevationEdit;
	private EditText waterLevelEdit;
	private EditText holeDeepEdit;
	private Spinner probeNumberSpinner;
	private TextView probePsText;
	private TextView probeQcText;
	private TextView probeFsText;
	private TextView probeCrossBoardText;
	private Spinner testMethodSpinner;
	private Button saveButton;
	private Button returnButton;
	/**
	 * Starts as the first spinner label. It decides which rows updateProbeViews shows and which
	 * directory the save writes to, so it must equal one of the three labels built in
	 * loadDrillingData.
	 */
	private String testMethod = "单桥";
	/**
	 * Set only by a probe spinner's onItemSelected. It stays null until a probe is selected, and
	 * save copies it into the drilling as it is.
	 */
	private String probeNumber;
	// 1: saved, 2: no SD card
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The handler is built with no Looper argument while the activity is created on the
			// main thread, so messages sent from executor threads are handled, and their toasts
			// shown, on the UI thread. Case 2 falls into default, which only breaks.
			switch (msg.what) {
			case 1:
				showToast("保存成功");
				break;
			case 2:
				showToast("您的手机没有sd卡");
			default:
				break;
			}
		}
		
	};
	/**
	 * Null when FileHelper has no latest drilling. It is passed to updateProbeViews so the saved
	 * probe can be selected again each time the method changes.
	 */
	private Drilling drilling;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_param_setting);
		setTitleById(R.string.param_setting);
		
		// initViews must run first, because loadDrillingData writes into the edit fields and
		// spinners that it looks up.
		initViews();
		loadDrillingData();
	}

	private void initViews() {
		psLayout = (LinearLayout) findViewById(R.id.ll_ps);
		qcLayout = (LinearLayout) findViewById(R.id.ll_qc);
		fsLayout = (LinearLayout) findViewById(R.id.ll_fs);
		crossBoardLayout = (LinearLayout) findViewById(R.id.ll_cross_board);
		serialNumEdit = (EditText) findViewById(R.id.edit_serial_num);
		projectNameEdit = (EditText) findViewById(R.id.edit_project_name);
		drillingNumberEdit = (EditText) findViewById(R.id.edit_drilling_number);
		elevationEdit = (EditText) findViewById(R.id.edit_elevation);
		waterLevelEdit = (EditText) findViewById(R.id.edit_water_level);
		holeDeepEdit = (EditText) findViewById(R.id.edit_hole_deep);
		probeNumberSpinner = (Spinner) findViewById(R.id.spiner_probe_number);
		probePsText = (TextView) findViewById(R.id.text_probe_ps);
		probeQcText = (TextView) findViewById(R.id.text_probe_qc);
		probeFsText = (TextView) findViewById(R.id.text_probe_fs);
		probeCrossBoardText = (TextView) findViewById(R.id.text_probe_cross_board);
		testMethodSpinner = (Spinner) findViewById(R.id.spiner_test_method);
		saveButton = (Button) findViewById(R.id.btn_save);
		returnButton = (Button) findViewById(R.id.btn_back);
		
		saveButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);
	}
	
	/**
	 * These three helpers keep the order of the probe list, so spinner position i always refers to
	 * probes.get(i) in the item listeners below.
	 */
	private List<String> getSingleBridgeNumbers(List<ProbeSingleBridge> probes) {
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < probes.size(); i++) {
			numbers.add(probes.get(i).getNumber());
		}
		return numbers;
	}
	
	private List<String> getDoubleBridgeNumbers(List<ProbeDoubleBridge> probes) {
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < probes.size(); i++) {
			numbers.add(probes.get(i).getNumber());
		}
		return numbers;
	}
	
	private List<String> getCrossBoardNumbers(List<ProbeCrossBoard> boards) {
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < boards.size(); i++) {
			numbers.add(boards.get(i).getNumber());
		}
		return numbers;
	}
	
	private void loadDrillingData() {
		final List<String> methods = new ArrayList<String>(3);
		methods.add("单桥");
		methods.add("双桥");
		methods.add("十字板");
		final CommonTextAdapter testMethodAdapter = new CommonTextAdapter(ParamSettingActivity.this, methods);
		testMethodSpinner.setAdapter(testMethodAdapter);
		// Each method selection replaces testMethod and rebuilds the probe spinner with the loaded
		// drilling. The saved probe is selected again only if its number is in the new method's
		// list.
		testMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				testMethod = methods.get(position);
				logInfo("测试方法的onItemSelected");
				updateProbeViews(drilling);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		drilling = FileHelper.loadLatestDrilling();
		if (drilling != null) {
			serialNumEdit.setText(drilling.getmSerialNum());
			projectNameEdit.setText(drilling.getMProjectName());
			drillingNumberEdit.setText(drilling.getMDriNumber());
			elevationEdit.setText(drilling.getMEvelation());
			waterLevelEdit.setText(drilling.getMWaterLevel());
			holeDeepEdit.setText(drilling.getMHoleDeep());
			
			// Selects the index whose label equals the saved method, so a saved "双桥" selects index
			// 1. If no label matches, the spinner keeps its current item, but testMethod still
			// takes the saved value below.
			for(int i = 0;i < methods.size();i++) {
				if(methods.get(i).equals(drilling.getMTestMethod())) {
					testMethodSpinner.setSelection(i,true);
				}
			}
			// Assigned here so that the immediate updateProbeViews call uses the saved method,
			// whenever the spinner listener fires.
			testMethod = drilling.getMTestMethod();
			updateProbeViews(drilling);
		}
	}

	/**
	 * For each method, this hides the other methods' rows, loads that method's probe list, and
	 * sets a new adapter and item listener. When dri is given, it selects the probe whose number
	 * equals the saved one. A null list gives an empty adapter and leaves probeNumber unchanged.
	 */
	private void updateProbeViews(final Drilling dri) {
		switch (testMethod) {
		case "单桥":
			psLayout.setVisibility(View.VISIBLE);
			qcLayout.setVisibility(View.GONE);
			fsLayout.setVisibility(View.GONE);
			crossBoardLayout.setVisibility(View.GONE);
			final List<ProbeSingleBridge> singleProbes = FileHelper.loadProbeSingleBridges();
			if (singleProbes != null) {
				final CommonTextAdapter singleBridgeAdapter = new CommonTextAdapter(
						ParamSettingActivity.this, getSingleBridgeNumbers(singleProbes));
				probeNumberSpinner.setAdapter(singleBridgeAdapter);
				probeNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The stored ps string is parsed with Float.parseFloat and shown with four
						// decimals. The save check later reads this text, so an empty text means
						// no probe was chosen.
						probePsText.setText(NumberFormatUtils.formatFourDecimals
								(Float.parseFloat(singleProbes.get(position).getPs())));
						probeNumber = singleProbes.get(position).getNumber();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
				if (dri != null) {
					// The loop does not break, so if a number appears twice the selection ends on
					// the last matching index.
					for(int i = 0; i < singleProbes.size();i++) {
						if (dri.getMProbeNumber().equals(singleProbes.get(i).getNumber())) {
							logInfo("dri.getMProbeNumber()：" + dri.getMProbeNumber());
							probeNumberSpinner.setSelection(i, true);
						}
					}
				}
			} else {
				probeNumberSpinner.setAdapter(new CommonTextAdapter(
						ParamSettingActivity.this, new ArrayList<String>()));
			}
			break;
		case "双桥":
			psLayout.setVisibility(View.GONE);
			qcLayout.setVisibility(View.VISIBLE);
			fsLayout.setVisibility(View.VISIBLE);
			crossBoardLayout.setVisibility(View.GONE);
			// Clears the qc text so that an old value cannot pass the save check when no
			// double-bridge probe gets selected.
			probeQcText.setText("");
			final List<ProbeDoubleBridge> doubleProbes = FileHelper.loadProbeDoubleBridges();
			if (doubleProbes != null) {
				final CommonTextAdapter doubleBridgeAdapter = new CommonTextAdapter(
						ParamSettingActivity.this, getDoubleBridgeNumbers(doubleProbes));
				probeNumberSpinner.setAdapter(doubleBridgeAdapter);
				probeNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Both qc and fs are taken from the same selected probe, and onClick
						// requires both texts to be non-empty.
						probeQcText.setText(NumberFormatUtils.formatFourDecimals
								(Float.parseFloat(doubleProbes.get(position).getQc())));
						probeFsText.setText(NumberFormatUtils.formatFourDecimals
								(Float.parseFloat(doubleProbes.get(position).getFs())));
						probeNumber = doubleProbes.get(position).getNumber();
						logInfo("onItemSelected执行了吗？i = " + position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
				if (dri != null) {
					// Unlike the other two branches, this loop stops at the first probe whose
					// number matches.
					for(int i = 0; i < doubleProbes.size();i++) {
						if (dri.getMProbeNumber().equals(doubleProbes.get(i).getNumber())) {
							logInfo("dri.getMProbeNumber()：" + dri.getMProbeNumber() + ".....i = " + i);
							probeNumberSpinner.setSelection(i);
							break;
						}
					}
				}
			} else {
				probeNumberSpinner.setAdapter(new CommonTextAdapter(
						ParamSettingActivity.this, new ArrayList<String>()));
			}
			break;
		case "十字板":
			psLayout.setVisibility(View.GONE);
			qcLayout.setVisibility(View.GONE);
			fsLayout.setVisibility(View.GONE);
			crossBoardLayout.setVisibility(View.VISIBLE);
			final List<ProbeCrossBoard> crossBoardProbes = FileHelper.loadProbeCrossBoards();
			if (crossBoardProbes != null) {
				final CommonTextAdapter crossBoardAdapter = new CommonTextAdapter(
						ParamSettingActivity.this, getCrossBoardNumbers(crossBoardProbes));
				probeNumberSpinner.setAdapter(crossBoardAdapter);
				probeNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Shows the probe's shear-stress value with four decimals. onClick
						// requires this text to be non-empty before a cross-board save.
						probeCrossBoardText.setText(NumberFormatUtils.formatFourDecimals
								(Float.parseFloat(crossBoardProbes.get(position).getShearStress())));
						probeNumber = crossBoardProbes.get(position).getNumber();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
				if (dri != null) {
					for(int i = 0; i < crossBoardProbes.size();i++) {
						if (dri.getMProbeNumber().equals(crossBoardProbes.get(i).getNumber())) {
							logInfo("dri.getMProbeNumber()：" + dri.getMProbeNumber());
							probeNumberSpinner.setSelection(i);
						}
					}
				}
			} else {
				probeNumberSpinner.setAdapter(new CommonTextAdapter(
						ParamSettingActivity.this, new ArrayList<String>()));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both getters read the "deviceNum" preferences file and return an empty string when the key
	 * is absent. The values are copied into each saved drilling.
	 */
	private String getDeviceNum() {
		return getSharedPreferences("deviceNum", MODE_PRIVATE)
				.getString("keyDeviceNum", "");
	}
	
	private String getCompany() {
		return getSharedPreferences("deviceNum", MODE_PRIVATE)
				.getString("KEY_COMPANY", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			String toastMessage = "";
			// The fields are checked in screen order. The first empty one shows its toast, and
			// break leaves the switch, so nothing is saved or exported.
			if (NumberFormatUtils.isNullOrEmpty(serialNumEdit.getText().toString())) {
				toastMessage = "流水号为空";
				showToast(toastMessage);
				break;
			} else if (NumberFormatUtils.isNullOrEmpty(projectNameEdit.getText().toString())) {
				toastMessage = "工程名称为空";
				showToast(toastMessage);
				break;
			} else if (NumberFormatUtils.isNullOrEmpty(drillingNumberEdit.getText().toString())) {
				toastMessage = "测试孔号为空";
				showToast(toastMessage);
				break;
			} else if (NumberFormatUtils.isNullOrEmpty(elevationEdit.getText().toString())) {
				toastMessage = "孔口标高为空";
				showToast(toastMessage);
				break;
			} else if (NumberFormatUtils.isNullOrEmpty(waterLevelEdit.getText().toString())) {
				toastMessage = "地下水位为空";
				showToast(toastMessage);
				break;
			} else if (NumberFormatUtils.isNullOrEmpty(holeDeepEdit.getText().toString())) {
				toastMessage = "测试孔深为空";
				showToast(toastMessage);
				break;
			} 
			
			// A new Drilling is built only after all six fields pass. Its id is filled in later,
			// on the worker thread, by loadDrillingId.
			final Drilling dri = new Drilling();
			dri.setmSerialNum(serialNumEdit.getText().toString());
			dri.setMProjectName(projectNameEdit.getText().toString());
			dri.setMDriNumber(drillingNumberEdit.getText().toString());
			dri.setMEvelation(elevationEdit.getText().toString());
			dri.setMWaterLevel(waterLevelEdit.getText().toString());
			dri.setMHoleDeep(holeDeepEdit.getText().toString());
			dri.setMProbeNumber(probeNumber);
			dri.setMTestMethod(testMethod);
			final String deviceNum = getDeviceNum();
			final String company = getCompany();
			dri.setmCompany(company);
			dri.setmDeviceNum(deviceNum);
			logInfo("deviceNum = " + deviceNum + ".......company = " + company);
			// Each method has its own coefficient check. A failed check breaks out before either
			// background task is queued.
			if ("单桥".equals(testMethod)) {
				if (NumberFormatUtils.isNullOrEmpty(probePsText.getText().toString())) {
					toastMessage = "请选择ps";
					showToast(toastMessage);
					break;
				}
				dri.setmProbePS(probePsText.getText().toString());
				// The file work runs on TaskExecutor's executor rather than the UI thread. dri is
				// final so the Runnable can capture it.
				TaskExecutor.executor.execute(new Runnable(){
					@Override
					public void run() {
						saveDrillingToFile(dri,FileHelper.getSingleBridgeParamDir());
					}
				});
			} else if ("双桥".equals(testMethod)) {
				if (NumberFormatUtils.isNullOrEmpty(probeQcText.getText().toString())) {
					toastMessage = "请选择qc";
					showToast(toastMessage);
					break;
				}
				if (NumberFormatUtils.isNullOrEmpty(probeFsText.getText().toString())) {
					toastMessage = "请选择fs";
					showToast(toastMessage);
					break;
				}
				dri.setMProbeQC(probeQcText.getText().toString());
				dri.setMProbeFS(probeFsText.getText().toString());
				
				TaskExecutor.executor.execute(new Runnable() {
					
					@Override
					public void run() {
						saveDrillingToFile(dri, FileHelper.getDoubleBridgeParamDir());
					}
				});
			} else if ("十字板".equals(testMethod)) {
				if (NumberFormatUtils.isNullOrEmpty(probeCrossBoardText.getText().toString())) {
					toastMessage = "请选择板头系数";
					showToast(toastMessage);
					break;
				}
				dri.setMProbeShearStress(probeCrossBoardText.getText().toString());
				TaskExecutor.executor.execute(new Runnable() {
					
					@Override
					public void run() {
						saveDrillingToFile(dri, FileHelper.getCrossBoardParamDir());
					}
				});
			}
			// This export is queued for every save that passes the checks, including one where
			// testMethod matches no branch above, in which case it is the only task queued.
			TaskExecutor.executor.execute(new Runnable() {
				
				@Override
				public void run() {
					exportDrillingToSd(dri);
				}
			});
			break;

		case R.id.btn_back:
			ParamSettingActivity.this.finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Looks up the id before writing, so that a record with the same project and hole number keeps
	 * its existing id. The last two arguments are the message codes the handler handles: 2 for no
	 * SD card and 1 for saved.
	 */
	private void saveDrillingToFile(Drilling dri, File parentFile) {
	
		loadDrillingId(dri);

		FileHelper.exportDrillingInfoAsync(dri, parentFile, handler, 2, 1);
	}
	
	/**
	 * The record is looked up by project name and drilling number in the store for its method. If
	 * there is no match, or the method is unknown, the id set by new Drilling() stays.
	 */
	private void loadDrillingId(final Drilling dri) {
		String method = dri.getMTestMethod();
		Drilling existing = null;
		if ("单桥".equals(method)) {
			existing = FileHelper.loadSingleBridgeDrilling(dri.getMProjectName(), dri.getMDriNumber());
		} else if ("双桥".equals(method)) {
			existing = FileHelper.loadDoubleBridgeDrilling(dri.getMProjectName(), dri.getMDriNumber());
		} else if ("十字板".equals(method)) {
			existing = FileHelper.loadCrossBoardDrilling(dri.getMProjectName(), dri.getMDriNumber());
		} 
		
		if (existing != null) {
			dri.setId(existing.getId());
		}
	}
	
	private void exportDrillingToSd(Drilling dri) {
		// When external storage is not mounted, the handler shows the no-SD-card toast and nothing
		// is written.
		if (!FileHelper.isExternalStorageMounted()) {
			handler.sendEmptyMessage(2);
			return;
		}
		File paramDir = FileHelper.getLatestParamDir();
		if (!paramDir.exists()) {
			paramDir.mkdirs();
		}
		// The directory is emptied first, so after the export it holds only this record's file.
		FileHelper.deleteFilesRecursively(paramDir.getAbsolutePath());
		// The file name joins the project name and hole number with three dashes, so project "A"
		// and hole "3" give "A---3.txt".
		File file = new File(paramDir, dri.getMProjectName() + "---" + dri.getMDriNumber() + ".txt");
		if (file.exists()) {
			file.delete();
		}
		try {
			// An IOException here is only printed. The handler gets no message, so the user sees
			// no toast.
			file.createNewFile();
			FileHelper.writeDrillingInfo(dri, file, handler, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
