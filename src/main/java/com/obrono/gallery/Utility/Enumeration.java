/*
 * Groups the enums used across the app for folder query kinds, network states, server and listing
 * results, file flags, restore ranges and device states. Three of them carry helpers.
 * FolderQueryType and DeviceStatus map integers to constants by ordinal, so reordering those
 * constants changes what each number means. RestorationType.getTime turns a restore range into a
 * start time in epoch milliseconds.
 */
package com.obrono.gallery.Utility;

import java.util.Date;

public class Enumeration
{
	public enum FolderQueryType
	{
		Contacts, SMS, CallLog, Calendars, Photos, Music, Documents, Video, BookMark, Settings, NotSet, AllSet;

		/**
		 * The values array is cached once so getType does not copy it on every call.
		 */
		private static FolderQueryType[] allValues = values();

		public static FolderQueryType getType(int nValue) {
			// An index outside 0..11 throws ArrayIndexOutOfBoundsException.
			return allValues[nValue];
		};
	}

	public enum Connection
	{
		WiFi, Mobile, NotConnected
	};

	public enum ErrorMessage
	{
		Success, 
		IoError,  
		MisMatchOffset, 
		AccountProblem, 
		ServiceError, 
		QuotaExceeded,  
		ConnectionError,   
		InternalException,   
		AuthenticationError, 
		InvalidXml, 
		DBError, 
		LogError,  
		InvalidDataType, 
		DangerousRquest, 
		AmazonException, 
		InvalidUsername, 
		InvalidPassword, 
		AccountQuotaExceeded, 
		AccountDeleted, 
		MisMatchChunkSize, 
		InvalidTimeStamp, 
		AccountExpired,  
		RequiredMemberNotSent, 
		GeneralError, 
		NetworkError, 
		Completed, 
		NotSet,
		WifiError,
		MissingChunk,
		NotLatestDevice, 
		FileNotFound,
		NoRootAccess, 
		FileNotFoundAccess, 
		ForceUpdate, 
		NullResponce,
		FileRemoved
	}

	public enum ListingFileError
	{
		Success,
		TargetIsEmpty,
		NotConnected,
		NotAuthorized,
		NotLatestDevice,
		PendingMigration,
		NotBackedUp,
		SOAPError,
		XMLParsingError,
		UserCancelled
	}

	
	public enum ListingFileType
	{
		ListByLevel,
		BulkListing;
	}

	public enum GenerateExpiryLinks
	{
		NotSet,
		GeneralError,
		NotConnected,
		Success,
		TargetIsEmpty,
		Failed,
		Expired,
		SOAPError,
		NotExist,
		XMLParsingError
	}

	public enum DownloadStatus
	{
		NotSet, GeneralError, NotConnected, Success, Expired, EOF, NotEnoughSpace
	}

	public enum DeleteFilesError
	{
		NotConnected, Success, Failed, Expired
	}

	public enum AuthenticateMessage
	{
		Success, 
		NewDevice, 
		IoError, 
		MisMatchOffset,	
		AccountProblem,		
		ServiceError,
		QuotaExceeded, 
		ConnectionError, 
		InternalException, 
		AuthenticationError, 
		InvalidXml, 
		DBError,
		LogError, 
		InvalidDataType, 
		DangerousRquest,  
		InvalidUsername, 
		InvalidPassword, 
		AccountQuotaExceeded,
		AccountDeleted, 
		MisMatchChunkSize, 
		InvalidTimeStamp, 
		AccountExpired,		
		RequiredMemberNotSent, 
		GeneralErorr,
		NetworkErorr, 
		NotLatestDevice, 
		InvalidLicenceKey, 
		LicenceKeyError, 
		ExpiredUser,
		InvalidProductID,
		InvalidTransStatus,
		PendingMigration, CertificateError, DuplicateToken, DuplicateTransaction
	}

	public enum FileTypesCategory
	{
		Photo, 
		Video, 
		Music, 
		Documnet
	}

	public enum FileFlags
	{
		Notset, PendingDeleted, Deleted, Uploaded, NotUploaded, RootChanged
	}

	public enum RestorationType
	{
		LastWeek, LastTwoWeek, LastMonth, LastThreeMonth, EveryThings, NONE;

		/**
		 * The week constant is 604,800,000 ms, which still fits in int arithmetic.
		 */
		final static long oneWeek = 24 * 60 * 60 * 1000 * 7;
		final static long oneDay = 24 * 60 * 60 * 1000;
		/**
		 * The month is fixed at 28 days. The long literal matters because 2,419,200,000 ms exceeds
		 * the int range and would overflow if computed as int.
		 */
		final static long oneMonth = 24L * 60 * 60 * 1000 * 28;

		/**
		 * Each range starts at local midnight today, goes back by the range and then forward one
		 * day, so the window includes today. For example, LastWeek returns midnight six days ago,
		 * covering seven calendar days, and LastThreeMonth goes back 84 days before adding one.
		 */
		public static long getTime(RestorationType RestorationType)
		{
			Date currentTime = new Date();
			Date datezerooftime = new Date(currentTime.getYear(), currentTime.getMonth(),
					currentTime.getDate());
			long lRetoTime = 0;
			switch (RestorationType)
			{
			case EveryThings:
				// Zero is the epoch, so every item qualifies.
				lRetoTime = 0;
				break;
			case LastMonth:
				Date dLastone = new Date(datezerooftime.getTime() - oneMonth + oneDay);
				lRetoTime = dLastone.getTime();
				break;
			case LastThreeMonth:
				Date dLastthree = new Date(datezerooftime.getTime() - (3 * oneMonth) + oneDay);
				lRetoTime = dLastthree.getTime();
				break;
			case LastTwoWeek:
				Date dLasttwo = new Date(datezerooftime.getTime() - (2 * oneWeek) + oneDay);
				lRetoTime = dLasttwo.getTime();
				break;
			case LastWeek:
				Date dLastweek = new Date(datezerooftime.getTime() - (oneWeek) + oneDay);
				lRetoTime = dLastweek.getTime();
				break;
			default:
				// NONE falls through to the current time, so only items newer than now would
				// qualify.
				lRetoTime = System.currentTimeMillis();
				break;
			}
			return lRetoTime;
		}
	}

	public enum DeviceStatus
	{
		Active, Suspend, Archive, PendingDeleted, Deleted;

		public static DeviceStatus getDeviceStatusEnum(String nDeviceStatus) {
			// A non-numeric string throws NumberFormatException, and a null string also throws.
			int nStatus = Integer.valueOf(nDeviceStatus);
			return getDeviceStatusEnum(nStatus);
		}

		/**
		 * Values are matched by ordinal. For example, 2 gives Archive, and any value outside 0..4
		 * falls back to Deleted.
		 */
		public static DeviceStatus getDeviceStatusEnum(int value) {
			for (DeviceStatus item : DeviceStatus.values()) {
				if (item.ordinal() == value)
					return item;
			}

			return DeviceStatus.Deleted;

		}

	}
}
