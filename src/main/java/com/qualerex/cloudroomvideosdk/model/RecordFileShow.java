/*
 * Holds one recording file's name, size, start time, upload state and upload percentage. Callers
 * can sort these records with a start-time comparator and compare them by file name.
 */
package com.qualerex.cloudroomvideosdk.model;

import java.util.Comparator;

public class RecordFileShow {
	public String fileName = "";	//文件名
	public int fileSize = 0;		//文件大小
	public String startTime = "";	//视频开始时间
	public RECORD_FILE_STATE state = RECORD_FILE_STATE.RFS_NoUpload;	//文件状态
	public int uploadPercent = 0;	//上传进度百分比

    /**
     * Compares the startTime strings character by character, so the order is chronological only
     * when every start time uses the same sortable text format.
     */
    public static Comparator<RecordFileShow> BY_START_TIME = new Comparator<RecordFileShow>() {
        @Override
        public int compare(RecordFileShow o1, RecordFileShow o2) {
            return o1.startTime.compareTo(o2.startTime);
        }
    };

	public RecordFileShow(){
		this.state = RECORD_FILE_STATE.RFS_NoUpload;
		this.uploadPercent = 0;
		this.fileSize = 0;
	}

	private int RecordFileShow_getState(){
		return this.state.value();
	}

	private void RecordFileShow_setState(int state){
		this.state = RECORD_FILE_STATE.valueOf(state);
	}

    @Override
    public boolean equals(Object o) {
        if (o instanceof  RecordFileShow) {
            RecordFileShow rfs = (RecordFileShow) o;
            // Two records are equal when their file names match, whatever their state or progress.
            return this.fileName.equals(rfs.fileName);
        }
        return this.fileName.equals(o);
    }
}
