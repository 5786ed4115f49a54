/*
 * Audience-side handler that turns incoming slide, graffiti and seed commands into activity starts
 * and changes to SlideApplication state. UDP commands pass through onReceivedCommand, which
 * filters them while ListenerActivty.isInCome is set; TCP commands go straight to onDoCommand.
 * onDoCommand picks a branch by which command class name appears in the raw text, parses it with
 * MsgHandler and compares it against SlideApplication.slideCommand. A sendFiles command that
 * arrives while no slide is current is adopted through dealSendFiles, and it then becomes the
 * reference for later changePage and endSpeechByBox checks.
 */
package com.altavex.server.imp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.altavex.command.GraffitiCommand;
import com.altavex.command.SeedCommand;
import com.altavex.command.SlideCommand;
import com.altavex.flymsg.HuiMeetingSP;
import com.altavex.flymsg.RockDeviceInfo;
import com.altavex.server.PPtServer;
import com.altavex.server.ServerCallBack;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.audience.AudienceActivity;
import com.altavex.slide.audience.GraffitiActivity;
import com.altavex.slide.audience.WaitDownloadActivity;
import com.altavex.slide.audience.util.SlideCommandSend;
import com.altavex.slide.listen.ListenerActivty;
import com.altavex.slide.util.MsgHandler;
import com.altavex.slide.util.exception.MsgException;

import java.io.File;

public class AudienceServerCallBack implements ServerCallBack {

	/**
	 * The single instance is created by the first getAudienceServerCallBack call with a non-null
	 * context; later calls ignore their context argument.
	 */
	private static AudienceServerCallBack instance = null;
	
	private Context context;

	/**
	 * 取SharedPreferences对象
	 */
	SharedPreferences sp;

	/**
	 * SharedPreferences对象编辑器
	 */
	SharedPreferences.Editor editor;

	private AudienceServerCallBack(Context context) {
		super();
		this.context = context;
		
		// Seed records are read from this preferences file through
		// SlideApplication.getSeedInfoByUrl.
		sp = context.getSharedPreferences("SLIDER_INFO_TAG", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public static AudienceServerCallBack getAudienceServerCallBack(
			Context context) {
		// A null context yields null instead of an instance, so callers must check the result.
		if (context == null){
			Log.e("AudienceServerCallBack-->", "Context context is null");
			return null;
		}
		if (instance == null) {
			instance = new AudienceServerCallBack(context);
		}
		return instance;
	}

	/**
	 * Rock-peer notices and plain text are ignored on the audience side.
	 */
	@Override
	public void onRockPeer(RockDeviceInfo deviceInfo) {
	}

	@Override
	public void onRockPeers(RockDeviceInfo[] deviceInfos) {
	}

	@Override
	public void onReceivedCommand(String ip, String busName, String busType,
			String contentStr) {
		 // While ListenerActivty.isInCome is false, every command is handled; otherwise only texts
		 // naming sendFiles, changePage or endSpeechByBox get through.
		 if (!ListenerActivty.isInCome) {
			
			onDoCommand(ip, busName, busType, contentStr);
			return;
		}
        // Each keyword check is separate, so a text containing two of these keywords is passed to
        // onDoCommand once per keyword. A keyword at index 0 is not counted, because the test is
        // greater than zero.
        if(contentStr.indexOf("sendFiles") > 0){
        	onDoCommand(ip, busName, busType, contentStr);
        }
        if(contentStr.indexOf("changePage") > 0){
        	onDoCommand(ip, busName, busType, contentStr);
        }
        if(contentStr.indexOf("endSpeechByBox") > 0){
        	onDoCommand(ip, busName, busType, contentStr);
        }
	}
	
	public void onDoCommand(String ip, String busName, String busType,String contentStr){
		// The notes state is only known while an AudienceActivity exists; otherwise notes are
		// treated as not showing.
		boolean isShowNotes = false;
        if(AudienceActivity.getAudienceActivity() != null){
        	isShowNotes = AudienceActivity.getAudienceActivity().isShowNotes();
        } 
        
        // When the device is not under control, only texts containing endSpeechByBox continue.
        if(!SlideApplication.whetherControlled && contentStr.indexOf("endSpeechByBox") < 0){
			return;
		}
		// Local note-taking, the device's own graffiti or a visible notes view drops the command
		// entirely, endSpeechByBox included.
		if(SlideApplication.isNoting || SlideApplication.isSelfGraffiting || isShowNotes){
			return;
		}
		MsgHandler msgHandler = MsgHandler.getInstance();
		// Branch order matters: the text is tested for SeedCommand, then GraffitiCommand, then
		// SlideCommand, and only the first match runs.
		if(contentStr.indexOf("SeedCommand") > 0){
			Log.d("contentStr", contentStr);
			SeedCommand seedCommand = null;
			try {
				// A parse failure leaves seedCommand null, and the branch then does nothing.
				seedCommand = (SeedCommand)msgHandler.getObject(contentStr, SeedCommand.class);
			} catch (MsgException e) {
				e.printStackTrace();
			}
			if(seedCommand != null){
				//催发种子
				if("get".equals(seedCommand.getMessageType())){
					// Only requests for the seed of the slide currently held are answered, and
					// that slide's getUrl must be non-null here.
					if(SlideApplication.slideCommand != null && SlideApplication.slideCommand.getUrl().equals(seedCommand.getSeedUrl())){
						//控 制http连接数
						int count = PPtServer.getServer().getHuiMeetingSp().getHttpConnectionsCount();
						// At most three HTTP connections are allowed at once. With a count of 2 a
						// new link is offered; with a count of 3 the request is dropped without a
						// reply.
						if(count < 3){
							String localIp = SlideApplication.getLocalIp(context);
							String seedInfo = SlideApplication.getSeedInfoByUrl(sp, seedCommand.getSeedUrl());
							// The stored seed info has the form path~~count. For example,
							// /x/ppt~~12 gives sourcePath /x/ppt and fileCount 12. A non-numeric
							// count makes parseInt throw.
							String[] seedInfos = seedInfo.split("~~");
							if(seedInfos != null && seedInfos.length >= 2){
								String sourcePath = seedInfos[0];
								int fileCount = Integer.parseInt(seedInfos[1]);
								File file = new File(sourcePath);
								// If the folder exists but holds fewer files than the recorded
								// count (for example 10 of 12), nothing is sent. A missing folder
								// does not stop the send.
								if(file.exists()){
									File[] files = file.listFiles();
									if(files == null || files.length < fileCount){
										return;
									}
								}
								// Builds a sendFiles reply that copies the current slide's
								// identity but names this device as the download source.
								SlideCommand slideCommand = new SlideCommand();
								slideCommand.setDownloadIp(localIp);
								slideCommand.setRemoteIp(SlideApplication.slideCommand.getRemoteIp());
								slideCommand.setMessageType("sendFiles");
								slideCommand.setSelection(SlideApplication.slideCommand.getSelection());
								slideCommand.setBusinessName(SlideApplication.slideCommand.getBusinessName());
								slideCommand.setBusinessType(SlideApplication.slideCommand.getBusinessType());
								slideCommand.setSlideName(SlideApplication.slideCommand.getSlideName());
								slideCommand.setFolderName(SlideApplication.slideCommand.getFolderName());
								// The one-time URL is issued for the requester's ip only and
								// serves the whole slide folder.
								String pptDirUrl = PPtServer.getServer().getHuiMeetingSp().createOnetimeUrl(
										new String[] { ip },
										HuiMeetingSP.CONTENT_TYPE_FILEDIR,
										sourcePath);
								slideCommand.setUrl(pptDirUrl);
								
								// The reply goes straight back to the requesting ip.
								SlideCommandSend slideCommandSend = new SlideCommandSend(ip, slideCommand);
								slideCommandSend.sendSlideCommand(slideCommand.getBusinessName(), slideCommand.getBusinessType());
							}
							
						}
					}
				}
			}
			
		}else if(contentStr.indexOf("GraffitiCommand") > 0){
			if(SlideApplication.slideCommand == null){
				return;
			}
			String remoteIp = SlideApplication.slideCommand.getRemoteIp();
			// Graffiti is only drawn when the text contains the presenter ip of the current slide
			// command, and only while AudienceActivity accepts graffiti.
			if(contentStr.indexOf(remoteIp) > 0){
				if(AudienceActivity.getAudienceActivity()!=null
						&& AudienceActivity.getAudienceActivity().isReceiveGraffit()){
					GraffitiCommand graffitiCommand;
					try {
						graffitiCommand = (GraffitiCommand)msgHandler.getObject(contentStr, GraffitiCommand.class);
					} catch (MsgException e) {
						e.printStackTrace();
						Log.e(AudienceServerCallBack.class.getName(),context.getString(R.string.transfer_error));
						return;
					}
					// A stroke that has a start point hides the tool view if it is showing.
					if(graffitiCommand.getTouch_start_X() !=null
							&&!"".equals(graffitiCommand.getTouch_start_X())
							&& AudienceActivity.getAudienceActivity().isToolViewIsVisible()){
						
						AudienceActivity.getAudienceActivity().hideTool();
					}
				
					// The first start carries the command's single move point; the list loop below
					// then replays each extra point with the same start and end values.
					Bundle bl = new Bundle();
		            bl.putString("widthPixels", graffitiCommand.getWidthPixels());
		            bl.putString("heightPixels", graffitiCommand.getHeightPixels());
		            bl.putString("start_X", graffitiCommand.getTouch_start_X());
		            bl.putString("start_Y", graffitiCommand.getTouch_start_Y());
		            bl.putString("move_X", graffitiCommand.getTouch_move_X());
		            bl.putString("move_Y", graffitiCommand.getTouch_move_Y());
		            bl.putString("up_X", graffitiCommand.getTouch_up_X());
		            bl.putString("up_Y", graffitiCommand.getTouch_up_Y());
		            bl.putString("picWidth",  graffitiCommand.getPicWidth());
		            bl.putString("picHeight", graffitiCommand.getPicHeight());
				
					Intent intent1 = new Intent();
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.putExtras(bl);
					intent1.setClass(context, GraffitiActivity.class);
					context.startActivity(intent1);
					
					if(graffitiCommand.getList() != null){
						System.out.println("graffitiCommand长度"+graffitiCommand.getList().size());
						for(int i=0;i<graffitiCommand.getList().size();i++){
							// one activity start per recorded move point
							Bundle bl1 = new Bundle();
				            bl1.putString("widthPixels", graffitiCommand.getWidthPixels());
				            bl1.putString("heightPixels", graffitiCommand.getHeightPixels());
				            bl1.putString("start_X", graffitiCommand.getTouch_start_X());
				            bl1.putString("start_Y", graffitiCommand.getTouch_start_Y());
				            bl1.putString("move_X", String.valueOf(graffitiCommand.getList().get(i).getX()));
				            bl1.putString("move_Y", String.valueOf(graffitiCommand.getList().get(i).getY()));
				            bl1.putString("up_X", graffitiCommand.getTouch_up_X());
				            bl1.putString("up_Y", graffitiCommand.getTouch_up_Y());
				            bl1.putString("picWidth",  graffitiCommand.getPicWidth());
				            bl1.putString("picHeight", graffitiCommand.getPicHeight());
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtras(bl1);
							intent.setClass(context, GraffitiActivity.class);
							context.startActivity(intent);
							}
									
					}
				}
			}
		}
		else if(contentStr.indexOf("SlideCommand") > 0){
			Log.d("contentStr", contentStr);
			SlideCommand slideCommand = null;
			try {
				slideCommand = (SlideCommand)msgHandler.getObject(contentStr, SlideCommand.class);
			} catch (MsgException e) {
				e.printStackTrace();
				return;
			}
			// With no current slide, only sendFiles is acted on. changePage and endSpeechByBox
			// need a current slide with the same name and presenter ip.
			if(SlideApplication.slideCommand == null){
				if("sendFiles".equals(slideCommand.getMessageType())){
					 dealSendFiles( contentStr, ip, slideCommand );
				}
			}else{
				// Both names are trimmed before comparing so that surrounding whitespace does not
				// cause a mismatch; getSlideName must be non-null on both sides.
				String currentSlideName = SlideApplication.slideCommand.getSlideName().trim();
				String receivedSlideName = slideCommand.getSlideName().trim();
				String remoteIp = SlideApplication.slideCommand.getRemoteIp();
				if(currentSlideName.equals(receivedSlideName)){
					if(remoteIp.equals(slideCommand.getRemoteIp())){
						if("changePage".equals(slideCommand.getMessageType())){
								String fromClass = slideCommand.getFromClass();
								// A page change from GraffitiView is skipped when it names the
								// page already shown. Page changes from other sources always
								// restart AudienceActivity.
								if(fromClass !=null && "GraffitiView".equals(fromClass)){
									String selection = slideCommand.getSelection();
									String selectionName = SlideApplication.getSelectionName(selection);
									if(SlideApplication.selection.equals(selectionName)){
										return;
									}
								}
								// The stored slide command takes the new page before
								// AudienceActivity is asked to show it.
								SlideApplication.slideCommand.setSelection(slideCommand.getSelection());
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Bundle b11 = new Bundle();
								b11.putString("messageType", "changePage");
								b11.putString("selection", slideCommand.getSelection());
								intent.putExtras(b11);
								intent.setClass(context, AudienceActivity.class);
								context.startActivity(intent);
						}else if("endSpeechByBox".equals(slideCommand.getMessageType())){
							// Ending the speech first closes any open graffiti screen, then asks
							// AudienceActivity to show the end notice through its handler.
							if(GraffitiActivity.getActivityInstance() != null){
								GraffitiActivity.getActivityInstance().finish();
							}
							if(AudienceActivity.getAudienceActivity() != null){
								AudienceActivity.getAudienceActivity().showEndSpeechByBoxByHandler();
							}
						}
					}
				}
			
			}
		}
		
	}

	
	/**
	 * Synchronized, so when two sendFiles commands arrive together, only the one that finds the
	 * wait flag set and no current slide is adopted. Clearing the flag makes every later call do
	 * nothing.
	 */
	private synchronized void dealSendFiles(String contentStr, String ip,SlideCommand slideCommand) {
	        		if(SlideApplication.isWaitSendFilesCommand && SlideApplication.slideCommand == null){
	        			SlideApplication.isWaitSendFilesCommand = false;
			    		// A null or empty remote ip is filled from the download ip, so the sender
			    		// is treated as the presenter.
			    		if(slideCommand.getRemoteIp() == null || "".equals(slideCommand.getRemoteIp())){
				        		slideCommand.setRemoteIp(slideCommand.getDownloadIp());
				        	}
	        			if(WaitDownloadActivity.getWaitDownloadActivity() != null){
	        				WaitDownloadActivity.getWaitDownloadActivity().doFinish();
	        			}
	        			// Set before the activity start so that the next changePage or
	        			// endSpeechByBox finds a current slide.
	        			SlideApplication.slideCommand = slideCommand;
	        			Intent intent = new Intent();
	        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			Bundle b1 = new Bundle();
	        			b1.putString("messageType", "sendFiles");
	        			b1.putString("command", contentStr);
	        			b1.putString("ip", ip);
	        			b1.putString("selection",slideCommand.getSelection());
	        			intent.putExtras(b1);
	        			intent.setClass(context, AudienceActivity.class);
		    			context.startActivity(intent);
	        		}
	        		
	}

	@Override
	public void onReceivedTCPCommand(String senderIp, String busName,
			String busType, String contentStr) {
		// TCP commands skip the isInCome filter that onReceivedCommand applies to UDP commands.
		onDoCommand(senderIp, busName, busType, contentStr);		
	}


	@Override
	public void onReceivedText(String senderIp, String busName, String busType,
			String text) {
	}
}
