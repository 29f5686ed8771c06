/*
 * Turns print data into printer bytes using JSON templates registered per printer type.
 * addTemplate parses a template string and stores it in a map keyed by that type. parse later
 * looks up the template for the data's type, works on a deep copy, and has each line render
 * against the data's values. It joins the resulting bytes in order and ends them with a page
 * command. One shared instance, reached through getInstance, holds the map, so a template must be
 * added before parse is called for its type.
 */
package com.fenbevel.print.printmanager.print.template;

import android.util.Log;

import com.google.gson.Gson;
import com.fenbevel.print.printmanager.print.define.PrintCmd;
import com.fenbevel.print.printmanager.print.define.PrintData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateManager {
    /**
     * Keyed by printer type; adding a second template for the same type replaces the first.
     */
    private Map<Integer, Template> mTemplateMap = new HashMap<>();
    /**
     * Sample template in the format addTemplate reads: each line has an align, a type such as
     * text, br, line or content, and a list of items. A var item carries a %s slot and the key
     * whose value fills it, and pos gives its position on the line. Nothing in this class reads
     * it.
     */
    public static String PATTERN = "{\n" +
            "    \"id\": 1, \n" +
            "    \"type\": 1, \n" +
            "    \"name\": \"菜单\", \n" +
            "    \"lines\": [\n" +
            "        {\"align\": \"center\", \"type\": \"text\", \"size\": 2, \"items\": [{\"type\": \"var\", \"pos\": 0, \"text\": \"%s\", \"key\":\"headTitle\"}]}, \n" +
            "\t\t {\"align\": \"center\", \"type\": \"br\", \"count\": 1, \"items\": []}, \n" +
            "        {\"align\": \"center\",\"type\": \"text\",\"size\": 1,\"items\":[{\"type\": \"var\",\"pos\": 0,\"text\": \"%s\",\"key\":\"subheadTitle\"}]}, \n" +
            "        {\"align\": \"center\", \"type\": \"br\", \"count\": 1, \"items\": []}, \n" +
            "        {\"align\": \"left\",\"type\": \"text\",\"size\": 1,\"items\":[{\"type\": \"var\",\"text\": \"台桌：%s\",\"pos\": 0,\"key\":\"deskName\"},{\"type\": \"var\",\"text\": \"收银员：%s\",\"pos\": 230, \"key\":\"waiterName\"}]},\n" +
            "        {\"align\": \"left\",\"type\": \"text\",\"size\": 1,\"items\": [{\"type\": \"var\",\"text\": \"流水号：%s\",\"pos\": 0,\"key\":\"expenceLogNo\"},{\"type\": \"var\",\"text\": \"日期：%s\",\"pos\": 230, \"key\":\"date\"}]}, \n" +
            "        {\"align\": \"center\",\"type\": \"line\",\"items\":[]}, \n" +
            "        {\"align\": \"left\",\"type\": \"content\",\"items\": [{\"type\": \"text\",\"text\": \"品名\",\"pos\": 0,\"key\":\"pdcName\"},{\"type\": \"text\",\"text\": \"折扣价\",\"pos\": 200, \"key\":\"count\"},{\"type\": \"text\",\"text\": \"数量\",\"pos\":300, \"key\":\"count\"},{\"type\": \"text\",\"text\": \"金额\",\"pos\":400, \"key\":\"allMoney\"}]}, \n" +
            "        {\"align\": \"center\",\"type\": \"line\",\"items\": []}, \n" +
            "        {\"align\": \"left\",\"type\": \"text\",\"size\": 1,\"items\":[{\"type\": \"text\",\"text\": \"合计：\",\"pos\": 0},{\"type\": \"var\",\"text\": \"%s\",\"pos\": 300, \"key\":\"sumCount\"},{\"type\": \"var\",\"text\": \"%s\",\"pos\": 400,\"key\":\"originalTotalAmount\"}]}, \n" +
            "        {\"align\": \"left\",\"type\": \"text\",\"size\": 1,\"items\":[{\"type\": \"text\",\"text\": \"卡券折扣：\",\"pos\": 0},{\"type\": \"var\",\"text\": \"%s\",\"pos\":400,\"key\":\"couponReduceAmount\"}]}, \n" +
            "        {\"align\": \"left\",\"type\": \"text\",\"size\": 1,\"items\":[{\"type\": \"text\",\"text\": \"应付：\",\"pos\": 0},{\"type\": \"var\",\"text\": \"%s\",\"pos\":400,\"key\":\"shouldPayAmount\"}]},\n" +
            "        {\"align\": \"center\",\"type\": \"line\",\"items\": []}, \n" +
            "        {\"align\": \"left\",\"type\": \"text\",\"size\": 1,\"items\":[{\"type\": \"text\",\"text\": \"现金支付：\",\"pos\": 0},{\"type\": \"var\",\"text\": \"%s\",\"pos\": 400, \"key\":\"cashPayAmount\"}]}, \n" +
            "        {\"align\": \"left\",\"type\": \"text\",\"size\": 1,\"items\": [{\"type\": \"text\",\"text\": \"微信支付：\",\"pos\": 0},{\"type\": \"var\",\"text\": \"%s\",\"pos\": 400, \"key\":\"weiXinPayAmount\"}]}, \n" +
            "\t\t{\"align\": \"center\",\"type\": \"text\",\"items\": [{\"type\": \"image\",\"text\": \"%s\",\"pos\": 0, \"key\":\"wxQRCodeUrl\"}]},\n" +
            "\t\t{\"align\": \"center\",\"type\": \"text\",\"size\": 1,\"items\": [{\"type\": \"var\",\"text\": \"微信扫一扫，支付 %s 元\",\"pos\": 0, \"key\":\"weiXinPayAmount\"}]}, \n" +
            "        {\"align\": \"center\",\"type\": \"line\",\"items\": []}, \n" +
            "        {\"align\": \"center\",\"type\": \"text\",\"size\": 1,\"items\": [{\"type\": \"var\",\"text\": \"服务电话：%s\", \"pos\": 0, \"key\":\"shopPhoneNum\"}]}\n" +
            "    ]\n" +
            "}";

    private TemplateManager() {
    }

    /**
     * On malformed JSON the stack trace is printed and the call returns normally with the map
     * unchanged.
     */
    public void addTemplate(int printerType, String json) {
        try {
            Gson gson = new Gson();
            // Building a JSONObject first checks that the text is valid JSON; only org.json errors
            // are caught here, so an exception Gson raises while mapping valid JSON to Template
            // still reaches the caller.
            JSONObject jsonObject = new JSONObject(json);
            Template tp = gson.fromJson(jsonObject.toString(), Template.class);
            mTemplateMap.put(printerType, tp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no template is registered for the data's type, when the template has no
     * lines, or when every line renders to null. Otherwise it returns the lines' bytes in template
     * order followed by the page command. For example, lines giving 3 bytes, null and 5 bytes
     * yield those 8 bytes plus the page command.
     */
    public byte[] parse(PrintData jsonData) {
        byte[] data = null;
        Template template = mTemplateMap.get(jsonData.getType());
        if (null != template) {
            // Lines fill their items' texts as they print, so each receipt prints from a fresh
            // copy and the stored template keeps its texts as loaded.
            template = new Gson().fromJson(new Gson().toJson(template), Template.class);
            List<Line> lineList = template.getLines();
            if (null != lineList && !lineList.isEmpty()) {
                byte[] lineData = null;
                for (int i = 0; i < lineList.size(); i++) {
                    Line line = lineList.get(i);

                    // Every line is handed the same data values; a null result means that line
                    // contributes nothing and is skipped.
                    byte[] lineBytes = line.parseLine(jsonData.getData());
                    if (null == lineBytes) {
                        continue;
                    }
                    // The first non-null result seeds the buffer, so merging starts only from the
                    // next rendered line.
                    if (null == lineData) {
                        lineData = lineBytes;
                    } else {
                        lineData = PrintCmd.byteMerger(lineData, lineBytes);
                    }
                }

                // The page command is added only when at least one line produced bytes, so a
                // render with no output stays null rather than becoming a lone page command.
                if (null != lineData) {
                    byte[] pageData = PrintCmd.getInstance().printPage();
                    data = PrintCmd.byteMerger(lineData, pageData);
                }
            } else {
                Log.d("TemplateManager", "null == lines or lines.isEmpty");
            }
        } else {
            Log.d("TemplateManager", "mTemplate == null");
        }
        return data;
    }

    /**
     * The first call loads Singleton, which creates the instance; JVM class initialisation runs
     * that once even when threads call this at the same time.
     */
    public static TemplateManager getInstance() {
        return Singleton.ourInstance;
    }

    private static final class Singleton {
        private static final TemplateManager ourInstance = new TemplateManager();
    }
}
