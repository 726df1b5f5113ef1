/*
 * Plots CrossBoard readings as a polyline of shear stress (across) against time (downward), framed
 * by a grid with a left column of labels for current time, shear stress, depth, soil type, alarm
 * value and initial value. Readings arrive through addBoard. Those whose time is a multiple of ten
 * seconds are kept, raise the axis maxima, are appended to a text file on a background executor,
 * and are uploaded. Other readings only refresh the time and shear labels. onDraw rederives pixel
 * scales from the view size and the maxima on every pass. setmCrossBoards must supply the list
 * before addBoard or clear is used.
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
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.statictouch.bean.CrossBoard;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.upload.UploadHelper;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.NumberFormatUtils;
import com.teltario.statictouch.util.TaskExecutor;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import static com.teltario.statictouch.util.DensityUtils.dpToPx;

public class CrossboardTestGraphView extends View {


    /**
     * 画笔
     */
    private Paint paint;

    /**
     * Caller-owned list set by setmCrossBoards: addBoard appends to it and clear empties it in
     * place. While it is null, onDraw skips the polyline.
     */
    private List<CrossBoard> crossBoards;

    private Gson gson = new Gson();
    /**
     * Passed with each stored board to UploadHelper; set through setmUploadManager.
     */
    private UploadManager uploadManager;

    /**
     * Axis maxima in shear-stress units and seconds; they start at 1 and the setters only raise
     * them, which keeps the divisors in onDraw at 1 or more.
     */
    public float maxShearStress = 1;
    public int maxTime = 1;
    /**
     * Number of shear ticks tried along the header band, and the divisor used to derive the time
     * step.
     */
    private int shearSteps = 6;
    private int timeSteps = 10;

    private float alarmShearStress;//报警抗剪强度
    private float firstShearStress;//初始抗剪强度
    /**
     * Selects the save directory for every written reading; set through setmCurrentDri.
     */
    private Drilling currentDri;
    /**
     * Values shown in the label column; addBoard refreshes time and shear for every reading, but
     * depth and soil type only for stored ones.
     */
    private String currentSoilType = "";
    private float currentDeep = 0;
    private long currentTime = 0;
    private float currentShearStress = 0;

    /**
     * Tick intervals, recomputed in every onDraw from the current maxima.
     */
    private float shearStep = 0;
    private int timeStep = 0;

    /**
     * 屏幕抗剪力与像素转换系数
     */
    private float shearScale;
    /**
     * 屏幕时间间隔与像素转换系数
     */
    private float timeScale;

    private Path path;

    /**
     * 线颜色
     */
    private static int lineColor = Color.GREEN;
    /**
     * 轴坐标颜色
     */
    private static int axisColor = Color.BLACK;
    /**
     * 额外左边空间
     */
    private static int labelColumnWidth = 100;
    /**
     * 额外下部空间
     */
    private static int headerHeight = 100;
    /**
     * 轴坐标宽度
     */
    private static int axisStrokeWidth = 2;

    /**
     * Built once in initPaints. drawCrossBoards strokes the polyline with index 1, the 10px corner
     * rounding, and index 0 holds null for no effect.
     */
    private PathEffect[] pathEffects = new PathEffect[7];

    public CrossboardTestGraphView(Context context) {
        this(context, null);
    }

    public CrossboardTestGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so the paint, path and effects exist before any draw.
     */
    public CrossboardTestGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 绘制折点图形
     */

    private void drawCrossBoards(Canvas canvas) {
        Logger.logDebug("CrossboardTestGraphView", "mCrossBoards = " + crossBoards);
        // Nothing is drawn for an empty list.
        if (crossBoards.size() <= 0) {
            return;
        }
        path.reset();
        CrossBoard first = crossBoards.get(0);
        // Shear stress maps to x and time to y, so later readings plot further down. The loop
        // starts at index 0, so the first segment has zero length and the line begins at the first
        // reading.
        path.moveTo(first.getShearStress() * shearScale, first.getTime() * timeScale);
        for (int i = 0; i < crossBoards.size(); i++) {
            CrossBoard board = crossBoards.get(i);
            path.lineTo(board.getShearStress() * shearScale, board.getTime() * timeScale);
        }
        paint.setColor(lineColor);
        paint.setPathEffect(pathEffects[1]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(5));
        canvas.drawPath(path, paint);
        // Clears the corner effect and stroke settings so the axes and text drawn after this are
        // not rounded or drawn 5dp wide; the anti-alias and dither flags are set again.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }


    /**
     * 初始化画笔资源
     */
    private void initPaints() {

        // One Paint serves every draw step; each step sets the color, width or text size it needs
        // before drawing.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        path = new Path();

        //折线处理  
        PathEffect effects = new CornerPathEffect(10);

        //创建一条虚线  
        PathEffect effects1 = new DashPathEffect(new float[]{20, 10}, 5);

        //破折线  
        PathEffect effects2 = new DiscretePathEffect(5, 10);
        Path dashPath = new Path();
        // An 8x8 square stamped every 20px along a path with phase 5, turned to follow the path
        // because of ROTATE.
        dashPath.addRect(0, 0, 8, 8, Path.Direction.CCW);

        //虚线  
        PathEffect effects3 = new PathDashPathEffect(dashPath, 20, 5, PathDashPathEffect.Style.ROTATE);

        // Applies the inner square-stamp effect first and then dashes that result.
        PathEffect effects4 = new ComposePathEffect(effects1, effects3);

        // Draws the results of both effects applied to the same path, one over the other.
        PathEffect effects6 = new SumPathEffect(effects3, effects2);
        PathEffect effects0 = null;


        pathEffects[0] = effects0;
        pathEffects[1] = effects;
        pathEffects[2] = effects1;
        pathEffects[3] = effects2;
        pathEffects[4] = effects3;
        pathEffects[5] = effects4;
        pathEffects[6] = effects6;

    }

    /**
     * Called once per newly stored board from addBoard; the board goes to UploadHelper with the
     * view's shared Gson and upload manager.
     */
    private void uploadBoard(CrossBoard board) {
        UploadHelper.sendCrossBoard(uploadManager, gson, board);
    }

    /**
     * Appends one comma-separated line of soil type, depth, time and shear stress, with depth and
     * shear passed through formatTwoDecimals. The file is opened in append mode and named per
     * project, drill number, soil type and depth, so all readings at one depth collect in a single
     * file.
     */
    private void writeBoardToFile(CrossBoard board) {
        // Runs on the shared executor so file I/O stays off the UI thread. The file is named by
        // the reading's own soil type and depth, and by currentDri when the task runs.
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                File saveDir = FileHelper.getCrossBoardDir(currentDri);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                File file = new File(saveDir, board.getProjectName() + "---"
                        + board.getDriNumber() + "---"
                        + board.getSoilType() + "---"
                        + board.getDeep() + ".txt");
                // If creation fails the error is only printed, and the write below still runs.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Declared outside the try so finally can close it; it stays null if the
                // FileWriter constructor throws.
                FileWriter writer = null;
                try {
                    writer = new FileWriter(file, true);
                    writer.write(board.getSoilType() + "");
                    writer.write(",");
                    writer.write(NumberFormatUtils.formatTwoDecimals(board.getDeep()));
                    writer.write(",");
                    writer.write(board.getTime() + "");
                    writer.write(",");
                    writer.write(NumberFormatUtils.formatTwoDecimals(board.getShearStress()));
                    writer.write("\n");
                    writer.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    FileHelper.closeQuietly(writer);
                }
            }
        });

    }

    /**
     * Empties the shared list in place but keeps the axis maxima and label values. It does not
     * call invalidate, so the old drawing stays until the next redraw.
     */
    public void clear() {
        crossBoards.clear();
    }

    public void addBoard(CrossBoard board) {
        // Treats time as seconds and keeps only multiples of ten. Time 20 gives 20000 % 10000 = 0,
        // so the reading is stored. Time 25 gives 5000, so only the time and shear labels change.
        if (board.getTime() * DateUtils.SECOND_IN_MILLIS%(DateUtils.SECOND_IN_MILLIS*10)==0) {
            // The maxima only grow, so the axes span the largest shear stress and time seen so
            // far.
            setMaxShearStress(board.getShearStress());
            setMaxTime(board.getTime());
            this.currentTime = board.getTime();
            this.currentDeep = board.getDeep();
            this.currentSoilType = board.getSoilType();
            this.currentShearStress = board.getShearStress();
            // List.contains uses CrossBoard.equals, so a reading equal to one already held is
            // neither written to file nor uploaded again.
            if (!crossBoards.contains(board)) {
                crossBoards.add(board);
                writeBoardToFile(board);
                uploadBoard(board);
            }
        }else{
            this.currentTime = board.getTime();
            this.currentShearStress = board.getShearStress();
        }
        // Every reading triggers a redraw, stored or not, so the labels follow the live values.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float xAxis = getWidth() - (dpToPx(10) * 2);
        float yAxis = getHeight() - (dpToPx(10) * 2);
        // Takes the label column and header band off the inner area. For example, a 400dp-wide
        // view leaves 400 - 20 - 100 = 280dp of x axis, and with maxShearStress 40 the scale is
        // 7dp per unit.
        float xAxisLength = xAxis - dpToPx(labelColumnWidth);
        float yAxisLength = yAxis - dpToPx(headerHeight);
        Logger.logDebug("CrossboardTestGraphView", "yAxis = " + yAxisLength);
        this.shearScale = xAxisLength / maxShearStress;
        this.timeScale = yAxisLength / maxTime;
        //移动画布，变更坐标系
        canvas.save();
        // Moves the origin to the inner corner of the graph. The labelColumnWidth band to the left holds
        // the value labels and the headerHeight band above holds the shear ticks, so both are drawn
        // at negative coordinates.
        canvas.translate(dpToPx(10 + labelColumnWidth), dpToPx(10 + headerHeight));
        if (crossBoards != null) {
            drawCrossBoards(canvas);
        }
        //绘制坐标轴
        paint.setColor(axisColor);
        paint.setStrokeWidth(dpToPx(axisStrokeWidth));
        // Grid of three horizontal lines (header top, plot top, plot bottom) and three vertical
        // lines (label column's left edge, plot's left edge, plot's right end).
        canvas.drawLine(-dpToPx(labelColumnWidth), -dpToPx(headerHeight), xAxisLength, -dpToPx(headerHeight), paint);
        canvas.drawLine(-dpToPx(labelColumnWidth), 0, xAxisLength, 0, paint);
        canvas.drawLine(-dpToPx(labelColumnWidth), yAxisLength, xAxisLength, yAxisLength, paint);
        canvas.drawLine(-dpToPx(labelColumnWidth), -dpToPx(headerHeight), -dpToPx(labelColumnWidth), yAxisLength, paint);
        canvas.drawLine(0, -dpToPx(headerHeight), 0, yAxisLength, paint);
        canvas.drawLine(xAxisLength, -dpToPx(headerHeight), xAxisLength, yAxisLength, paint);
        //绘制X轴文字
        // Shear ticks that fall at or beyond the axis end are skipped.
        shearStep = NumberFormatUtils.computeNiceInterval(maxShearStress, shearSteps);
        for (int i = 1; i <= shearSteps; i++) {
            float line = shearStep * i * shearScale;
            if (line < xAxisLength) {
                //绘制文字

                paint.setColor(lineColor);
                canvas.drawLine(line, 0, line, -dpToPx(headerHeight * 1 / 4), paint);
                String text = NumberFormatUtils.formatTwoDecimals(shearStep * i);
                float textOffset = dpToPx(6);
                paint.setColor(lineColor);
                paint.setTextSize(dpToPx(12));
                canvas.drawText(text, line - textOffset, -dpToPx(headerHeight * 1 / 4) - textOffset, paint);
            }
        }
        //绘制Y轴文字
        paint.setColor(axisColor);
        paint.setTextSize(dpToPx(18));
        float labelOffset = dpToPx(10);
        // The current time sits in the header band, just above the plot top line and 30dp in from
        // the label column's left edge.
        String timeTip = NumberFormatUtils.formatInteger(currentTime) + "(s)";
        canvas.drawText(timeTip, -dpToPx(labelColumnWidth - 30), -labelOffset, paint);
        paint.setColor(lineColor);
        String shearText = NumberFormatUtils.formatTwoDecimals(currentShearStress);
        // The label column is split into five rows at yAxisLength * k / 5. Each value sits
        // labelOffset above its row line, with its caption another 18dp higher.
        float shearLineY = yAxisLength * 1.0f / 5;
        float shearValueTextY = shearLineY - labelOffset;
        canvas.drawText(shearText, -dpToPx(labelColumnWidth - 20), shearValueTextY, paint);
        canvas.drawText("压力(kpa)", -dpToPx(labelColumnWidth - 10), shearValueTextY - dpToPx(18), paint);

        paint.setColor(axisColor);
        String deepTip = NumberFormatUtils.formatTwoDecimals(currentDeep);
        float deepLineY = yAxisLength * 2.0f / 5;
        float deepTextY = deepLineY - labelOffset;
        canvas.drawText(deepTip, -dpToPx(labelColumnWidth - 20), deepTextY, paint);
        canvas.drawText("深度(m)", -dpToPx(labelColumnWidth - 20), deepTextY - dpToPx(18), paint);

        paint.setColor(axisColor);
        float soilTypeLineY = yAxisLength * 3.0f / 5;
        float soilTypeTextY = soilTypeLineY - labelOffset;
        canvas.drawText(currentSoilType, -dpToPx(labelColumnWidth - 20), soilTypeTextY, paint);
        canvas.drawText("土类型:", -dpToPx(labelColumnWidth - 20), soilTypeTextY - dpToPx(18), paint);

        paint.setColor(axisColor);
        String shearTip = NumberFormatUtils.formatTwoDecimals(alarmShearStress);
        float alarmShearLineY = yAxisLength * 4.0f / 5;
        float alarmShearValueTextY = alarmShearLineY - labelOffset;
        canvas.drawText(shearTip, -dpToPx(labelColumnWidth - 10), alarmShearValueTextY, paint);
        canvas.drawText("报警值(kpa)", -dpToPx(labelColumnWidth), alarmShearValueTextY - dpToPx(18), paint);

        paint.setColor(axisColor);
        String initTip = NumberFormatUtils.formatTwoDecimals(firstShearStress);
        float firstShearTextY = yAxisLength * 5.0f / 5 - labelOffset;
        canvas.drawText(initTip, -dpToPx(labelColumnWidth - 20), firstShearTextY, paint);
        canvas.drawText("初值", -dpToPx(labelColumnWidth - 20), firstShearTextY - dpToPx(18), paint);
        paint.setColor(axisColor);
        paint.setStrokeWidth(dpToPx(axisStrokeWidth));

        // Dividers for the first four rows; the fifth would fall at yAxisLength, where the bottom
        // border is already drawn.
        canvas.drawLine(-dpToPx(labelColumnWidth), shearLineY, 0, shearLineY, paint);
        canvas.drawLine(-dpToPx(labelColumnWidth), deepLineY, 0, deepLineY, paint);
        canvas.drawLine(-dpToPx(labelColumnWidth), soilTypeLineY, 0, soilTypeLineY, paint);
        canvas.drawLine(-dpToPx(labelColumnWidth), alarmShearLineY, 0, alarmShearLineY, paint);


        //绘制Y轴刻度
        float scaleY = dpToPx(4);
        paint.setTextSize(dpToPx(12));
        // maxTime up to 10 gives step 1. Otherwise maxTime / timeSteps is rounded, and when it is
        // above 10 it is rounded to the nearest ten. For example, maxTime 60 gives 6, while
        // maxTime 250 gives 25, then Math.round(2.5) = 3, so 30.
        if (maxTime <= 10) {
            this.timeStep = 1;
        } else {
            float rawTimeStep = maxTime * 1.0f / timeSteps;
            if (rawTimeStep <= 10) {
                this.timeStep = Math.round(rawTimeStep);
            } else {
                this.timeStep = Math.round(rawTimeStep / 10f) * 10;
            }
        }
        // Draws at most timeSteps - 1 ticks and skips any at or past the axis end. With maxTime
        // 250 and step 30, tick 240 is drawn but 270 is not.
        for (int i = 1; i < timeSteps; i++) {
            float line = timeStep * i * timeScale;
            if (line < yAxisLength) {
                //绘制文字
                canvas.drawLine(0, line, dpToPx(10), line, paint);
                String text = timeStep * i + "";
                canvas.drawText(text, dpToPx(12), line + scaleY, paint);
            }
        }
    }


    /**
     * Smaller values are ignored, so this setter never shrinks the shear axis.
     */
    public void setMaxShearStress(float maxShearStress) {
        if (maxShearStress >= this.maxShearStress) {
            this.maxShearStress = maxShearStress;
        }
    }

    /**
     * Compared as a float, then truncated: with maxTime 10, passing 10.7 stores 10.
     */
    public void setMaxTime(float maxTime) {
        if (maxTime >= this.maxTime) {
            this.maxTime = (int) maxTime;
        }
    }

    /**
     * No invalidate here, so the alarm value appears on the next redraw.
     */
    public void setmAlarmShearStress(float mAlarmShearStress) {
        this.alarmShearStress = mAlarmShearStress;

    }

    /**
     * Stores the caller's list reference, so addBoard and clear change that same list.
     */
    public void setmCrossBoards(List<CrossBoard> crossBoards) {
        this.crossBoards = crossBoards;
        invalidate();
    }

    /**
     * Like the alarm setter, this does not redraw; the new depth appears on the next redraw.
     */
    public void setmCurrentDeep(float mCurrentDeep) {
        this.currentDeep = mCurrentDeep;
    }

    public void setmCurrentDri(Drilling mCurrentDri) {
        this.currentDri = mCurrentDri;
    }

    public void setmCurrentSoilType(String mCurrentSoilType) {
        this.currentSoilType = mCurrentSoilType;
    }

    public void setmCurrentTime(long mCurrentTime) {
        this.currentTime = mCurrentTime;
    }

    /**
     * This label setter redraws at once, unlike the depth, soil type, time and alarm setters.
     */
    public void setmFirstShearStress(float mFirstShearStress) {
        this.firstShearStress = mFirstShearStress;
        invalidate();
    }

    public void setmUploadManager(UploadManager mUploadManager) {
        this.uploadManager = mUploadManager;
    }
}
