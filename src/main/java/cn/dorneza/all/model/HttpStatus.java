/*
 * Base result envelope that most models here extend: a success flag, a timeout flag and three text
 * fields. Both flags default to false, so an object whose flags were never set reads as not
 * successful and not timed out.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

public class HttpStatus implements Serializable{
	private String Message;
	private String ResultContent;
	private boolean State=false;
	private boolean IsOverTime=false;
	/**
	 * Separate from Message; setting one leaves the other unchanged.
	 */
	private String Msg;
	public boolean getState(){
		return this.State;
	}
	public void setState(boolean state){
		this.State=state;
	}
	public String getMessage(){
		return Message;
	}
	public void setMessage(String message){
		this.Message=message;
	}
	public String getResultContent(){
		return ResultContent;
	}
	public void setResultContent(String resultContent){
		this.ResultContent=resultContent;
	}
	public boolean isIsOverTime(){
		return IsOverTime;
	}
	public void setIsOverTime(boolean isOverTime){
		this.IsOverTime=isOverTime;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
}
