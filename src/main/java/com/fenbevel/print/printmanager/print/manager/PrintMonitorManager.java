/*
 * Keeps one process-wide list of printers in static state and routes jobs, cuts and link calls to
 * them by id or name. start stores the token, URLs and context, then POSTs to the printer URL. On
 * a positive status it rebuilds the list from the reply and loads already-confirmed message ids
 * from a local text file. getPrintDataMsg decodes Base64 jobs and queues them through addMission,
 * which skips ids already confirmed. sendServerMsgOfPrinter turns a status code into a result,
 * records normal returns, and POSTs the result to the server URL through the shared Volley queue.
 */
package com.fenbevel.print.printmanager.print.manager;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenbevel.print.printmanager.print.Printer;
import com.fenbevel.print.printmanager.print.common.Tools;
import com.fenbevel.print.printmanager.print.define.PrintCmd;
import com.fenbevel.print.printmanager.print.define.PrinterModel;
import com.fenbevel.print.printmanager.print.file.FileService;
import com.fenbevel.print.printmanager.print.request.PrinterInfo;
import com.fenbevel.print.printmanager.print.status.MsgBackStatus;
import com.fenbevel.print.printmanager.print.until.MissionUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintMonitorManager {

	/**
	 * These four are set by start. mContext is also used by onOpendDB to build fileService and by
	 * sendServerMsgOfPrinter; all four stay null until start stores them.
	 */
	private static Context mContext;
	private static String mToken;
	private static String mUrl_printer;
	private static String mUrl_server;
	private static String mLogName = "[printMonitorManager]";

	/**
	 * Shared by every static method. It is filled through getPrinterList or addPrinterInList and
	 * emptied by clearList when start receives a new list.
	 */
	private static ArrayList<Printer> mPrinterList = new ArrayList<Printer>();
	private static String mIP;
	private static String mPort;

	public static  int miss_id  = 1000;
	/**
	 * Already ends in ".txt", so FileService adds no suffix.
	 */
	private static  String dbfileName = "ygj.txt";

	/**
	 * Ids of messages whose printer returned normal, loaded by onOpendDB and extended by addDB.
	 * Duplicates are kept, which queryDB tolerates because it only answers yes or no.
	 */
	private static  ArrayList<String> allMisslist = new ArrayList<String>();

	/**
	 * Null until onOpendDB runs; saveDB depends on it.
	 */
	private static  FileService fileService;

	/**
	 * The one request queue for the printer list and the status reports, made on first use.
	 */
	private static RequestQueue mQueue;

	private PrintMonitorManager() {
	}

	/**
	 * Adds the printer without the empty-field and duplicate checks that getPrinterList applies,
	 * and returns the shared list itself.
	 */
	public static  ArrayList<Printer> addPrinterInList(PrinterModel pm){
		Printer p = new Printer(pm.ID, pm.printerName, pm.IP, pm.Port, pm.type);
		mPrinterList.add(p);
		return mPrinterList ;

	}

	/**
	 * Adds each model that has a name and IP and is not already listed with the same IP, port and
	 * id; rejected models are only logged. Duplicates inside one input are also caught, because
	 * each added printer is in the list before the next check. Example: two models with IP x, port
	 * 9100 and id 1 add one printer. A model with an empty id is never treated as a duplicate.
	 */
	public static  ArrayList<Printer> getPrinterList(ArrayList<PrinterModel> pmList){
		if (pmList.size()==0){
			System.out.println(""+mLogName+"没有导入数据！");
		}else {
			System.out.println(mLogName+"pmlist.size()="+pmList.size());
			int i=0;
			while(i < pmList.size()){
				PrinterModel pm = pmList.get(i);
				System.out.println("name="+pm.printerName+" IP="+pm.IP+"  port= "+pm.Port+" type= "+pm.type);
				if(Tools.isEmpty(pm.printerName) || Tools.isEmpty(pm.IP)){
					System.out.println("name is null or  IP is null");
				}else if(isSamePrinter(pm.IP ,pm.Port ,pm.ID)==false){
					Printer p = new Printer(pm.ID,pm.printerName,pm.IP,pm.Port,pm.type);
					mPrinterList.add(p);
				}
				i++;
			}		  }

		return mPrinterList;
	}

	/**
	 * Filters and adds models to the shared list exactly as getPrinterList does.
	 */
	public static  String getPrinterListJson(ArrayList<PrinterModel> pmList){
		if (pmList.size()==0){
			System.out.println(""+mLogName+"没有导入数据！");
		}else {
			System.out.println(mLogName+"pmlist.size()="+pmList.size());
			int i=0;
			while(i < pmList.size()){
				PrinterModel pm = pmList.get(i);
				System.out.println("name="+pm.printerName+" IP="+pm.IP+"  port= "+pm.Port+" type= "+pm.type);

				if(Tools.isEmpty(pm.printerName) || Tools.isEmpty(pm.IP)){
					System.out.println("name is null or  IP is null");
				}else if(isSamePrinter(pm.IP ,pm.Port ,pm.ID)==false){
					Printer p = new Printer(pm.ID, pm.printerName, pm.IP, pm.Port, pm.type);
					mPrinterList.add(p);
				}
				i++;
			} }

		return  "";
	}

	/**
	 * Builds a standalone Printer; it is not added to the shared list.
	 */
	public  Printer getPrinter(PrinterModel pm ){
		return new Printer(pm.ID, pm.printerName, pm.IP, pm.Port, pm.type);
	}

	public  Printer getPrinter(String id ,String name ,String ip , int port ,int type ){
		return new Printer(id, name, ip, port, type);
	}


	/**
	 * Sends the job to each listed printer whose ID equals id. More than one match means more than
	 * one send, and no match sends nothing.
	 */
	public static void sendDatePrint(String id , byte[] template ,String msgid,String sort ,String time) {
		if (id==null || id.length()==0){
			System.out.print(mLogName+"printer_id is null");
		}
		if(hasPrinters()){
			for (int i=0; i<mPrinterList.size(); i++ ){
					if(mPrinterList.get(i).getID().equals(id)){
						mPrinterList.get(i).sendPrint(template ,msgid ,sort ,time);
					}
				}
			}

	}



	/**
	 * Matches by printer name rather than ID; every printer with that name is cut.
	 */
	public static void cutPaper(String  printer_name) {
		if (printer_name==null){
			System.out.print(mLogName+"printer_name is null");
		}
		if(hasPrinters()){
			for (int i=0; i<mPrinterList.size(); i++ ){
					if(mPrinterList.get(i).getPrintName().equals(printer_name)){
						mPrinterList.get(i).cutPaper();
					}
				}		}
	}

	/**
	 * An instance method reached through getInstance, although it touches only static state.
	 */
	public  void  reLinkPrinter() {
		if(hasPrinters()){
			for (int i=0; i<mPrinterList.size(); i++ ){
					mPrinterList.get(i).linkPrinter();
				}
			}
	}


	public static void sendNormal() {
		if(hasPrinters()){
			for (int i=0; i<mPrinterList.size(); i++ ){
					mPrinterList.get(i).SendNormalPrint();
				}
		}
	}


	/**
	 * True when at least one printer is listed; otherwise it logs and returns false.
	 */
	private static boolean hasPrinters( ) {
		boolean result = false;
		if (mPrinterList.size()==0){
			System.out.print(mLogName+"pinterMap is null");
		}else {
			result = true;
		}
		return result;
	}

	/**
	 * A match needs IP, port and id all equal to one listed printer. A bad IP or port is only
	 * logged and the scan still runs; an empty id returns false.
	 */
	private static boolean isSamePrinter(String IP,int Port,String id){
		boolean result = false;
		if(Tools.isEmpty(IP)|| Port <= 0){
			System.out.println(mLogName+" IP is null! or Port is Error!");
		}
		if(Tools.isEmpty(id)){
			System.out.println(mLogName+" ID is null! ");
		}else {
			for (int i=0; i<mPrinterList.size(); i++ ){
					if(mPrinterList.get(i).getIp().equals(IP) && Port==mPrinterList.get(i).getPort() && id.equals(mPrinterList.get(i).getID()))
					{
						result = true;
					}
				}
		}


		return result;
	}



	/**
	 * Queues the job on each printer whose id equals pId, unless msgid is already confirmed in
	 * allMisslist. Ids loaded from the file count, so a message confirmed in an earlier run is not
	 * queued again. Returns true on every path, including when nothing was queued.
	 */
	public static  boolean addMission(byte[] body,String pId,String msgid,String time,int sort){
		if(Tools.isEmpty(pId)){
			System.out.println(mLogName + " pId is null");
		}
		if(mPrinterList.size()==0){
			System.out.println(mLogName + " 当前无工作打印机！");
		}else if(queryDB(msgid)){
			System.out.println(mLogName+"本地sqllite已经有保存好的数据！");
		}else {
			for (int i=0;i<mPrinterList.size();i++){
					if(mPrinterList.get(i).getID().equals(pId)){
						mPrinterList.get(i).addMission( body, pId, msgid, time, sort);
				}
			}
		}
		return true;
	}


	/**
	 * Linear scan of allMisslist; an empty list or a null msgid gives false.
	 */
	public static boolean queryDB(String msgid){
		boolean result =false;
		if(allMisslist.size()==0){
			System.out.println(mLogName + "allMisslist.size() == 0");
		}else {
			for (int i=0;i<allMisslist.size();i++){
					if(allMisslist.get(i).equals(msgid)){
						result=true;
				}
			}
		}
		return  result;
	}

	/**
	 * Joins the ids with a trailing comma, e.g. [a, b] becomes "a,b,". onOpendDB's split(",")
	 * drops the empty last piece. If onOpendDB has not created fileService, the resulting
	 * exception is caught and only printed.
	 */
	public static void saveDB(){
			String msg_countent ="";
			for (int i=0;i<allMisslist.size();i++){
				msg_countent =msg_countent + allMisslist.get(i)+",";
			}
		try {
			fileService.save( dbfileName ,msg_countent );
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static  MissionUtil getMissionById(String msgid){
		MissionUtil result = new MissionUtil();
		if(mPrinterList.size()==0){
			System.out.println(mLogName+" 当前无工作打印机！");
		}
		else {
			for (int i=0;i<mPrinterList.size();i++){
					result = mPrinterList.get(i).getMissionListByMsgid(msgid);
			}
		}
		return  result ;
	}

	/**
	 * Math.random() is in [0, 1) and the cast truncates, so the result runs from 0 to 99999.
	 */
	public static int getMiss_Rand(){
		return (int) (Math.random() * 100000);
	}

	/**
	 * Each outer key is passed to addMission as the printer id. Each inner key has the form
	 * msgid_time_sort, and its value is the Base64 job; inner keys that do not split into exactly
	 * three parts are skipped. Example: "m1_t1_2" gives msgid "m1", time "t1" and sort 2. A
	 * non-numeric third part throws NumberFormatException out of this method, and later entries
	 * are not queued.
	 */
	public static void getPrintDataMsg(HashMap<String, HashMap<String,String >> printMap , String msgId){
		System.out.println(mLogName+":" +printMap);
		Iterator<Map.Entry<String, HashMap<String, String>>> iter = printMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, HashMap<String, String>> entry = iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			System.out.println(mLogName+":"+key.toString());
			System.out.println(mLogName+":"+val.toString());
			System.out.println(mLogName+":val.toString().length()= "+val.toString().length());

			System.out.println(mLogName+":"+msgId);
			HashMap<String, String> data = (HashMap<String, String>) val;
			for (Map.Entry<String, String> theEntry: data.entrySet()) {
				String thekey = theEntry.getKey();
				String value = theEntry.getValue();
				String [] keyParts = thekey.split("_");
				if(keyParts.length==3){

					byte[] all = null;
					if (0 == 0) {
					all = Base64.decode(value, Base64.DEFAULT);
				}
					// The queued bytes are the decoded content, then printPage, then queryStatus,
					// in that order.
					byte[] all_print = PrintCmd.byteMerger(all, PrintCmd.getInstance().printPage());
					System.out.println(mLogName+all_print.length);
					byte[] byte_queryStatus = PrintCmd.getInstance().queryStatus();
					byte[] addStatusCmd_byte;
					addStatusCmd_byte = PrintCmd.byteMerger(all_print, byte_queryStatus);

					System.out.println(mLogName+addStatusCmd_byte.length);
					addMission(addStatusCmd_byte , key.toString() ,keyParts[0],keyParts[1],Integer.valueOf(keyParts[2]));
					System.out.println(mLogName+thekey);
					System.out.println(mLogName+"key="+thekey+", value="+value+""+"");
				}
			}
		}
	}

	/**
	 * Stores the settings and POSTs mapParam_printer to the stored printer URL. An empty argument
	 * is only logged, and the previous value is kept and used.
	 */
	public static void start(String token, Context context , String url_printer
			,  HashMap<String, String > mapParam_printer,String url_server){

		if(Tools.isEmpty(token)){
			System.out.println(mLogName+"token is null");
		}else {
			mToken = token;
		}
		if(Tools.isEmpty(url_printer)){
			System.out.println(mLogName+"url_printer is null");
		}else {
			mUrl_printer = url_printer;
		}
		if(Tools.isEmpty(url_server)){
			System.out.println(mLogName+"url_server is null");
		}else {
			mUrl_server = url_server;
		}
		if(context ==null){
			System.out.println(mLogName+"context is null");
		}else {
			mContext = context;
		}
		// Created once here or in sendServer, then reused by every later request.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(mContext);
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				mUrl_printer,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					try {
						// Expects a JSON object with an int "status" and a "data" string that Gson
						// parses as a printer array. A reply that is not JSON, or lacks either
						// key, lands in the JSONException catch before the list is touched.
						int status = new JSONObject(response).getInt("status");
						String printerJson = new JSONObject(response).getString("data");

						System.out.println(mLogName+"--status="+status);
						System.out.println(mLogName+"--printerJson="+printerJson);
						// A status of zero or less leaves the current printer list as it was.
						if(status <=0){
							System.out.println("PrinterInfo"+printerJson);
						}else {
							System.out.println(mLogName+"get all printer list");
							List<PrinterInfo> printerList =  PrintMonitorManager.json2PaymentPrinterList(printerJson);
							// The list is cleared only after a positive reply. It is then rebuilt
							// one printer at a time through getPrinterList, so the empty-field and
							// duplicate checks still apply.
							clearList();
							for(PrinterInfo pi:printerList){
								System.out.println(mLogName+"name ="+pi.getName());
								System.out.println(mLogName+"id ="+pi.getId());
								System.out.println(mLogName+"IP ="+pi.getIp());
								System.out.println(mLogName+"port ="+pi.getPort().toString());
								PrinterModel pm = new PrinterModel();
								pm.ID = pi.getId();
								pm.printerName = pi.getName();
								pm.IP   = pi.getIp();
								// A non-numeric port throws NumberFormatException, which the
								// JSONException handler does not catch.
								pm.Port = Integer.parseInt(pi.getPort());
								// Every printer from the server is given PRINTER_TYPE_CUSTOMER,
								// whatever the reply holds.
								pm.type = Printer.PRINTER_TYPE_CUSTOMER ;

								ArrayList<PrinterModel> pmList = new ArrayList<PrinterModel>();
								pmList.add(pm);

								PrintMonitorManager.getPrinterList(pmList);
							}
							// Runs after each positive reply, and each run appends the file's ids
							// again to allMisslist.
							onOpendDB();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println(mLogName+"get printer list failed: "+error);
					}
				}
		){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				if(mapParam_printer==null){
					return super.getParams();
				}else{
					return mapParam_printer;
				}
			}

		};
		mQueue.add(stringRequest);
	}


	public static List<PrinterInfo> json2PaymentPrinterList(String json){
		Gson gson = new Gson();
		// The TypeToken keeps the List element type, so Gson builds PrinterInfo objects rather
		// than generic maps.
		Type type = new TypeToken<List<PrinterInfo>>() {
		}.getType();
		return gson.fromJson(json,type);
	}

	/**
	 * Maps a MsgBackStatus code to a description and a server result. IS_NORMAL_BACK gives 1 and
	 * records msgid through addDB; each listed error code gives 0. Any other code is sent
	 * unchanged with the default description. Example: PAPER_ERROR_BACK is reported as result 0.
	 */
	public static void sendServerMsgOfPrinter(String printName  ,String sort,String msgid,int msg_status  ,String printerId ,String time){
		System.out.println(mLogName+"sendServerMsgOfPrinter");
		System.out.println(mLogName+"msgid="+msgid+" msg_status="+msg_status);	
		String resultDesc = "无状态";
		switch (msg_status){
			case MsgBackStatus.IS_NORMAL_BACK:
				resultDesc = printName+"打印机返回正常";
				msg_status=1;
				addDB(msgid);
				break;
			case MsgBackStatus.PAPER_ERROR_BACK:
				resultDesc = printName+"纸张错误或卡纸";
				msg_status=0;
				break;
			case MsgBackStatus.UP_HEAD_BACK:
				resultDesc = printName+"打印机头抬起";
				msg_status=0;
				break;
			case MsgBackStatus.CUT_ERROR_BACK:
				resultDesc = printName+"切刀错误状态";
				msg_status=0;
				break;
			case MsgBackStatus.UNKNOW_MSG_BACK:
				resultDesc = printName+"无法识别的消息返回";
				msg_status=0;
				break;
			case MsgBackStatus.MSG_BACK_TIMEOUT:
				resultDesc = printName+"消息返回超时";
				msg_status=0;
				break;
			default:
				break;
		}
		System.out.println(mLogName+":向服务发送打印机状态消息=====>"+resultDesc);
		System.out.println(mLogName+":向服务发送打印机状态消息=====>"+resultDesc+" printerId="+printerId+"  sort="+sort+"  msgid="+msgid+" time="+time);
		// Rebuilt in the same msgid_time_sort layout as the inner keys that getPrintDataMsg
		// splits; for example m1, t1 and 2 give "m1_t1_2".
		String id = msgid+"_"+time+"_"+sort;
		HashMap<String, String > map = new HashMap<String, String>();
		map.put("token",    	mToken);
		map.put("platform", 	"1");
		map.put("result",   	String.valueOf(msg_status));
		map.put("resultDesc",   resultDesc);
		map.put("printerId",    printerId);
		map.put("id",    		id);

		// Uses the context, token and server URL stored by start, so start must run first.
		sendServer(mContext, mUrl_server, map);
	}

	/**
	 * Uses the manager's one request queue, made here if start has not made it. Error responses are
	 * ignored.
	 */
	public static void sendServer(Context context, final String url, final HashMap<String, String > mapParam){
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, 
				url, 
				new Response.Listener<String>() {
				    @Override
				    public void onResponse(String response) {
				    	try {
							// The reply is only logged: a non-positive status and success differ
							// only in what is printed.
							int status = new JSONObject(response).getInt("status");
							String data = new JSONObject(response).getString("data");

							System.out.println(mLogName+"--status="+status);
							System.out.println(mLogName+"--data="+data);
							if(status <=0){
								System.out.println("data"+data);
							}else {
								System.out.println(mLogName+"send server print success");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				    }
				},
				new Response.ErrorListener() {
				    @Override
				    public void onErrorResponse(VolleyError error) {
				    }
				}
		){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				if(mapParam==null){
					return super.getParams();
				}else{
					return mapParam;
				}
			}
		 
			   };
	   				  
	   mQueue.add(stringRequest);  
	}

	public static void  addDB(String msgid){
		// Kept in memory only; the id reaches the file when saveDB runs.
		allMisslist.add(msgid);
	}

	/**
	 * Needs mContext from start. A missing file makes read throw, and the exception is caught and
	 * printed, leaving allMisslist unchanged. Otherwise every comma-separated id is appended, e.g.
	 * "a,b," adds a and b.
	 */
	public static void onOpendDB(){

		fileService = new FileService(mContext);
		try {
			String msglist= fileService.read(dbfileName);
			if(Tools.isEmpty(msglist)){
				System.out.println("数据文件中没有数据！");
			}else {
				String[] msg_arr = msglist.split(",");
				for(int i=0 ;i<msg_arr.length ;i++){
					allMisslist.add(msg_arr[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}


	public static void setServerIp(String ip) {
		System.out.println(mLogName+"setServerIp");
		// An empty ip is only logged and is still stored.
		if(Tools.isEmpty(ip)){
			System.out.println(mLogName+" PrintIP is null");
		}
		mIP = ip;
	}


	public static void clearList() {
		System.out.println(mLogName+"clear all mPriterList");
		mPrinterList.clear();
	}
	/**
	 * Passes the same flag to every listed printer.
	 */
	public static void setOpenAndClosePrinter(boolean b) {
		if(mPrinterList.size()==0){
			System.out.println(mLogName + " 当前无工作打印机！");
		}
		else {
			for (int i=0;i<mPrinterList.size();i++){
					mPrinterList.get(i).setCloseOrOpen(b);
			}
		}
	}

	/**
	 * Writes the same static field as setServerIp.
	 */
	public void setIP(String ip){
		mIP=ip;
	}
	public static String getIP(){
		return mIP;
	}

	public void setPort(String port){
		mPort=port;
	}
	public static String getPort(){
		return mPort;
	}

	/**
	 * Holder class: class initialization creates the instance once, the first time getInstance
	 * reads it.
	 */
	private static final class Singleton {
		private static final PrintMonitorManager ourInstance = new PrintMonitorManager();
	}
	public static PrintMonitorManager getInstance(){
		return PrintMonitorManager.Singleton.ourInstance;
	}

 
}
