/*
 * Drives one network printer over an AndroidAsync TCP socket and feeds it a queue of print
 * missions, tracking progress in several integer state fields for connection, work, program, reply
 * and check. A Handler tick every time_count ms sorts the queue and, when printing is switched on
 * and no mission is in progress, claims the first pending mission and hands it to sendPrint.
 * sendPrint either writes the mission body on an open connection or opens one first, after which
 * handleConnectCompleted resumes the waiting step through doWorkProgramBack. Replies arrive in the
 * socket data callback, are matched against the PrintCmd reply codes in receive and acted on in
 * doWorkProgramBack, which marks the mission finished, reports each outcome through
 * PrintMonitorManager and closes the socket, so each finished job ends its connection. Every fifth
 * tick the same runnable also ages the connect timer, the reply timer and the socket monitor,
 * dropping the connection and in-progress missions when they run out.
 */
package com.fenbevel.print.printmanager.print;

import android.os.Handler;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.fenbevel.print.printmanager.print.common.Tools;
import com.fenbevel.print.printmanager.print.define.PrintCmd;
import com.fenbevel.print.printmanager.print.manager.PrintMonitorManager;
import com.fenbevel.print.printmanager.print.status.CheckStatus;
import com.fenbevel.print.printmanager.print.status.ConnectStatus;
import com.fenbevel.print.printmanager.print.status.MissionStatus;
import com.fenbevel.print.printmanager.print.status.MsgBackStatus;
import com.fenbevel.print.printmanager.print.status.ProgramStatus;
import com.fenbevel.print.printmanager.print.status.TimeBackStatus;
import com.fenbevel.print.printmanager.print.status.TimeConnectStatus;
import com.fenbevel.print.printmanager.print.status.WorkStatus;
import com.fenbevel.print.printmanager.print.until.MissionUtil;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Printer {

	/**
	 * Name and ID are passed with every PrintMonitorManager report of a mission outcome.
	 */
	private String printName;
	private String ID;
	/**
	 * Msgid of the job being printed, kept with sort and time below; sendPrint sets all three and
	 * they go into every report from doWorkProgramBack and receive, while reSetStatus and
	 * initWorkMission set miss_id back to an empty string.
	 */
	private String miss_id;
	/**
	 * Which operation the printer was asked to do (connect, status test, print); doWorkProgramBack
	 * branches on this first whenever a reply or a new connection arrives.
	 */
	private int mWorkState;
	private String sort;
	private String time;
	
	 /**
	  * Built with the no-argument constructor, so it posts to the Looper of the thread that
	  * creates the Printer, and that thread must have a Looper.
	  */
	 private  Handler mTimeHandler;

	 public static final int PRINTER_TYPE_CUSTOMER=1;
	private String mIp;

	private int mPort;

	private int mType;

	/**
	 * Prefix for every log line, extended in the constructor with the printer's name, address,
	 * port and type.
	 */
	private String mLogName = "[Printer]";

	// 状态
	private int mConnectState;

	/**
	 * Last recognised reply from the printer; doWorkProgramBack sets it back to IS_INIT after
	 * handling, so one reply is acted on only once.
	 */
	private int mMsgBackState;
	/**
	 * Whether a status query or print data has already been sent for the current job; NONE_PROGRAM
	 * means the next step still has to send.
	 */
	private int mProgramState;

	/**
	 * These dates feed only the durations printed by outViewDate.
	 */
	private Date mDisConnectDate;
	private Date mEnterProgramDate;
	private Date mConnectDate;

	/**
	 * Set when a connect attempt fails and paired with mConnectingDate in
	 * getDateConnectionToConnectTimeOut.
	 */
	private Date mConnectTimeOut;
	private Date mConnectingDate;
	
	/**
	 * Set to PINTER_ISCHECK when a connection is attempted; here it is only printed by
	 * outCheckingStatus.
	 */
	private int mCheckState;

	/**
	 * Queue of missions, each flagged GET (pending), DO (being printed) or FINISH; as long as only
	 * the tick dispatches, at most one entry is DO, because it claims a new mission only while
	 * isDoMission is false.
	 */
	private ArrayList<MissionUtil> mMissionList = new ArrayList<MissionUtil>();

	private byte[] body;

	/**
	 * Tick counter; it starts at 0, so the very first tick, one time_count after construction, is
	 * already a monitor pass.
	 */
	private int mSum_Count = 0;
	
	/**
	 * Ticks whose count is a multiple of this run the monitor block: ticks 0, 5, 10 and so on,
	 * about every 5 s with the 1000 ms tick.
	 */
	private int mMonitor_Count = 5;
	
	/**
	 * Dispatch runs on ticks that are multiples of this; with 1 it runs on every tick.
	 */
	private int mPrint_Count = 1;
	/**
	 * Tick period in milliseconds; it is static, so a change affects every Printer.
	 */
	private static int time_count=1000;
	/**
	 * Monitor passes counted while the connect timer is armed; set back to 0 when it reaches
	 * mTimeRepeatCount or by reSetStatus.
	 */
	private int mTimeConnectCount = 0;
	private int mTimeBackCount = 0;
	
	/**
	 * Passes a timer counts before it fires. With the 5 s monitor step, a timer armed at tick 3
	 * counts at ticks 5, 10 and 15 and fires at tick 15, 12 s later; the delay always falls
	 * between 10 and 15 s.
	 */
	private int mTimeRepeatCount = 3;

	/**
	 * The open connection, or null before the first connect and after every reSetStatus; isOpen
	 * and send treat null as closed.
	 */
	private AsyncSocket mSocket;

	/**
	 * Only raised by addMissionCount and printed by outViewDate.
	 */
	private int mMissionCount;

	/**
	 * When false the tick still clears finished missions but dispatches none; changed through
	 * setOnOff or setCloseOrOpen.
	 */
	private boolean mOnOff = true;

	/**
	 * Connect timer: CONNECTING_EVENT while a connection is pending, cleared when the connection
	 * succeeds, when the timer fires and by reSetStatus.
	 */
	private int mTimeConnectStatus;
	/**
	 * Reply timer: armed by a successful write in send and cleared by any non-empty data from the
	 * printer, so it fires only when a write stays unanswered for three monitor passes.
	 */
	private int mTimeBackStatus;

	/**
	 * Socket monitor switch, set by onSocketPrinter and again after a failed connect; within this
	 * class it is cleared only when the monitor acts.
	 */
	private boolean mMoniterSocket_b = false;
	/**
	 * Counts monitor passes while mMoniterSocket_b is set. Action is taken from the pass where it
	 * reaches 2, the third pass, so again about 10 to 15 s after monitoring starts, on the first
	 * such pass that finds the printer not connected.
	 */
	private int mMoniterSocket_count=0;
	
	/**
	 * The single tick runnable; each run reposts it, and stopTimeHandler removes it.
	 */
	private Runnable mRunnable;

	/**
	 * The first tick is posted time_count ms ahead rather than run inline, so when the constructor
	 * runs on the handler's thread reSetStatus below has set every state field before any tick
	 * runs. The loop keeps going until stopTimeHandler is called.
	 */
	public Printer(String ID,String pName, String ip, int port, int type) {
		this.ID=ID;
		mLogName += ("," + pName + "," + pName + "," + ip + ","
				+ port + "," + type + "-->");
		this.printName=pName;
		this.mIp = ip;
		this.mPort = port;
		this.mType = type;
		this.mMissionCount = 0;

		mTimeHandler = new Handler();
		 
		initTimeRunnable();
		startTimeHandler();
		
		this.reSetStatus();

	}

	/**
	 * Puts every connection, job and timer field back to idle and stamps all five dates with one
	 * instant, so each printed duration is 0 until a date is set again. The socket reference is
	 * dropped without closing it, which is why onCloseSocket and setCloseOrOpen close it first;
	 * the mission queue is not touched.
	 */
	public void reSetStatus() {
		 this.mConnectState = ConnectStatus.DISCONNECTED; //断开
		 this.mMsgBackState = MsgBackStatus.IS_INIT;
		 this.mProgramState = ProgramStatus.NONE_PROGRAM;
		 this.mWorkState = WorkStatus.NONE_WORK;

		 this.mConnectDate = new Date();
		 this.mDisConnectDate = mConnectDate;
		 this.mEnterProgramDate = mConnectDate;
		 this.mConnectingDate = mConnectDate;
		
		 this.mConnectTimeOut = mConnectDate;

		 this.mSocket = null;

		 this.body = null;

		 this.miss_id = "";
		 
		 this.mTimeConnectStatus = TimeConnectStatus.NOTHING_EVENT; //清除定时检测状态
		 this.mTimeBackStatus = TimeBackStatus.NOTHING_EVENT;
		 
		 this.mTimeConnectCount=0;
		 this.mTimeBackCount=0;
	}

	/**
	 * The monitor block runs before the dispatch block, so when the monitor drops the in-progress
	 * mission on a tick, dispatch can claim the next pending mission in that same tick.
	 */
	private void initTimeRunnable() {
		mRunnable = new Runnable() {
			
			@Override
			public void run() {

				// (1)监控发送或接收信息,5倍
				if (mSum_Count % mMonitor_Count == 0) {
					// Connect timer: one count per pass; on the third the printer is treated as
					// disconnected and both timers are cleared, so the next linkPrinter or
					// sendPrint starts a fresh connect.
					if (TimeConnectStatus.CONNECTING_EVENT== mTimeConnectStatus) {
						mTimeConnectCount++;
						
						if (mTimeRepeatCount==mTimeConnectCount) {
							//当前状态就定位断开
							mConnectState = ConnectStatus.DISCONNECTED;

							for(int i=0;i<mMissionList.size();i++){
					}
							mTimeConnectStatus = TimeConnectStatus.NOTHING_EVENT; //清除定时检测状态
							mTimeConnectCount=0;
							mTimeBackStatus = TimeBackStatus.NOTHING_EVENT;
							mTimeBackCount=0;	
						}
					}

					// Reply timer: on the third unanswered pass the reply is marked timed out, the
					// printer disconnected, and the in-progress mission, if its msgid is not null,
					// is reported with MSG_BACK_TIMEOUT. The socket is not closed here and the
					// mission keeps its DO flag.
					if (TimeBackStatus.MSG_BACK_TIME_OUT== mTimeBackStatus) {
						mTimeBackCount++;
						
						if (mTimeRepeatCount==mTimeBackCount) {
							//状态返回超时
							mMsgBackState=MsgBackStatus.MSG_BACK_TIMEOUT;
							mConnectState = ConnectStatus.DISCONNECTED;	//设置为断开状态
							
							if(getIsDoMission().getMsgid()!=null){
							
								PrintMonitorManager.sendServerMsgOfPrinter(printName, ""+getIsDoMission().getSort(),
									getIsDoMission().getMsgid(), MsgBackStatus.MSG_BACK_TIMEOUT,ID,getIsDoMission().getTime());
							}
							
							for(int i=0;i<mMissionList.size();i++){
							}
							mTimeConnectStatus = TimeConnectStatus.NOTHING_EVENT; //清除定时检测状态
							mTimeConnectCount=0;
							mTimeBackStatus = TimeBackStatus.NOTHING_EVENT;
							mTimeBackCount=0;
						}
					}
					
					if(mMoniterSocket_b){

						// This fires for state 1 or 2; a connected printer (state 0) is left alone
						// and watched on the next passes. A connection still opening is closed, and
						// in-progress and finished missions are dropped. Pending missions (flag 0)
						// stay queued.
						if(mMoniterSocket_count>=2){
							
								// The report is sent before the lists are cleared because
								// getIsDoMission needs the DO entry still in the list to find the
								// mission.
								if(ConnectStatus.CONNECTING ==mConnectState){
									
									if(getIsDoMission().getMsgid()!=null){
										
										PrintMonitorManager.sendServerMsgOfPrinter(printName, ""+getIsDoMission().getSort(),
												getIsDoMission().getMsgid(), MsgBackStatus.MSG_BACK_TIMEOUT,ID,getIsDoMission().getTime());
									}
									
									String str=printName+":"+ID+": 打印机联机超时！";
									mMoniterSocket_b=false;
									
									onCloseSocket();
									
									onClearMissionList();
									onClearDoMissionList();
									mMoniterSocket_count=0;
								}
								
								// This is a separate if, not an else-if, so after the branch above
								// has reset the state to DISCONNECTED it runs as well in the same
								// pass; by then the DO missions are gone and getIsDoMission finds
								// none.
								if(ConnectStatus.DISCONNECTED ==mConnectState){ 
									if(getIsDoMission().getMsgid()!=null){
										
										PrintMonitorManager.sendServerMsgOfPrinter(printName, ""+getIsDoMission().getSort(),
												getIsDoMission().getMsgid(), MsgBackStatus.MSG_BACK_TIMEOUT,ID,getIsDoMission().getTime());
									}
									
									String str=printName+":"+ID+": 打印机联机超时！";
									mMoniterSocket_b=false;
									onCloseSocket();

									onClearMissionList();
									onClearDoMissionList();
									mMoniterSocket_count=0;
								}
						}
						// Counts every pass while monitoring, including the one that just acted,
						// which leaves the counter at 1 after an action until onSocketPrinter
						// zeroes it.
						mMoniterSocket_count++;
					}
					
					// Persists through PrintMonitorManager on every monitor pass, whether or not
					// anything changed.
					PrintMonitorManager.saveDB();
				}

				// (2)根据时间状态处理消息
				if (mSum_Count % mPrint_Count == 0) {
					// Finished missions are cleared on every tick, even while printing is switched
					// off.
					onClearMissionList();
					if (getOnOff()) {
						
						// isHaveMission also sorts the queue, so getHaveMission then claims the
						// first pending mission in msgid order and flags it DO before sendPrint
						// runs.
						if(isHaveMission() && !isDoMission()){
							//执行第一个任务
							doHaveMission(getHaveMission());
						}
					}
				}				

				mSum_Count++;
				// Reposting here is what keeps the loop alive; an exception thrown earlier in run
				// would end the chain of ticks.
				mTimeHandler.postDelayed(this, time_count);
			}
		};
	}
	
	/**
	 * Called once from the constructor; each extra call would start another chain of the same
	 * runnable.
	 */
	private void startTimeHandler() {
		
		//开始定时检查
		mTimeHandler.postDelayed(mRunnable, time_count);
	}
	
	/**
	 * Removes every pending post of the tick, which ends the loop because each tick is what
	 * schedules the next one.
	 */
	public void stopTimeHandler() {
		
		//结束定时检查
		mTimeHandler.removeCallbacks(mRunnable);
	}

	
	/**
	 * Ends the current job without touching the connection, the timers or the mission flags.
	 */
	public void initWorkMission() {
		 this.mMsgBackState = MsgBackStatus.IS_INIT;
		 this.mProgramState = ProgramStatus.NONE_PROGRAM;
		 this.mWorkState = WorkStatus.NONE_WORK;
		 this.body = null;
		 this.miss_id = "";
	}
	
	public void refreshStatus(){
		
		 this.mCheckState=getCheckStatus();
		 this.mConnectState = getConnectState();
		 this.mMsgBackState = getMsgBackState();
		 this.mWorkState = getWorkState();
		 this.mProgramState = getProgramState();
	}
	
	/**
	 * Prints each state in turn; none of the out methods changes a state value.
	 */
	public void outViewStatus() {
		
		outConnectingStatus();
		outCheckingStatus();
		outWorkingStatus();
		outMsgBackStatus();
		outProgramStatus();
		
		System.out.println("--------------------------------------------------");
	}
	
	/**
	 * Each duration is non-zero only in its matching state: disconnected for the first two,
	 * TIMEOUT for the third.
	 */
	public void outViewDate(){
		
		refreshStatus();
	
		System.out.println(mLogName + "工作任务" +mMissionCount+ "次");
		System.out.println(mLogName + "联机 到 断开时间"+this.getDateConnectToDisConnect()+"秒");
		System.out.println(mLogName + "工作 到 断开时间"+this.getDateDisConnectToEnterProgram()+"秒");
		System.out.println(mLogName + "开始联机 到 联机超时"+this.getDateConnectionToConnectTimeOut()+"秒");
	}

	
	//连机
	public void linkPrinter() {

		refreshStatus();
		
		// DISCONNECTED and TIMEOUT both start a new connect; while CONNECTING only the connect
		// timer is armed so a hanging attempt times out; a connected printer is left as it is.
		if (ConnectStatus.DISCONNECTED ==mConnectState) {
			
			mConnectState = ConnectStatus.CONNECTING; //正在联机中....
			mWorkState = WorkStatus.ENTER_SOCKET_CONNECT;
			onSocketPrinter();	
		} else if (ConnectStatus.TIMEOUT ==mConnectState) {
			
			mConnectState = ConnectStatus.CONNECTING; //正在联机中
			mWorkState = WorkStatus.ENTER_SOCKET_CONNECT;
			onSocketPrinter();	
		} else if (ConnectStatus.CONNECTING ==mConnectState) {
			
			System.out.println("目前打印机是联机状态！请稍后发送联机");
			
			if(mTimeConnectStatus == TimeConnectStatus.NOTHING_EVENT){
				mTimeConnectStatus = TimeConnectStatus.CONNECTING_EVENT; //设置定时检测
			}
		}
		
		outViewStatus();
	}

	/**
	 * Status check. When connected it sends the status query; when disconnected it connects with
	 * ENTER_TEST_NORMAL and NONE_PROGRAM set, so doWorkProgramBack, run once the connection opens,
	 * calls this method again and the query goes out then. In CONNECTING or TIMEOUT nothing is
	 * sent.
	 */
	public void SendNormalPrint() {
		
		refreshStatus();
		
		if (ConnectStatus.CONNECTED_SUCCESS == mConnectState) {
			
			this.mWorkState=WorkStatus.ENTER_TEST_NORMAL;
			this.mProgramState=ProgramStatus.SEND_MSG_NORMAL;	
			sendTestNormal();
		} else if (ConnectStatus.DISCONNECTED ==mConnectState) {

			this.mWorkState=WorkStatus.ENTER_TEST_NORMAL;
			this.mProgramState=ProgramStatus.NONE_PROGRAM;
			onSocketPrinter();
		}
		outViewStatus();
	}
	
	private void ClearMissionList(){
		
		if(mMissionList.size()==0){
			
			System.out.println(mLogName + "mMisslist is null");
		}else{
			
			for (int i = 0; i < mMissionList.size(); i++) {
				
				if(miss_id==mMissionList.get(i).getMsgid()){
					
					mMissionList.remove(i);
				}
			}
		}	
	}

	/**
	 * Starts a print job for msgid. The bytes are only checked to be non-empty; what gets written
	 * is the body of the queued mission with the same msgid, found by reSendDatePrint. Miss_id,
	 * sort and time are stored before the state check so the later reply, even one on a new
	 * connection, is reported for this job.
	 */
	public void sendPrint(byte[] bytes,String msgid,String sort,String time) {

		if (bytes == null || bytes.length == 0) {
			System.out.println(mLogName + "接收空数据！");
			
			return;
		}	
		refreshStatus();
		setMiss_id(msgid);
		setSort(sort);
		setTime(time);
		mWorkState = WorkStatus.ENTER_DATE_PRINT; //打印机执行工作

		// Data is sent only when no program is active; a second call while a job waits for its
		// reply sends nothing.
		if (mConnectState == ConnectStatus.CONNECTED_SUCCESS) {

			if (mProgramState == ProgramStatus.NONE_PROGRAM) {
				System.out.println("==================发送打印内容");

				mProgramState = ProgramStatus.SEND_DATA_PRINT; // 将要进入打印程序中

				setEnterProgramDate(new Date());

				System.out.println("bytes.length=" + bytes.length);
				
				// 发送正式的信息			
				reSendDatePrint(msgid);	
			}		
		} else if (ConnectStatus.DISCONNECTED ==mConnectState) {
			
			System.out.println("==================当前状态是断开");
			// The job resumes after the connect: handleConnectCompleted calls doWorkProgramBack,
			// which sees ENTER_DATE_PRINT with NONE_PROGRAM and sends the body then.
			mProgramState = ProgramStatus.NONE_PROGRAM;
			onSocketPrinter();
			
		} else if (ConnectStatus.CONNECTING ==mConnectState) {
			System.out.println("目前打印机是联机状态！请稍后发送联机");
			
			if(mTimeConnectStatus == TimeConnectStatus.NOTHING_EVENT){
				mTimeConnectStatus = TimeConnectStatus.CONNECTING_EVENT; //设置定时检测
			}
		} else {
			// Reached for TIMEOUT or any unknown state, and nothing is sent; after a failed
			// connect the state is TIMEOUT only briefly, since the same callback resets it to
			// DISCONNECTED.
			mWorkState = WorkStatus.NOTHING_PRINTER;
		}
		outViewStatus();
	}

	// 发送测试指令
	private void sendTestNormal() {

		send(PrintCmd.getInstance().queryStatus());
	}
	
	/**
	 * Like every write through send, a successful cut command arms the reply timer, which the
	 * printer's next reply clears.
	 */
	public void cutPaper(){
		
		send(PrintCmd.getInstance().printPage());
		System.out.println("===========开始切纸");
	}
	// 发送正常打印数据
	private void sendDatePrint(byte[] bytes) {

		if (bytes == null || bytes.length == 0) {
			System.out.println(mLogName + "接收空数据！");

			return;
		}

		send(bytes);
	}
	
	/**
	 * When no queued mission has this msgid, getTheHaveMission returns a new MissionUtil and that
	 * object's body is what reaches send.
	 */
	private void reSendDatePrint(String msgid) {
		
		if(Tools.isEmpty(msgid)){
			
			System.out.println(mLogName + "msgid is null");
		}else{
			send(getTheHaveMission(msgid).getBody());
		}	
	}

	/**
	 * Picks the next step from work state, then program state, then the last reply. It runs after
	 * every reply and once right after a connect, when the reply state is still IS_INIT, so for a
	 * print job only the NONE_PROGRAM branch acts then. A normal reply to print data is the only
	 * path that marks a mission finished; error replies report and close the socket but leave the
	 * mission flagged DO.
	 */
	public void doWorkProgramBack() {
		
		refreshStatus();
		
		// Idle printer: error replies are still reported, with the stored miss_id, which is empty
		// after initWorkMission or reSetStatus.
		if (WorkStatus.NONE_WORK ==mWorkState) {
			//程序状态返回程序
			if (mProgramState == ProgramStatus.NONE_PROGRAM) {
				if (MsgBackStatus.IS_NORMAL_BACK ==mMsgBackState) {
					// 正常反馈
					System.out.println(mLogName+" miss_id ="+getMiss_id()+	"=====打印机准备正常");

				} else if (MsgBackStatus.PAPER_ERROR_BACK ==mMsgBackState) {
					System.out.println(mLogName+" miss_id ="+getMiss_id()+ "=====纸张错误和卡纸");
					PrintMonitorManager.sendServerMsgOfPrinter(printName, sort, miss_id, MsgBackStatus.PAPER_ERROR_BACK,ID,time);
					
					onCloseSocket();
					
				} else if (MsgBackStatus.UP_HEAD_BACK ==mMsgBackState) {
					System.out.println(mLogName + " miss_id ="+getMiss_id()+"=====打印机头抬起");
					PrintMonitorManager.sendServerMsgOfPrinter(printName, sort, miss_id, MsgBackStatus.UP_HEAD_BACK,ID,time);
					
					onCloseSocket();
					
				}  else if (MsgBackStatus.CUT_ERROR_BACK ==mMsgBackState) {
					System.out.println(mLogName + " miss_id ="+getMiss_id()+"=====切刀错误");
					PrintMonitorManager.sendServerMsgOfPrinter(printName, sort, miss_id, MsgBackStatus.CUT_ERROR_BACK,ID,time);
					
					onCloseSocket();
				}
			}

		} else if (WorkStatus.ENTER_TEST_NORMAL ==mWorkState) {
			// 检测
			if (ProgramStatus.SEND_MSG_NORMAL ==mProgramState) {
				// 检测正常功！
				if (MsgBackStatus.IS_NORMAL_BACK ==mMsgBackState) {

					System.out.println(mLogName +"=====检测正常功！");

					// 初始化处理代替
					initWorkMission();
				}
			}else if(mProgramState==ProgramStatus.NONE_PROGRAM)
			{
				// Reached when a connection opened for a status check; the query goes out now that
				// the state is CONNECTED_SUCCESS.
				SendNormalPrint();
			}

		} else if (WorkStatus.ENTER_DATE_PRINT ==mWorkState) {
			//发送打印内容
			
			if(mProgramState==ProgramStatus.NONE_PROGRAM){
				System.out.println("==================重新发送打印内容");
				// Reached right after a connection opened for a print job; SEND_DATA_PRINT is then
				// set so the coming reply is handled by the branch below.
				reSendDatePrint(this.getMiss_id());
				
				mProgramState=ProgramStatus.SEND_DATA_PRINT;
			}else if(ProgramStatus.SEND_DATA_PRINT ==mProgramState){
				
				// START_PRINT_BACK has no branch here; it is cleared at the end of this method and
				// the job keeps waiting for the normal reply.
				if (MsgBackStatus.IS_NORMAL_BACK ==mMsgBackState) {
					System.out.println(mLogName +" miss_id ="+getMiss_id()+
							  "=====执行打印完成票面");
					//更改任务的标志
					changeMissionStatus(miss_id);
					
					PrintMonitorManager.sendServerMsgOfPrinter(printName, sort, miss_id, MsgBackStatus.IS_NORMAL_BACK,ID,time);
					
					initWorkMission(); // 初始化处理代替
					
					// The connection ends with each finished job; the next tick removes the FINISH
					// entry and dispatches the next mission, which opens a new connection.
					onCloseSocket();
					
				} else if (MsgBackStatus.PAPER_ERROR_BACK ==mMsgBackState) {
					System.out.println(mLogName + " miss_id ="+getMiss_id()+"=====纸张错误和卡纸");
					PrintMonitorManager.sendServerMsgOfPrinter(printName, sort, miss_id, MsgBackStatus.PAPER_ERROR_BACK,ID,time);
					
					onCloseSocket();
					
				} else if (MsgBackStatus.UP_HEAD_BACK ==mMsgBackState) {
					System.out.println(mLogName + " miss_id ="+getMiss_id()+"=====打印机头抬起");
					PrintMonitorManager.sendServerMsgOfPrinter(printName, sort, miss_id, MsgBackStatus.UP_HEAD_BACK,ID,time);
					
					onCloseSocket();
					
				} else if (MsgBackStatus.CUT_ERROR_BACK ==mMsgBackState) {
					System.out.println(mLogName +" miss_id ="+getMiss_id()+"=====切刀错误");
					PrintMonitorManager.sendServerMsgOfPrinter(printName, sort, miss_id, MsgBackStatus.CUT_ERROR_BACK,ID,time);
					
					onCloseSocket();
					
				}
			}
			outMsgBackStatus ();
		}
		outViewStatus();
		
		mMsgBackState=MsgBackStatus.IS_INIT; //处理完后清除状态，为了重复计算结果
	}

	/**
	 * Marks the printer CONNECTING, arms the connect timer and the socket monitor with its count
	 * zeroed, and starts an asynchronous connect to mIp and mPort; it returns at once. Every
	 * exception from handleConnectCompleted, including the one it throws for a failed connect,
	 * lands in the catch, which records the timeout time, prints the durations, resets the state
	 * and re-arms the monitor, so a later monitor pass reports the mission and clears it.
	 */
	private void onSocketPrinter() {
		System.out.println("目前打印机是联机状态！");
		
		if(mTimeConnectStatus == TimeConnectStatus.NOTHING_EVENT){
			mTimeConnectStatus = TimeConnectStatus.CONNECTING_EVENT; //设置定时检测
		}
		
		mConnectState = ConnectStatus.CONNECTING; //正在联机中....
		mCheckState=CheckStatus.PINTER_ISCHECK;
		mConnectingDate = new Date();
		
		setMoniterSocket_b(true);
		mMoniterSocket_count=0;
		AsyncServer.getDefault().connectSocket(new InetSocketAddress(mIp, mPort),
				 new ConnectCallback() {
					 @Override
					 public void onConnectCompleted(Exception ex, AsyncSocket socket) {									 
						try{					 
								handleConnectCompleted(ex, socket);
								
							}catch (Exception e) {
								mConnectState = ConnectStatus.TIMEOUT;	//无联机状态，代表联机超时
								
								mConnectTimeOut=new Date();
								
								outViewStatus();
								outViewDate();
								reSetStatus();
								
								setMoniterSocket_b(true);
							
							}
					 }
				});
	}

	/**
	 * 发送数据
	 * 
	 * @param bytes
	 */
	private void send(final byte[] bytes) {
		
		// With no open socket the data is dropped after a log line; nothing is kept for later and
		// no timer is armed.
		if (!isOpen()) {
			System.out.println(bytes.toString()
					+ mLogName + " socket is not open");
		} else {
			
			Util.writeAll(mSocket, bytes, new CompletedCallback() {
				@Override
				public void onCompleted(Exception ex) {
					// A failed write only prints the stack trace; the reply timer stays unarmed
					// and no state changes.
					if (ex != null) {
						ex.printStackTrace();
						return;
					}
					System.out.println(bytes.toString() +
							mLogName + "Successfully wrote message");
					
					//开始检测
					if(mTimeBackStatus == TimeBackStatus.NOTHING_EVENT){
						mTimeBackStatus = TimeBackStatus.MSG_BACK_TIME_OUT;
					}
				}
			});
		}
	}

	/**
	 * 接收数据
	 */
	private void receive(byte[] bytes) {

		if (bytes == null || bytes.length == 0) {
			System.out.println(mLogName + "接收空数据！");

			return;
		}

		System.out.println(mLogName +"bytes.length=" + bytes.length);

		// 对接收到的反馈信息情况进行解析
		if (doCompareBytes(bytes, PrintCmd.getInstance().printerNormalBack())) {
			// 打印机正常
			mMsgBackState = MsgBackStatus.IS_NORMAL_BACK;
			
		} else if (doCompareBytes(bytes,
				PrintCmd.getInstance().startPrintBack())) {
			// 打印机开始打印
			System.out.println("开始打印..........");
			mMsgBackState = MsgBackStatus.START_PRINT_BACK;
		} else if (doCompareBytes(bytes, PrintCmd.getInstance().upHeadBack())) {
			// 抬头故障
			mMsgBackState = MsgBackStatus.UP_HEAD_BACK;
		} else if (doCompareBytes(bytes,
				PrintCmd.getInstance().paperErrorBack())) {
			// 纸张错误故障
			mMsgBackState = MsgBackStatus.PAPER_ERROR_BACK;
		} 
		else if (doCompareBytes(bytes, PrintCmd.getInstance().cutErrorBack())) {
			// 切刀错误
			mMsgBackState = MsgBackStatus.CUT_ERROR_BACK;
		} else {
			// 这个就需要看看是什么？
			// 接收到信息但不认别
			mMsgBackState = MsgBackStatus.UNKNOW_MSG_BACK;

			// Every reply that is not exactly one of the known 4-byte codes ends up here, for
			// example a 5-byte packet or two replies delivered in one 8-byte read, and it is
			// reported to the server for the current job.
			PrintMonitorManager.sendServerMsgOfPrinter(printName, sort, miss_id, MsgBackStatus.UNKNOW_MSG_BACK,ID,time);
		}

		// Every reply, recognised or not, is then acted on.
		doWorkProgramBack();
	}

	// 比较返回的数据
	private boolean doCompareBytes(byte[] bytes1, byte[] bytes2) {
		boolean b = false;

		if (bytes1.length == 0 || bytes1 == null) {
			System.out.println(mLogName + "接收空数据！");
		}
		if (bytes2.length == 0 || bytes2 == null) {
			System.out.println(mLogName + "接收空数据！");

		}

		// Matches only when the received array is exactly 4 bytes long and equals the first four
		// bytes of the reference; the reference's own length is not compared, but it must hold at
		// least 4 bytes. Any other received length returns false, so receive falls through to
		// UNKNOW_MSG_BACK.
		if (4 == bytes1.length) {
			if (bytes1[0] == bytes2[0] && bytes1[1] == bytes2[1]
					&& bytes1[2] == bytes2[2] && bytes1[3] == bytes2[3]) {

				b = true;
			}
		} else {
			System.out.println(mLogName + "接收到不正常的指令");
		}

		return b;
	}

	/**
	 * Closes without resetting state; the closed callback set in handleConnectCompleted resets it
	 * once the socket reports closed.
	 */
	public void close() {
		if (mSocket != null)
			mSocket.close();
	}

	private boolean isOpen() {

		if (mSocket != null) {
			return mSocket.isOpen();
		} else
			return false;
	}

	// 更改联机状态
	private void closeSocketReset() {

		// Acts only for a connection that had succeeded; a close while CONNECTING is left to the
		// timers and the monitor.
		if (mConnectState == ConnectStatus.CONNECTED_SUCCESS) {
			

			SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now =new Date();
			String LgTime=sdformat.format(now);
			
			setDisConnectDate(now);

			System.out.print(LgTime);
			
			reSetStatus();
		}
	}

	/**
	 * A connect error is rethrown so the caller's catch handles every failure in one place. On
	 * success it keeps the socket, moves CONNECTING to CONNECTED_SUCCESS, clears the connect
	 * timer, resumes the waiting job through doWorkProgramBack and then installs the data, closed
	 * and end callbacks. If the state is no longer CONNECTING, for example because the connect
	 * timer already fired, the socket is still kept and the callbacks installed, but the state is
	 * left as it is.
	 */
	private void handleConnectCompleted(Exception ex, final AsyncSocket socket) {
		if (ex != null)
			throw new RuntimeException(ex);
		System.out.println(mLogName + " handleConnectCompleted Success");
		
		mSocket = socket;
		
		System.out.println(mLogName + " socket is open " + isOpen());
		
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now =new Date();
		
		if (this.isOpen()&& ConnectStatus.CONNECTING ==mConnectState) {
			
			String LgTime=sdformat.format(now);
			setConnectDate(now);
			
			System.out.print(LgTime);
			
			// 状态完善
			mConnectState = ConnectStatus.CONNECTED_SUCCESS;
			mTimeConnectStatus=TimeConnectStatus.NOTHING_EVENT;	
			
			//测试打印机正常
			doWorkProgramBack();
		}

		mSocket.setDataCallback(new DataCallback() {
			@Override
			public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {

				byte[] by = bb.getAllByteArray();

				if (by.length > 0) {
					
					for(int i=0;i<by.length;i++){
						
						System.out.println(mLogName+" Received Message byte:%0x" +Integer.toHexString(by[i]));
					}
					receive(by);
					
					// Any non-empty data, recognised or not, stops the reply timer, and this
					// happens only after receive has acted on it.
					mTimeBackStatus = TimeBackStatus.NOTHING_EVENT;
				}
			}
		});
		mSocket.setClosedCallback(new CompletedCallback() {
			@Override
			public void onCompleted(Exception ex) {
				if (ex != null)
					ex.printStackTrace();
				System.out.println("[Printer] Successfully closed connection");
				
				System.out.println(mLogName + "[Printer] socket is open " + isOpen());			
				// Runs only once the socket reports closed; closeSocketReset resets only a printer
				// that was connected, and reSetStatus below resets it in every case.
				if (!isOpen()) {
					// 联机socket关闭后
					closeSocketReset();
					outViewDate();
					reSetStatus();
				}

			}
		});
		mSocket.setEndCallback(new CompletedCallback() {
			@Override
			public void onCompleted(Exception ex) {
				if (ex != null)
					ex.printStackTrace();
				System.out.println("[Printer] Successfully end connection");
				System.out.println(mLogName + "[Printer] socket is open " + isOpen());

				// Unlike the closed callback, the end callback resets state only for a printer
				// that was connected.
				if (!isOpen()) {
					// 联机socket关闭后
					closeSocketReset();
					
				}
			}
		});
	}
	
	
	//连机时间-断开时间
	private long getDateConnectToDisConnect(){
		
		long ldiff_time=0;
		
		if(ConnectStatus.DISCONNECTED==mConnectState){
			// Integer division truncates: 12,900 ms gives 12 s.
			ldiff_time=(mDisConnectDate.getTime()-mConnectDate.getTime())/1000;	
		}
		
		return ldiff_time;
	}	
	
	//工作-断开时间
	private long getDateDisConnectToEnterProgram(){
		
		long ldiff_time=0;
		
		if(ConnectStatus.DISCONNECTED==mConnectState){
			ldiff_time=(mDisConnectDate.getTime()-mEnterProgramDate.getTime())/1000;	
		}
		
		return ldiff_time;
	}
	
	//超时-开始联机时间
	private long getDateConnectionToConnectTimeOut(){
		
		long ldiff_time=0;
		
		if(ConnectStatus.TIMEOUT==mConnectState){
			// Non-zero mainly when outViewDate runs inside the failed-connect catch, the one place
			// where the state is TIMEOUT before being reset.
			ldiff_time=(mConnectTimeOut.getTime()-mConnectingDate.getTime())/1000;	
		}
		
		return ldiff_time;
	}
		
	public void outProgramStatus() {
		
		refreshStatus();
		
		switch (mProgramState) {
		case ProgramStatus.NONE_PROGRAM:
			System.out.println(mLogName + "本机无工作任务！");
			break;
		case ProgramStatus.SEND_MSG_NORMAL:		
			System.out.println(mLogName + "检测打印机是否正常！");
			break;
		case ProgramStatus.SEND_DATA_PRINT:
			System.out.println(mLogName + "开始打印任务！");
			break;
		default:
			System.out.println(mLogName + "无此工作任务状态！");			
			break;
		}
	}
	

	public void outMsgBackStatus() {
		
		refreshStatus();
		
		switch (mMsgBackState) {
		case MsgBackStatus.IS_NORMAL_BACK:		
			System.out.println(mLogName + "打印机返回正常！");
			break;
		case MsgBackStatus.START_PRINT_BACK:	
			System.out.println(mLogName + "打印机开始打印！");
			break;
		case MsgBackStatus.PAPER_ERROR_BACK:
			System.out.println(mLogName + "返回卡纸或纸张错误状态");
			break;
		case MsgBackStatus.UP_HEAD_BACK:
			System.out.println(mLogName + "返回打印机头抬起状态");
			break;
		case MsgBackStatus.CUT_ERROR_BACK:
			System.out.println(mLogName + "返回切刀错误！");
			break;
		case MsgBackStatus.UNKNOW_MSG_BACK:
			System.out.println(mLogName + "返回没有识别的消息状态");
			break;
		case MsgBackStatus.MSG_BACK_TIMEOUT:
			System.out.println(mLogName + "消息返回超时！");
			break;
		default:
			System.out.println(mLogName + "无此工作打印机状态！");			
			break;
		}
	}
	
	
	public void outWorkingStatus() {
		
		refreshStatus();
		
		switch (mWorkState) {
		case WorkStatus.NOTHING_PRINTER:
			System.out.println(mLogName + "没有此打印机!");
			break;
		case WorkStatus.NONE_WORK:		
			System.out.println(mLogName + "没有执行任务!");
			break;
		case WorkStatus.ENTER_SOCKET_CONNECT:
			System.out.println(mLogName+"执行Socket联机任务！");
			break;
		case WorkStatus.ENTER_TEST_NORMAL:
			System.out.println(mLogName+"执行=>测试打印机正常任务！");
			break;
		case WorkStatus.ENTER_DATE_PRINT:
			System.out.println(mLogName+"打印机执行工作！");
			break;	
		case WorkStatus.BACK_WORK_SUCCESS:
			System.out.println(mLogName+"任务执行成功！");
			break;
		case WorkStatus.PRINTER_NO_LINK:
			System.out.println(mLogName+"此打印机没有联机！");
			break;
		case WorkStatus.PRINTER_CONNECTING:
			System.out.println(mLogName+"打印机正在联接！");
			break;
		default:
			System.out.println(mLogName + "无此工作打印机状态！");			
			break;
		}
	}
	

	public void outConnectingStatus() {
		
		refreshStatus();
		
		switch (mConnectState) {
		case ConnectStatus.CONNECTED_SUCCESS:
			System.out.println(mLogName + "打印机已联接成功!");
			break;
		case ConnectStatus.DISCONNECTED:		
			System.out.println(mLogName + "此打印机断开联机状态");
			break;
		case ConnectStatus.CONNECTING:
			System.out.println(mLogName + "正在联接打印机....................");
			break;
		case ConnectStatus.TIMEOUT:
			System.out.println(mLogName + "打印机联机超时或电源未开启或不存在！");
			break;
		default:
			System.out.println(mLogName + "无联接状态");			
			break;
		}
	}
	
	public void outCheckingStatus() {
		
		refreshStatus();
		
		switch (mCheckState) {
		case CheckStatus.PINTER_NOCHECK:
			System.out.println(mLogName + "此打印机未检查");
			break;
		case CheckStatus.PINTER_ISCHECK:		
			System.out.println(mLogName + "此打印机已检查");
			break;
		default:
			System.out.println(mLogName + "无检查状态");			
			break;
		}
	}
		
	/**
	 * An empty body or pId is only logged; the mission is still queued with flag 0. A mission
	 * without msgid can never be sent, so it is not queued. A msgid already in the list is
	 * skipped, so resending the same job has no effect.
	 */
	public void addMission(byte[] body, String pId, String msgid, String time,int sort) {

		boolean skip = false;

		if (body == null || body.length == 0) {
			System.out.println(mLogName + "Mission Body[] is null");
		}

		if (Tools.isEmpty(pId)) {
			System.out.println(mLogName + "PrintID  is null");
		}

		if (Tools.isEmpty(msgid)) {
			System.out.println(mLogName + "msgid  is null");
			skip = true;
		}else{
			
			for (int i = 0; i < mMissionList.size(); i++) {
				// Flags are not checked, so a msgid whose entry is still FINISH also blocks a new
				// mission until the tick removes that entry.
				if (mMissionList.get(i).getMsgid().equals(msgid)) {
	
					// 插入过的不进行插入
					skip = true;
				}
			}
		}

		if (!skip) {
			// 添加未处理标识
			int flag = MissionStatus.GET;
			// The sort argument is stored on the mission and used as the second key by
			// onSortMissionList.
			MissionUtil mission = new MissionUtil(pId, msgid, body, flag, time,
					sort);

			// 插入
			mMissionList.add(mission);
		}
	}
	
	/**
	 * Orders by msgid as text, then by sort ascending; text order puts "10" before "9" and "A10"
	 * before "A2".
	 */
	public void onSortMissionList(){
		
		// 排序 
		Comparator<MissionUtil> comparator = new Comparator<MissionUtil>(){
	         public int compare(MissionUtil s1, MissionUtil s2) {  
	             //先排msgid，再排索引  
	             if(!s1.getMsgid().equals(s2.getMsgid()))
	             {
	                   return s1.getMsgid().compareTo(s2.getMsgid());  
	             }
	             else {
	                    return s1.getSort()-s2.getSort();  
	             }                 
	          }  
	    }; 		
		// Sorts the live list in place, so the index order seen by getHaveMission and the other
		// loops is the sorted one after any call to isHaveMission.
		Collections.sort(mMissionList, comparator);
	    
		for (int i = 0; i < mMissionList.size(); i++) {
			MissionUtil stu = mMissionList.get(i);

			System.out.println(mLogName + "msgId:" +stu.getMsgid()+
					" time:"+stu.getTime()+"   index:"+stu.getSort());
			} 
	}
	
	/**
	 * Returns the last entry with this msgid, or a new MissionUtil when none matches; an empty
	 * msgid is only logged and the search still runs.
	 */
	public MissionUtil getMissionListByMsgid(String msgid){
		
		MissionUtil pm=new MissionUtil();
		
		if(Tools.isEmpty(msgid)){
			System.out.println(mLogName + "msgid is null");
		}
		if(mMissionList.size()==0){
		}else{
			for (int i = 0; i < mMissionList.size(); i++) {
				if (mMissionList.get(i).getMsgid().equals(msgid)) {
	
					pm= mMissionList.get(i);
				}
			}
		}
		return pm;
	}
	
	/**
	 * Removes FINISH entries in place; called on every tick and by the socket monitor.
	 */
	public void onClearMissionList(){
		
		if(mMissionList.size()!=0){
			
			for (int i = 0; i < mMissionList.size(); i++) {
				
				if (MissionStatus.FINISH ==mMissionList.get(i).getFlag() ) {

					// 清除过的工作
					mMissionList.remove(i);
				}
			}
		}	
	}
	
	/**
	 * Missions in progress are removed rather than set back to GET, so their jobs are not retried.
	 */
	public void onClearDoMissionList(){
		
		if(mMissionList.size()!=0){
			
			for (int i = 0; i < mMissionList.size(); i++) {
				
				if (MissionStatus.DO ==mMissionList.get(i).getFlag() ) {

					// 删除执行中的工作
					mMissionList.remove(i);
				}
			}
		}		
	}

    /**
     * Marks each entry with this msgid as FINISH; the next tick removes it.
     */
    public void changeMissionStatus(String miss_id){
		
		if (Tools.isEmpty(miss_id)) {
			System.out.println(mLogName + "miss_id  is null");

		} else {
			if (mMissionList.size() == 0) {
				System.out.println(mLogName + " missionlist.size() is null");
			} else {

				for (int i = 0; i < mMissionList.size(); i++) {
					if (mMissionList.get(i).getMsgid().equals(miss_id)) {
						
						mMissionList.get(i).setFlag(MissionStatus.FINISH);
					}
				}
			}	
		}		
	}

	/**
	 * Passes the mission's body, msgid, sort as text and time to sendPrint; a mission with an
	 * empty msgid is skipped.
	 */
	public void doHaveMission(MissionUtil pm) {

		if (!Tools.isEmpty(pm.getMsgid())) {
			this.sendPrint(pm.getBody(), pm.getMsgid(),
					String.valueOf(pm.getSort()),pm.getTime());
		}
	}
	
	/**
	 * Returns the first entry with this msgid, whatever its flag, or a new MissionUtil when msgid
	 * is empty or nothing matches; the count guard keeps that first match.
	 */
	public MissionUtil getTheHaveMission(String msgid){
		
		MissionUtil pm=new MissionUtil();
		
		
		if(!Tools.isEmpty(msgid)){
			
			int count =0;	
			
			for (int i = 0; i < mMissionList.size(); i++) {
				
					if (count == 0 && mMissionList.get(i).getMsgid().equals(msgid)) {
						
						
						pm=mMissionList.get(i);   //找到对应的任务
						count++;
					}
			}
		}
		
		return pm;
	}
	
	/**
	 * Claims the first GET entry in the current order by flagging it DO, so calling it changes the
	 * queue even when the result is unused; with no pending entry it returns a new MissionUtil and
	 * changes nothing.
	 */
	public MissionUtil getHaveMission(){
		
		MissionUtil pm=new MissionUtil();
				
		if(mMissionList.size()==0){
		}else{
			
			int count =0;					
			for (int i = 0; i < mMissionList.size(); i++) {
	
					if (count == 0 && mMissionList.get(i).getFlag() == MissionStatus.GET) {

						pm=mMissionList.get(i);   //存在未处理的任务
						mMissionList.get(i).setFlag(MissionStatus.DO);
						count++;
					}
			}		
		}
		
		return pm;
	}
	
	/**
	 * True when any entry is DO; the tick dispatches only while this is false, which keeps one job
	 * in flight.
	 */
	public boolean isDoMission(){
		
		boolean found=false;
		
		if(mMissionList.size()==0){
		}else{
			for (int i = 0; i < mMissionList.size(); i++) {
				
				if(MissionStatus.DO==mMissionList.get(i).getFlag()){
					
					found=true;
				}
			}		
		}
		return found;
	}
	
	/**
	 * Returns the last DO entry, or a new MissionUtil; the monitor reports only when the returned
	 * mission has a non-null msgid.
	 */
	public MissionUtil getIsDoMission(){
		
		MissionUtil pm=new MissionUtil();
		

		if(mMissionList.size()==0){
		}else{
			for (int i = 0; i < mMissionList.size(); i++) {
				
				if(MissionStatus.DO==mMissionList.get(i).getFlag()){
					
					pm=mMissionList.get(i);
				}
			}		
		}
		return pm;
	}

	/**
	 * Sorts the list before looking for a GET entry; the tick relies on this so that
	 * getHaveMission, called next, claims in sorted order.
	 */
	public boolean isHaveMission() {

		boolean found = false;

		if (mMissionList.size() == 0) {
		} else {

			//先排序
			onSortMissionList();
			for (int i = 0; i < mMissionList.size(); i++) {
				if (mMissionList.get(i).getFlag() == MissionStatus.GET) {

					found = true;
				}
			}
		}
		return found;
	}

	/**
	 * With false, dispatch stops, the socket is closed and the state reset, while queued missions,
	 * including one flagged DO, stay in the list. With true only the switch is set.
	 */
	public void setCloseOrOpen(boolean b) {

		this.setOnOff(b);
		
		if (!b) {

			if (mSocket != null) {
				mSocket.close();
			}

			this.reSetStatus();
		}
	}
	
	/**
	 * Closes and resets at once, so the closed callback that follows finds the state already
	 * DISCONNECTED and closeSocketReset does nothing there.
	 */
	private void onCloseSocket() {
		
		if (mSocket != null) {
			mSocket.close();
		}
		
		this.reSetStatus();
	}

	public void setConnectTimeOut(Date date) {
		
		this.mConnectTimeOut = date;
	}
	
	public void setConnectingDate(Date date) {
		
		this.mConnectingDate = date;
	}

	public Date getDisConnectDate() {
		return mDisConnectDate;
	}

	public void setDisConnectDate(Date mDisConnectDate) {
		this.mDisConnectDate = mDisConnectDate;
	}

	public void setConnectDate(Date mConnectDate) {
		this.mConnectDate = mConnectDate;
	}
	
	public Date getConnectDate() {
		return mConnectDate;
	}

	public void setEnterProgramDate(Date mEnterProgramDate) {
		this.mEnterProgramDate = mEnterProgramDate;
	}
	
	public Date getEnterProgramDate() {
		return mEnterProgramDate;
	}

	public void addMissionCount() {
			
		mMissionCount++;
	}
	
	public int getMissionCount() {
			
		return mMissionCount;
	}

	public int getConnectState() {
		return mConnectState;
	}

	public void setConnectState(int mConnectState) {
		this.mConnectState = mConnectState;
	}

	public void setMoniterSocket_b(boolean mMonitorSocket_b) {
		this.mMoniterSocket_b = mMonitorSocket_b;
	}
	public boolean getMoniterSocket_b() {
		return mMoniterSocket_b;
	}
	public String getIp() {
		return mIp;
	}

	public int getPort() {

		return mPort;
	}

	public int getType() {

		return mType;
	}
	
	public int getMsgBackState() {
		return mMsgBackState;
	}
	
	public int getProgramState() {
		
		return mProgramState;
	}
	
	public int getWorkState() {
		
		return mWorkState;
	}
	
	public void setCheckStatus(int mCheckState) {
		
		this.mCheckState = mCheckState;
	}

	public int getCheckStatus() {
		
		return mCheckState;
	}
	
    public void setPrintName(String prientName)
    {
		this.printName=prientName;
	}
	public void setID(String ID)
    {
		this.ID=ID;
	}
	
	public String getID()
    {
		return ID;
	}
	
    public String getPrintName()
    {
		return printName;
	}
    
    //打印机是否可用
    public void setOnOff(boolean mOnOff)
    {
		this.mOnOff=mOnOff;
	}
    
    public boolean getOnOff()
    {
		return mOnOff;
	}
    
    public void setMiss_id(String miss_id)
    {
		this.miss_id=miss_id;
	}
    
    public String getMiss_id()
    {
		return miss_id;
	}
    
    public void setSort(String sort)
    {
		this.sort=sort;
	}
    
    public String getSort()
    {
		return sort;
	}
    
    public void setTime(String time)
    {
		this.time=time;
	}
    
    public String getTime()
    {
		return time;
	}
}
