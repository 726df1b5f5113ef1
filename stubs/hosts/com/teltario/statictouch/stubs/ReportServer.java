// Stands in for the report service that DriListActivity posts to (<base>/word/single_bridge, /word/double_bridge).
package com.teltario.statictouch.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.teltario.statictouch.bean.DoubleBridge;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.bean.SingleBridge;
import com.teltario.statictouch.bean.WordParamDoubleVo;
import com.teltario.statictouch.bean.WordParamSingleVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns a posted WordParamSingleVo or WordParamDoubleVo into a report that Word opens: an RTF
 * document with the borehole's fields, the test day and a table of its rows. Keeps each posted
 * body.
 */
public class ReportServer {

    private static final String BASE = "/static_touch_word_web";

    private final Gson gson = new Gson();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public ReportServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(BASE + "/word/", this::handle);
        server.start();
        return this;
    }

    /** The base the app appends /word/single_bridge or /word/double_bridge to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        requests.add(body);
        String path = exchange.getRequestURI().getPath();
        String document;
        try {
            if (path.endsWith("/word/single_bridge")) {
                WordParamSingleVo vo = gson.fromJson(body, WordParamSingleVo.class);
                StringBuilder rtf = begin(vo.getDrilling(), vo.getTestDay(), "单桥");
                row(rtf, "深度(m)", "比贯入阻力ps(MPa)");
                for (SingleBridge b : vo.getSingleBridges()) {
                    row(rtf, b.getDeep(), b.getTipPressure());
                }
                document = rtf.append("\\pard}").toString();
            } else if (path.endsWith("/word/double_bridge")) {
                WordParamDoubleVo vo = gson.fromJson(body, WordParamDoubleVo.class);
                StringBuilder rtf = begin(vo.getDrilling(), vo.getTestDay(), "双桥");
                row(rtf, "深度(m)", "锥尖阻力qc(MPa)", "侧壁摩阻力fs(kPa)");
                for (DoubleBridge b : vo.getDoubleBridges()) {
                    row(rtf, b.getDeep(), b.getTipPressure(), b.getSideWallPressure());
                }
                document = rtf.append("\\pard}").toString();
            } else {
                answer(exchange, 404, "text/plain", "no such report");
                return;
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, "text/plain", "bad report request: " + e);
            return;
        }
        answer(exchange, 200, "application/msword", document);
    }

    private static StringBuilder begin(Drilling d, String testDay, String method) {
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\ansicpg936\\deff0{\\fonttbl{\\f0\\fnil SimSun;}}\\f0\\fs22\n");
        rtf.append("{\\b\\fs32 ").append(escape("静力触探" + method + "试验报告")).append("}\\par\\par\n");
        field(rtf, "工程名称", d.getMProjectName());
        field(rtf, "测试孔号", d.getMDriNumber());
        field(rtf, "流水号", d.getmSerialNum());
        field(rtf, "测试方法", d.getMTestMethod());
        field(rtf, "孔口标高(m)", d.getMEvelation());
        field(rtf, "地下水位(m)", d.getMWaterLevel());
        field(rtf, "测试孔深(m)", d.getMHoleDeep());
        field(rtf, "探头编号", d.getMProbeNumber());
        field(rtf, "探头系数ps(kpa/1)", d.getmProbePS());
        field(rtf, "探头系数qc(kpa/1)", d.getMProbeQC());
        field(rtf, "探头系数fs(kpa/1)", d.getMProbeFS());
        field(rtf, "仪器编号", d.getmDeviceNum());
        field(rtf, "生产厂家", d.getmCompany());
        field(rtf, "试验日期", testDay);
        return rtf.append("\\par\n");
    }

    private static void field(StringBuilder rtf, String label, String value) {
        if (value != null) {
            rtf.append(escape(label + "：" + value)).append("\\par\n");
        }
    }

    private static void row(StringBuilder rtf, Object... cells) {
        rtf.append("\\trowd\\trgaph108");
        for (int i = 1; i <= cells.length; i++) {
            rtf.append("\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs\\cellx").append(2600 * i);
        }
        rtf.append("\n");
        for (Object cell : cells) {
            rtf.append("\\pard\\intbl ").append(escape(String.valueOf(cell))).append("\\cell");
        }
        rtf.append("\\row\n");
    }

    /** RTF text: the control characters are escaped and anything past ASCII goes as \\uN?. */
    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '{' || c == '}') {
                out.append('\\').append(c);
            } else if (c > 127) {
                out.append("\\u").append((int) (short) c).append('?');
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
