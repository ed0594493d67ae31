/*
 * Carries the progress and error state of a file restore as a Serializable bean. Every setter
 * stores its argument unchecked and no field is derived from another; sGetRestoredContacts is the
 * one method that combines values, formatting the restored and total counts.
 */
package com.obrono.gallery.Entity;

import java.io.Serializable;

public class RestoreFileInfo implements Serializable{
	/**
	 * A fixed id so serialized instances stay readable while the class keeps a compatible field
	 * layout.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * This count and iTotalCount have setters but no getters; they are read only through
	 * sGetRestoredContacts.
	 */
	private int iCountRestored;
	private int iTotalCount;
	
	/**
	 * The explicit zeros match Java's defaults for these fields, as do the uninitialized counters
	 * around them.
	 */
	private int nTotalFilesCountToRestore = 0;
	private int nFileOrder = 0;
	private long lTotalFilesToSizeRestore = 0;
	private long lTotalDownloaded;
	
	private int nTotalNotificationbarProgress;
	
	private String sFileName;
	private String sErrorHeader;
	private String sErrorMessage;
	/**
	 * A Boolean object, so getConnectionProblem returns null until the setter runs, and unboxing
	 * that result into a boolean would throw a NullPointerException.
	 */
	private Boolean bConnectionProblem;
	private String sPackageName;
	
	private int nCurrentDownloadIndex;
	private long lSkipDownloaded;
	private int nSkipNotificationbarProgress;
	
	/**
	 * Leaves every field at its default: numbers 0, strings and the connection flag null.
	 */
	public RestoreFileInfo(){}


	
	public void setTotalCount(int nTotalCount){
		iTotalCount = nTotalCount;
	}
	
	public void setCountRestored(int nCountRestored){
		iCountRestored = nCountRestored;
	}
	
	public void setTotalFilesCountToRestore(int nTotalFilesCountToRestore){
		this.nTotalFilesCountToRestore = nTotalFilesCountToRestore;
	}
	
	public int getTotalFilesCountToRestore(){
		return nTotalFilesCountToRestore;
	}
	
	public void setTotalFilesToSizeRestore(long lTotalFilesToSizeRestore){
		this.lTotalFilesToSizeRestore = lTotalFilesToSizeRestore;
	}
	
	public long getTotalFilesToSizeRestore(){
		return lTotalFilesToSizeRestore;
	}
	
	public void setFileOrder(int nFileOrder){
		this.nFileOrder = nFileOrder;
	}
	
	public int getFileOrder(){
		return nFileOrder;
	}
	
	public void setFileName(String sFileName){
		this.sFileName = sFileName;
	}
	
	public String getFileName(){
		return sFileName;
	}
	
	public void setTotalDownloaded(long lTotalDownloaded){
		this.lTotalDownloaded = lTotalDownloaded;
	}
	
	public long getTotalDownloaded(){
		return lTotalDownloaded;
	}
	

	public void setTotalNotificationbarProgress(int nTotalNotificationbarProgress){
		this.nTotalNotificationbarProgress = nTotalNotificationbarProgress;
	}
	
	public int getTotalNotificationbarProgress(){
		return nTotalNotificationbarProgress;
	}
	
	
	public void setErrorHeader(String sErrorHeader){
		this.sErrorHeader = sErrorHeader;
	}
	
	public String getErrorHeader(){
		return sErrorHeader;
	}
	
	
	public void setErrorMessage(String sErrorMessage){
		this.sErrorMessage = sErrorMessage;
	}
	
	public String getErrorMessage(){
		return sErrorMessage;
	}
	
	/**
	 * Formats as "(restored/total)": 3 of 10 gives "(3/10)" and a fresh object gives "(0/0)".
	 */
	public String sGetRestoredContacts(){
		return "(" + String.valueOf(iCountRestored) +  "/" + String.valueOf(iTotalCount) + ")";
	}
	
	public void setConnectionProblem(Boolean bConnectionProblem){
		this.bConnectionProblem = bConnectionProblem; 
	}
	
	public Boolean getConnectionProblem(){
		return bConnectionProblem;
	}
	
	public String getPackageName() {
		return sPackageName;
	}

	public void setPackageName(String sPackageName) {
		this.sPackageName = sPackageName;
	}

	public int getCurrentDownloadIndex() {
		return nCurrentDownloadIndex;
	}

	public void setCurrentDownloadIndex(int nCurrentDownloadIndex) {
		this.nCurrentDownloadIndex = nCurrentDownloadIndex;
	}

	public long getSkipDownloaded() {
		return lSkipDownloaded;
	}

	public void setSkipDownloaded(long lSkipDownloaded) {
		this.lSkipDownloaded = lSkipDownloaded;
	}

	public int getSkipNotificationbarProgress() {
		return nSkipNotificationbarProgress;
	}

	public void setSkipNotificationbarProgress(int nSkipNotificationbarProgress) {
		this.nSkipNotificationbarProgress = nSkipNotificationbarProgress;
	}

}
