/*
 * Describes one item in a video mixer layout: what kind of content it shows, the rectangle it
 * fills, whether scaling keeps the aspect ratio, and a string map of extra parameters for that
 * kind. Callers normally build items through the static factories, each of which fixes the content
 * type. The video and picture factories also put one key into the map, while the others leave it
 * empty.
 */
package com.qualerex.cloudroomvideosdk.model;

import android.graphics.Rect;

import java.util.HashMap;

public class MixerCotent{
	public    MIXER_VCONTENT_TYPE type;		//显示类型
	public    Rect rect;				//显示坐标
	/**
	 * Starts false; the factories never set it, so callers change it on the returned object when
	 * needed.
	 */
	public boolean bKeepAspectRatio = false;  //是否等比缩放
	/**
	 * Keys are chosen by content type: "camid" for video, "resourceid" for pictures.
	 */
	private HashMap<String,String>  data = new HashMap<String,String>();	//显示类型对应的扩展字符串
	public MixerCotent(MIXER_VCONTENT_TYPE type,Rect rect){
		this.type = type;
		this.rect = rect;
	}
	@Override
	public String toString() {
		return super.toString();
	}
	private int  Content_getType(){
		return  type.value();
	}
	private void  Content_set_Type(MIXER_VCONTENT_TYPE type){
		this.type = type;
	}
	private   Rect  Content_getRect(){
		return  rect;
	}
	private   void  Content_setrect(Rect rect){
		this.rect  =  rect;
	}

	private  boolean  Content_isbKeepAspectRatio(){
		return  bKeepAspectRatio;
	}
	private  void  Content_setbKeepAspectRatio(boolean   bKeepAspectRatio){
		this.bKeepAspectRatio =bKeepAspectRatio;
	}
	private  HashMap<String, String>   Content_getData(){
		return  data;
	}
	private  void  Content_setData(HashMap<String, String>  data){
		this.data = data;
	}
	/**
	 *  生成视频图片显示对象
	 *@param camId     视频设备Id
	 *@param streamId  视频设备流id
	 *@param rect      显示位置大小
	 */
	public  static  MixerCotent   createVideoContent(String camId ,short  streamId,Rect   rect){
		MixerCotent  mixerCotent = new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_VIDEO,rect);
		// Joins camera id and stream id with a dot, so camId "cam1" and streamId 2 give "cam1.2".
		String camStreamId = String.format("%s.%d", camId,streamId);
		mixerCotent.data.put("camid",camStreamId);
		return  mixerCotent;
	}
	/**
	 *  生成背景显示对象
	 *@param rect  显示位置大小
	 */
	public  static  MixerCotent   createMediaContent(Rect   rect){
		return  new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_MEDIA,rect);
	}
	/**
	 *  生成远程桌面分享显示对象
	 *@param rect  显示位置大小
	 */
	public  static  MixerCotent   createRemoteScreenContent(Rect   rect){
		return  new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_REMOTE_SCREEN,rect);
	}
	/**
	 *  生成手机桌面显示对象
	 *@param rect  显示位置大小
	 */
	public  static  MixerCotent   createScreenContent(Rect   rect){
		return  new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_SCREEN,rect);
	}
	/**
	 *  生成指定图片显示对象
	 *@param resourceId  图片资源id
	 *@param rect  显示位置大小
	 */
	public  static  MixerCotent   createPicContent(String   resourceId,Rect   rect){
		MixerCotent  mixerCotent = new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_PIC,rect);
		mixerCotent.data.put("resourceid",resourceId);
		return  mixerCotent;
	}



}
