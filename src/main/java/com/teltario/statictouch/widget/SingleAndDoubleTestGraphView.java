/*
 * Plots a depth log as a custom View, with depth running down the plot and tip pressure, plus
 * side-wall pressure in double mode, running across it. The caller first hands in a list with
 * setmSingleBridges or setmDoubleBridges, then feeds readings through addSingleBridge or
 * addDoubleBridge. Each new point that is not shallower than the last is appended to that list,
 * written to a text file on TaskExecutor.executor, and passed to UploadHelper. onDraw rescales
 * every curve to the largest values seen, then draws the grid, the header tick scales and a left
 * label column of readouts, alarm values and initial values. The alarm MediaPlayer exists only
 * between attach and detach.
 */
package com.teltario.statictouch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.SumPathEffect;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.DoubleBridge;
import com.teltario.statictouch.bean.SingleBridge;
import com.teltario.statictouch.upload.UploadHelper;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.util.DensityUtils;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.NumberFormatUtils;
import com.teltario.statictouch.util.TaskExecutor;
import com.teltario.statictouch.util.VolumeUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class SingleAndDoubleTestGraphView extends View {

	/**
	 * Sizes in dp, converted with DensityUtils.dpToPx wherever used. labelColumnWidth is the left
	 * text column and headerHeight the band above the plot that holds the pressure scales.
	 */
	private static int labelColumnWidth = 100;
	private static int headerHeight = 100;
	private static int strokeWidth = 2;

	private static int greenColor = Color.GREEN;
	private static int redColor = Color.RED;
	private static int blackColor = Color.BLACK;
	private Paint paint;
	private Path tipPath;
	private Path sideWallPath;

	// 坐标
	private float maxTipPressure = 1;
	/**
	 * Each maximum starts at 1 and only grows through the setMax methods, so every axis spans at
	 * least one unit and onDraw's scale divisions never divide by zero.
	 */
	private float maxSideWallPressure = 1;
	private float maxDeep = 1;
	private int tipTickCount = 6; // Qc的坐标的单位个数
	private int sideWallTickCount = 6; // Qs的坐标的单位个数
	private int deepTickCount = 10; // 深度的坐标的单位个数
	private float tipTickStep = 0; // Qc的坐标的步长
	private float sideWallTickStep = 0;// Qs的坐标的步长
	private float deepTickStep = 0;// 深度的坐标的步长

	/**
	 * Pixels per unit, recomputed at the start of every onDraw and then used by the draw methods
	 * for the curve coordinates.
	 */
	private float tipPressureScale;// Qc的缩放比
	private float sideWallPressureScale;// Qs的缩放比
	private float deepScale;// 深度的缩放比

	// 数据
	private float currentTipPressure;// 当前Qc值
	private float currentSideWallPressure;// 当前Qs值
	private float currentDeep;// 当前深度值
	private float alarmTipPressure;// Qc报警值
	private float alarmSideWallPressure;// Qs报警值
	private float firstTipPressure;// Qc初始值
	private float firstSideWallPressure;// Qs初始值
	/**
	 * Both lists come from the caller, and the add methods append to that same list object. onDraw
	 * treats a non-null singleBridges as single mode, and otherwise a non-null doubleBridges as
	 * double mode.
	 */
	private List<DoubleBridge> doubleBridges;// 从上面的点到下面的吧存起来的List
	private List<SingleBridge> singleBridges;// 从上面的点到下面的吧存起来的List
	/**
	 * Recomputed from the lists on each onDraw, then used to choose which curves, scales and
	 * labels appear.
	 */
	private boolean hasSingleBridges;
	private boolean hasDoubleBridges;
	/**
	 * Only indices 0 (null, meaning a plain stroke), 1 and 2 are handed to the paint by the draw
	 * methods. Indices 5 and 6 are built from 2, 3 and 4.
	 */
	private PathEffect[] pathEffects = new PathEffect[7];

	// 发声报警
	private MediaPlayer alarmPlayer;
	private UploadManager uploadManager;

	public SingleAndDoubleTestGraphView(Context context) {
		this(context, null);
	}

	public SingleAndDoubleTestGraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleAndDoubleTestGraphView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	/**
	 * Runs from the constructor and again from both setmFirst setters, so each of those calls
	 * replaces the paint, both paths and every path effect.
	 */
	private void initPaints() {
		paint = new Paint();
		// 开启抗锯齿
		paint.setAntiAlias(true);
		// 开启图像抖动
		paint.setDither(true);

		tipPath = new Path();
		sideWallPath = new Path();

		// 无效果
		pathEffects[0] = null;
		// 拐角
		pathEffects[1] = new CornerPathEffect(10);
		// Dashes 20px long with 10px gaps, starting 5px into the pattern; this is the side-wall
		// curve's pattern.
		pathEffects[2] = new DashPathEffect(new float[] { 20f, 10f }, 5);
		pathEffects[3] = new DiscretePathEffect(5f, 10f);
		// An 8x8 square stamped every 20px along the path, rotated to follow its direction, with a
		// phase of 5.
		Path path = new Path();
		path.addRect(0, 0, 8, 8, Path.Direction.CCW);
		pathEffects[4] = new PathDashPathEffect(path, 20, 5f, PathDashPathEffect.Style.ROTATE);
		pathEffects[5] = new ComposePathEffect(pathEffects[2], pathEffects[4]);
		pathEffects[6] = new SumPathEffect(pathEffects[4], pathEffects[3]);

		// Applied each time initPaints runs, so the setmFirst setters reapply it as well.
		VolumeUtils.setVolumeFraction(0.3f);
	}

	/**
	 * Expects onDraw to have already translated the canvas to the plot's top-left corner and set
	 * the scales. A point maps to x = pressure × scale and y = depth × deepScale, so deeper points
	 * sit lower.
	 */
	private void drawDoubleBridges(Canvas canvas) {

		if (doubleBridges.size() <= 0)
			return;

		tipPath.reset();
		DoubleBridge first = doubleBridges.get(0);
		tipPath.moveTo(tipPressureScale * first.getTipPressure(),
				deepScale * first.getDeep());
		for (int i = 0; i < doubleBridges.size(); i++) {
			DoubleBridge bridge = doubleBridges.get(i);
			tipPath.lineTo(tipPressureScale * bridge.getTipPressure(),
					deepScale * bridge.getDeep());
			// Logs every point on every redraw, so the log grows with both list length and redraw
			// rate.
			Logger.logDebug("SingleAndDoubleTestGraphView",
					"deep = " + bridge.getDeep() + ".....tip = "
							+ bridge.getTipPressure());
		}
		paint.setColor(greenColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtils.dpToPx(strokeWidth));
		// Tip pressure is drawn as a solid green line, and side-wall pressure below as a red
		// dashed line on the same depth axis.
		paint.setPathEffect(pathEffects[0]);
		canvas.drawPath(tipPath, paint);
		// reset clears color, style, width and path effect so the dash does not carry into the
		// axes. The anti-alias and dither flags of initPaints are set again after it.
		paint.reset();
		paint.setAntiAlias(true);
		paint.setDither(true);

		sideWallPath.reset();
		DoubleBridge firstSideWall = doubleBridges.get(0);
		sideWallPath.moveTo(sideWallPressureScale
				* firstSideWall.getSideWallPressure(), deepScale
				* firstSideWall.getDeep());
		for (int i = 0; i < doubleBridges.size(); i++) {
			DoubleBridge bridge = doubleBridges.get(i);
			sideWallPath.lineTo(sideWallPressureScale
					* bridge.getSideWallPressure(), deepScale
					* bridge.getDeep());
		}
		paint.setColor(redColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtils.dpToPx(strokeWidth));
		paint.setPathEffect(pathEffects[2]);
		canvas.drawPath(sideWallPath, paint);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setDither(true);
	}

	/**
	 * Single mode has only the tip curve, drawn green with its corners rounded at a 10px radius.
	 */
	private void drawSingleBridges(Canvas canvas) {

		if (singleBridges.size() <= 0)
			return;

		tipPath.reset();
		SingleBridge first = singleBridges.get(0);
		tipPath.moveTo(tipPressureScale * first.getTipPressure(),
				deepScale * first.getDeep());
		for (int i = 0; i < singleBridges.size(); i++) {
			SingleBridge bridge = singleBridges.get(i);
			tipPath.lineTo(tipPressureScale * bridge.getTipPressure(),
					deepScale * bridge.getDeep());
		}
		paint.setColor(greenColor);
		paint.setPathEffect(pathEffects[1]);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtils.dpToPx(strokeWidth));
		canvas.drawPath(tipPath, paint);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setDither(true);
	}

	/**
	 * Runs on the shared executor so that file work stays off the thread calling addDoubleBridge.
	 * Each call appends one line of deep, tip and side-wall values, each passed through
	 * formatTwoDecimals and separated by commas.
	 */
	private void saveDoubleBridge(final DoubleBridge bridge){
		TaskExecutor.executor.execute(new Runnable() {
			
			@Override
			public void run() {
				File dir = FileHelper.getDoubleBridgeDir();
				if(!dir.exists())
					dir.mkdirs();
				
				// One file per project name and drill number joined by "---", so every point of
				// that run lands in the same file.
				File file = new File(dir, bridge.getProjectName()+"---"+bridge.getDriNumber()+".txt");
				if(!file.exists()){
					try {
						file.createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				FileWriter writer = null;
				try {
					// Opened in append mode, so earlier lines are kept and each point adds exactly
					// one line.
					writer = new FileWriter(file,true);
					writer.write(NumberFormatUtils.formatTwoDecimals(bridge.getDeep()));
					writer.write(",");
					writer.write(NumberFormatUtils.formatTwoDecimals(bridge.getTipPressure()));
					writer.write(",");
					writer.write(NumberFormatUtils.formatTwoDecimals(bridge.getSideWallPressure()));
					writer.write("\n");
					writer.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					FileHelper.closeQuietly(writer);
				}
				
			}
		});
	}
	
	/**
	 * Same flow as saveDoubleBridge but in the single-bridge directory, with two columns per line:
	 * deep and tip.
	 */
	private void saveSingleBridge(final SingleBridge bridge){
		TaskExecutor.executor.execute(new Runnable() {
			
			@Override
			public void run() {
				File dir = FileHelper.getSingleBridgeDir();
				if(!dir.exists())
					dir.mkdirs();
				
				File file = new File(dir, bridge.getProjectName()+"---"+bridge.getDriNumber()+".txt");
				if(!file.exists()){
					try {
						file.createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				FileWriter writer = null;
				try {
					writer = new FileWriter(file,true);
					writer.write(NumberFormatUtils.formatTwoDecimals(bridge.getDeep()));
					writer.write(",");
					writer.write(NumberFormatUtils.formatTwoDecimals(bridge.getTipPressure()));
					writer.write("\n");
					writer.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					FileHelper.closeQuietly(writer);
				}
				
			}
		});
	}
	
	/**
	 * Changes only the readouts in the label column; it neither adds a point nor moves the depth
	 * readout.
	 */
	public void setCurrentPressures(float tipPressure, float sideWallPressure) {
		currentTipPressure = tipPressure;
		currentSideWallPressure = sideWallPressure;
		invalidate();
	}
	
	/**
	 * Expects setmDoubleBridges to have been called, since the list is read at once. A reading
	 * equal to a listed one, by the list's contains, only updates the pressure readouts. A new one
	 * sounds the alarm if the player exists, then is kept only when it is not shallower than the
	 * last kept point.
	 */
	public void addDoubleBridge(DoubleBridge bridge) {
		if (!doubleBridges.contains(bridge)) {
			// 报警声
			if (alarmPlayer != null) {
				alarmPlayer.start();
			}
			// The maxima grow before the depth check, so a point that is then rejected still
			// widens the axes.
			setMaxTipPressure(bridge.getTipPressure());
			setMaxSideWallPressure(bridge.getSideWallPressure());
			setMaxDeep(bridge.getDeep());
			if (doubleBridges.size() > 0) {
				DoubleBridge lastBridge = doubleBridges
						.get(doubleBridges.size() - 1);
				// Written as a negation so that an equal depth passes and a NaN depth fails. With
				// the last point at 2.0 m, a point at 1.8 m only updates the readouts, while one
				// at 2.0 m is appended.
				if (!(bridge.getDeep() >= lastBridge.getDeep())) {
					setCurrentPressures(bridge.getTipPressure(), bridge.getSideWallPressure());
					return;
				}
			}
			// Only an accepted point moves the depth readout; a rejected one leaves it at the last
			// kept depth.
			currentDeep = bridge.getDeep();
			currentTipPressure = bridge.getTipPressure();
			currentSideWallPressure = bridge.getSideWallPressure();
			doubleBridges.add(bridge);
			invalidate();
			// 存起来
			saveDoubleBridge(bridge);
			// 发送
			UploadHelper.sendDoubleBridge(uploadManager, bridge);
		}
		// Reached for duplicates and for appended points alike, so the readouts always show the
		// latest pressures.
		setCurrentPressures(bridge.getTipPressure(), bridge.getSideWallPressure());

	}

	/**
	 * Mirrors addDoubleBridge with tip pressure only; the side-wall readout is forced to 0 on
	 * every call.
	 */
	public void addSingleBridge(SingleBridge bridge) {
		if (!singleBridges.contains(bridge)) {
			// 报警声
			if (alarmPlayer != null) {
				alarmPlayer.start();
			}
			setMaxTipPressure(bridge.getTipPressure());
			setMaxDeep(bridge.getDeep());
			if (singleBridges.size() > 0) {
				SingleBridge lastBridge = singleBridges
						.get(singleBridges.size() - 1);
				if (!(bridge.getDeep() >= lastBridge.getDeep())) {
					setCurrentPressures(bridge.getTipPressure(), 0);
					return;
				}
			}
			currentDeep = bridge.getDeep();
			currentTipPressure = bridge.getTipPressure();
			singleBridges.add(bridge);
			invalidate();
			// 存起来
			saveSingleBridge(bridge);
			// 发送
			UploadHelper.sendSingleBridge(uploadManager, bridge);
		}
		setCurrentPressures(bridge.getTipPressure(), 0);	
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The alarm player lives while the view is attached, and is released on detach.
		alarmPlayer = MediaPlayer.create(getContext(), R.raw.doorbell);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After release the player is gone until the view is attached again; a point added
		// meanwhile sounds no alarm.
		if (alarmPlayer != null) {
			alarmPlayer.release();
			alarmPlayer = null;
		}
		Logger.logDebug("SingleAndDoubleTestGraphView", "onDetachedFromWindow");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Leaves 10dp on each side, then takes out the label column and the header. For example, a
		// view 400dp wide and 600dp tall gives a plot of 280dp by 380dp.
		float width = getWidth() - DensityUtils.dpToPx(10) * 2;
		float height = getHeight() - DensityUtils.dpToPx(10) * 2;
		width -= DensityUtils.dpToPx(labelColumnWidth);
		height -= DensityUtils.dpToPx(headerHeight);
		Logger.logDebug("SingleAndDoubleTestGraphView", "yAxis = " + height);
		// The 1.01 factor leaves a 1% margin. With a plot 280 units wide and maxTipPressure 10,
		// the scale is 280 / 10.1 ≈ 27.7 per unit, so a reading of 10 lands at 277, just short of
		// the right edge.
		tipPressureScale = width / (maxTipPressure * 1.01f);
		sideWallPressureScale = width / (maxSideWallPressure * 1.01f);
		deepScale = height / (maxDeep * 1.01f);
		canvas.save();
		// From here on the origin is the plot's top-left corner: the label column lies at negative
		// x and the header at negative y.
		canvas.translate(DensityUtils.dpToPx(labelColumnWidth + 10),
				DensityUtils.dpToPx(headerHeight + 10));
		// 当前数据

		hasSingleBridges = singleBridges != null ;
		hasDoubleBridges = doubleBridges != null ;
		// Single mode wins when both lists are set, even though addDoubleBridge still appends to
		// the double list.
		if (hasSingleBridges) {
			drawSingleBridges(canvas);
		} else if (hasDoubleBridges) {
			drawDoubleBridges(canvas);
		}

		// The draw methods end with paint.reset(), so the colour and width must be set again here
		// before the grid lines.
		paint.setColor(blackColor);
		paint.setStrokeWidth(DensityUtils.dpToPx(strokeWidth));
		// 画横线
		canvas.drawLine(-DensityUtils.dpToPx(labelColumnWidth),
				-DensityUtils.dpToPx(headerHeight), width,
				-DensityUtils.dpToPx(headerHeight), paint);
		canvas.drawLine(-DensityUtils.dpToPx(labelColumnWidth), 0, width, 0, paint);
		canvas.drawLine(-DensityUtils.dpToPx(labelColumnWidth), height, width, height,
				paint);
		// 画竖线
		canvas.drawLine(-DensityUtils.dpToPx(labelColumnWidth),
				-DensityUtils.dpToPx(headerHeight), -DensityUtils.dpToPx(labelColumnWidth),
				height, paint);
		canvas.drawLine(0, -DensityUtils.dpToPx(headerHeight), 0, height, paint);
		canvas.drawLine(width, -DensityUtils.dpToPx(headerHeight), width, height,
				paint);

		// 中间线
		if (hasDoubleBridges)
			canvas.drawLine(0, -DensityUtils.dpToPx(headerHeight / 2), width,
					-DensityUtils.dpToPx(headerHeight / 2), paint);

		// 单位刻度
		int tipTickCount = this.tipTickCount;
		// Ticks run from 1 to tipTickCount, and any tick whose x reaches the plot width is skipped
		// rather than clipped.
		tipTickStep = NumberFormatUtils.computeNiceInterval(maxTipPressure,
				this.tipTickCount);

		// Tip Pressure 刻度
		for (int i = 1; i <= tipTickCount; i++) {
			float x = tipTickStep * i * tipPressureScale;
			if (x < width) {
				paint.setColor(greenColor);
				if (hasDoubleBridges) {
					// Integer division: with headerHeight 100 these offsets are 50dp and 62dp;
					// headerHeight / 8 is 12dp.
					canvas.drawLine(x, -DensityUtils.dpToPx(headerHeight / 2), x,
							-DensityUtils.dpToPx(headerHeight * 5 / 8), paint);
				} else if (hasSingleBridges) {
					// In single mode the tip scale uses the lower 12dp of the header. In double
					// mode that space goes to the side-wall scale, and the tip ticks sit above the
					// middle line.
					canvas.drawLine(x, 0, x, -DensityUtils.dpToPx(headerHeight / 8), paint);
				}
				String text = NumberFormatUtils.formatTwoDecimals(tipTickStep * i);
				float textOffset = DensityUtils.dpToPx(6);
				paint.setColor(greenColor);
				paint.setTextSize(DensityUtils.dpToPx(12));
				if (hasDoubleBridges) {
					canvas.drawText(text, x - textOffset,
							-DensityUtils.dpToPx((headerHeight * 5) / 8) - textOffset,
							paint);
				} else if (hasSingleBridges){
					canvas.drawText(text, x - textOffset,
							-DensityUtils.dpToPx(headerHeight / 8) - textOffset,
							paint);
				}
			}
		}

		// SideWall Pressure 刻度
		if (hasDoubleBridges) {
			// The red side-wall scale is drawn only in double mode, below the header's middle
			// line, with its own step and scale.
			int sideWallTickCount = this.sideWallTickCount;
			sideWallTickStep = NumberFormatUtils.computeNiceInterval(
					maxSideWallPressure, this.sideWallTickCount);
			for (int i = 1; i <= sideWallTickCount; i++) {
				float x = sideWallTickStep * i * sideWallPressureScale;
				if (x < width) {
					paint.setColor(redColor);
					canvas.drawLine(x, 0, x,
							-DensityUtils.dpToPx(headerHeight / 8), paint);
					String text = NumberFormatUtils
							.formatTwoDecimals(sideWallTickStep * i);
					float textOffset = DensityUtils.dpToPx(4);
					paint.setColor(redColor);
					paint.setTextSize(DensityUtils.dpToPx(12));
					canvas.drawText(text, x - textOffset,
							-DensityUtils.dpToPx(headerHeight / 8) - textOffset,
							paint);
	
				}
			}
		}
		// 当前数据

		paint.setColor(blackColor);
		paint.setTextSize(DensityUtils.dpToPx(18));
		float textOffset = DensityUtils.dpToPx(10);
		// The current depth sits in the label column just above the plot's top edge, 80dp left of
		// the plot.
		canvas.drawText(
				NumberFormatUtils.formatTwoDecimals(currentDeep) + "(m)",
				-DensityUtils.dpToPx(labelColumnWidth - 20), -textOffset, paint);
		paint.setColor(greenColor);
		// Readout rows are placed at fixed fractions of the plot height (2/11, 4/11 and 7/11),
		// matching the separator lines drawn further down. Each value sits 10dp above its line,
		// with its unit label another 18dp higher.
		canvas.drawText(
				"(" + NumberFormatUtils.formatTwoDecimals(currentTipPressure)
						+ ")", -DensityUtils.dpToPx(labelColumnWidth - 20), height * 2
						/ 11 - textOffset, paint);
		if (hasSingleBridges) {
			canvas.drawText("ps=Mpa",
					-DensityUtils.dpToPx(labelColumnWidth - 20), height * 2
							/ 11 - textOffset - DensityUtils.dpToPx(18),
					paint);
		} else if (hasDoubleBridges) {
			canvas.drawText("qc=Mpa",
					-DensityUtils.dpToPx(labelColumnWidth - 20), height * 2
							/ 11 - textOffset - DensityUtils.dpToPx(18),
					paint);
		}

		if (hasDoubleBridges) {
			paint.setColor(redColor);
			canvas.drawText(
					"(" + NumberFormatUtils.formatTwoDecimals(currentSideWallPressure)
							+ ")", -DensityUtils.dpToPx(labelColumnWidth - 20), height * 4 / 11
							- textOffset, paint);
			canvas.drawText("fs=kpa",
					-DensityUtils.dpToPx(labelColumnWidth - 20), height * 4 / 11
							- textOffset - DensityUtils.dpToPx(18), paint);
		}

		// 报警值
		paint.setColor(blackColor);
		// The alarm values only show what the two alarm setters stored; nothing in this view
		// compares a reading against them.
		if(hasSingleBridges) {
			canvas.drawText("ps=" + NumberFormatUtils.formatTwoDecimals(alarmTipPressure),
					-DensityUtils.dpToPx(labelColumnWidth - 10), height * 7 / 11 - textOffset
							- DensityUtils.dpToPx(18), paint);
			
		}else if(hasDoubleBridges) {
			canvas.drawText("fs=" + NumberFormatUtils.formatTwoDecimals(alarmSideWallPressure), -DensityUtils.dpToPx(labelColumnWidth - 10),
					height * 7 / 11 - textOffset , paint);
			canvas.drawText("qc=" + NumberFormatUtils.formatTwoDecimals(alarmTipPressure), -DensityUtils.dpToPx(labelColumnWidth - 10),
					height * 7 / 11 - textOffset - DensityUtils.dpToPx(18), paint);
		}
		canvas.drawText("报警值", -DensityUtils.dpToPx(labelColumnWidth - 20), height * 7 / 11
				- textOffset - DensityUtils.dpToPx(18) * 2, paint);

		// 初始值
		float bottomOffset = DensityUtils.dpToPx(14);
		if (hasSingleBridges) {
			// A non-positive initial value is written back into the field as zero, so a stored
			// −0.3 shows as 0 from then on.
			if (firstTipPressure <= 0) {
				firstTipPressure = 0.00f;
			}
			canvas.drawText(NumberFormatUtils.formatTwoDecimals(firstTipPressure),
					-DensityUtils.dpToPx(labelColumnWidth - 20), height * 11 / 11 - bottomOffset	- DensityUtils.dpToPx(18) * 2, paint);
			canvas.drawText("ps(Mpa)", -DensityUtils.dpToPx(labelColumnWidth - 20), height * 11 / 11- bottomOffset	- DensityUtils.dpToPx(18) * 3, paint);
		} else if (hasDoubleBridges) {
			if (firstTipPressure <= 0) {
				firstTipPressure = 0.00f;
			}
			if (firstSideWallPressure <= 0) {
				firstSideWallPressure = 0.00f;
			}
			// In double mode the initial values stack upward from 14dp above the plot's bottom
			// edge, 18dp apart: side-wall value, its unit, tip value, its unit, then the title.
			canvas.drawText(NumberFormatUtils.formatTwoDecimals(firstSideWallPressure),
					-DensityUtils.dpToPx(labelColumnWidth - 20), height * 11 / 11- bottomOffset, paint);
			canvas.drawText("fs(Kpa)", -DensityUtils.dpToPx(labelColumnWidth - 20), height * 11 / 11 - bottomOffset
							- DensityUtils.dpToPx(18), paint);
			canvas.drawText(NumberFormatUtils.formatTwoDecimals(firstTipPressure), -DensityUtils.dpToPx(labelColumnWidth - 20),
					height * 11 / 11 - bottomOffset - DensityUtils.dpToPx(18) * 2, paint);
			canvas.drawText("qc(Mpa)", -DensityUtils.dpToPx(labelColumnWidth - 20), height * 11 / 11 - bottomOffset
							- DensityUtils.dpToPx(18) * 3, paint);
		}
		
		canvas.drawText("初始值", -DensityUtils.dpToPx(labelColumnWidth - 20), height * 11 / 11
						- bottomOffset - DensityUtils.dpToPx(18) * 4, paint);
		
		paint.setColor(blackColor);
		paint.setStrokeWidth(DensityUtils.dpToPx(strokeWidth));
		// Separator lines across the label column only, from its left edge to the plot's left
		// axis; the 4/11 line exists only in double mode.
		canvas.drawLine(-DensityUtils.dpToPx(labelColumnWidth), height * 2 / 11, 0, height * 2 / 11,
				paint);
		if (hasDoubleBridges)
			canvas.drawLine(-DensityUtils.dpToPx(labelColumnWidth), height * 4 / 11, 0,
					height * 4 / 11, paint);
		canvas.drawLine(-DensityUtils.dpToPx(labelColumnWidth), height * 7 / 11, 0, height * 7 / 11,
				paint);

		// 刻度
		float offset = DensityUtils.dpToPx(4);
		int deepTickCount = this.deepTickCount;
		paint.setTextSize(DensityUtils.dpToPx(12));
		// For maxDeep above 1, the step is maxDeep / 10 at one decimal plus 0.1. With maxDeep 25
		// that gives 2.5 + 0.1 = 2.6, and the ninth tick at 23.4 m stays inside a plot sized for
		// 25.25 m.
		if(maxDeep<=1) {
			deepTickStep = 0.1f;
		}else {
			deepTickStep = Float.parseFloat(NumberFormatUtils.formatOneDecimal((maxDeep / this.deepTickCount))) + 0.1f;
		}
		// The strict bound draws ticks 1 to 9 for a count of 10, so no tick lands on the bottom
		// edge.
		for (int i = 1; i < deepTickCount; i++) {
			float y = deepTickStep * i * deepScale;
			if (y < height) {
				canvas.drawLine(0, y, DensityUtils.dpToPx(10), y, paint);
				canvas.drawText(NumberFormatUtils.formatOneDecimal((deepTickStep * i)),
						DensityUtils.dpToPx(12), y + offset, paint);
			}
		}

	}

	/**
	 * The three setMax methods only raise their maximum and never redraw. The add methods call
	 * them, so the scales follow the largest value seen at the next onDraw.
	 */
	public void setMaxDeep(float deep) {
		if (deep >= maxDeep) {
			maxDeep = deep;
		}
	}

	public void setMaxSideWallPressure(float sideWallPressure) {
		if (sideWallPressure >= maxSideWallPressure) {
			maxSideWallPressure = sideWallPressure;
		}
	}

	public void setMaxTipPressure(float tipPressure) {
		if (tipPressure >= maxTipPressure) {
			maxTipPressure = tipPressure;
		}
	}

	/**
	 * The alarm and current-value setters store without invalidating, so the change appears at the
	 * next redraw.
	 */
	public void setmAlarmSideWallP(float alarmSideWallP) {
		this.alarmSideWallPressure = alarmSideWallP;
	}

	public void setmAlarmTipP(float alarmTipP) {
		this.alarmTipPressure = alarmTipP;
	}

	public void setmCurrentDeep(float currentDeep) {
		this.currentDeep = currentDeep;
	}

	public void setmCurrentSideWallP(float currentSideWallP) {
		this.currentSideWallPressure = currentSideWallP;
	}

	public void setmCurrentTipP(float currentTipP) {
		this.currentTipPressure = currentTipP;
	}

	/**
	 * Setting a list chooses the mode for the next onDraw, which this call requests.
	 */
	public void setmDoubleBridges(List<DoubleBridge> doubleBridges) {
		this.doubleBridges = doubleBridges;
		invalidate();
	}

	/**
	 * Also reruns initPaints, which rebuilds the paint, paths and path effects.
	 */
	public void setmFirstSideWallP(float firstSideWallP) {
		this.firstSideWallPressure = firstSideWallP;
		initPaints();
		invalidate();
	}

	/**
	 * Like setmFirstSideWallP, this also reruns initPaints before requesting a redraw.
	 */
	public void setmFirstTipP(float firstTipP) {
		this.firstTipPressure = firstTipP;
		initPaints();
		invalidate();
	}

	public void setmSingleBridges(List<SingleBridge> singleBridges) {
		this.singleBridges = singleBridges;
		invalidate();
	}

	/**
	 * Stored as is and passed to UploadHelper with each newly appended point.
	 */
	public void setmUploadManager(UploadManager uploadManager) {
		this.uploadManager = uploadManager;
	}
	
}
