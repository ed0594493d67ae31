package com.obrono.gallery.Utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.MyApplication;

public class DocumentPikerUtil
{

	/*
	 * REQUEST_CODE_STORAGE_ACCESS = request code from the document picker intent
	 */
	public static final int REQUEST_CODE_STORAGE_ACCESS = 101;

	/*
	 * triggerStorageAccessFramework - open the document picker intent and let
	 * the user select directory
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void triggerStorageAccessFramework(BaseActivity baseActivity)
	{
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		baseActivity.startActivityForResult(intent, REQUEST_CODE_STORAGE_ACCESS);
	}

	/*
	 * onActivityResult should be called by BaseActivity when request code is
	 * REQUEST_CODE_STORAGE_ACCESS; stores the picked tree URI if it is the
	 * sdcard root and takes a persistable permission for it
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean onActivityResult(Context context, int resultCode, Intent resultData)
	{
		boolean bGrant = false;
		if (resultData != null && resultCode == Activity.RESULT_OK) {
			Uri treeUri = resultData.getData();
			String sFullPathFromTreeUri = FileUtil.getFullPathFromTreeUri(treeUri);
			String sSdCardMp = GSUtilities.getSdcardPath();
			if (!sSdCardMp.equals(sFullPathFromTreeUri)) {
				Toast.makeText(context,
						context.getString(R.string.toast_failed_to_pick_sdcard_a) + sSdCardMp,
						Toast.LENGTH_SHORT).show();
			} else {
				G9SharedPreferences.getInstance(MyApplication.getAppContext())
					.setStringPreferences("tree_path_input", treeUri.toString());
				int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				context.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
				bGrant = true;
			}
		} else {
			Toast.makeText(context, context.getString(R.string.toast_failed_to_pick_sdcard), Toast.LENGTH_SHORT).show();
		}
		return bGrant;
	}
	/*
	 * isTakePermissions - false - we do not have permissions yet (directory not
	 * selected yet)
	 */
	public static boolean isTakePermissions()
	{
		Uri[] uris = GSUtilities.getTreeUris();
		boolean isAndroid5 = VersionUtil.isAndroid5();
		if (uris != null && uris.length != 0 && isAndroid5)
			return true;
		else
			return false;
	}
}
