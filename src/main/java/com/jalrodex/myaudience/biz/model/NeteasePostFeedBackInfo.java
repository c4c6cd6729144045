/*
 * Plain mutable holder for three strings, title, email and message, with no parsing or conversion
 * logic.
 */
package com.jalrodex.myaudience.biz.model;

public class NeteasePostFeedBackInfo {
       
	public String mTitle;
	
	public String mEmail;
	
	public String mMessage;
	
	public NeteasePostFeedBackInfo(){
	}
	
}
