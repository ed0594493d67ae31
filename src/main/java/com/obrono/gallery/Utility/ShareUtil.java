/*
 * Orders the activities that can handle a share intent so that the four declared packages come
 * first, each at most once and in a fixed order. Every other handler follows in the order the
 * package manager returned them. An intent nobody handles gives an empty list.
 */
package com.obrono.gallery.Utility;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obrono.gallery.UI.Activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
    public static final String PACKAGE_WHATS_APP = "com.whatsapp";
    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_GOOGLE_PLUS = "com.google.android.apps.plus";
    public static final String PACKAGE_FACEBOOK_MESSENGER = "com.facebook.orca";

    public static List<ResolveInfo> getResolveInfoItemsSorted(BaseActivity mContext, Intent shareIntent){
        // 1. Get the package manager
        PackageManager pm = mContext.getPackageManager();

        List<ResolveInfo> list = pm.queryIntentActivities(shareIntent, 0);
        ResolveInfo facebookMessangerApp = null;
        ResolveInfo facebookApp = null;
        ResolveInfo googlePlusApp = null;
        ResolveInfo whatsAppApp = null;
        List<ResolveInfo> otherApps = new ArrayList<>();

        // Each declared package has a single slot, so if it resolves more than one activity, the
        // later one replaces the earlier one and only that one is promoted.
        for (ResolveInfo resolveInfo : list){
            String packageName = resolveInfo.activityInfo.packageName;

            switch (packageName){
                case PACKAGE_FACEBOOK:
                    facebookApp = resolveInfo;
                    break;
                case PACKAGE_FACEBOOK_MESSENGER:
                    facebookMessangerApp = resolveInfo;
                    break;
                case PACKAGE_GOOGLE_PLUS:
                    // Within this package only the entry whose loaded label equals this exact
                    // string is promoted; its other activities fall into the general list instead
                    // of being dropped.
                    CharSequence label = resolveInfo.loadLabel(mContext.getPackageManager());
                    if(label.equals("Google+")){
                        googlePlusApp =resolveInfo;
                    }else{
                        otherApps.add(resolveInfo);
                    }
                    break;
                case PACKAGE_WHATS_APP:
                    whatsAppApp = resolveInfo;
                    break;
                default:
                    otherApps.add(resolveInfo);
                    break;
            }
        }

        // Promoted entries go first in the order of these checks, each only if found, so a package
        // missing from the device simply shifts the ones after it up.
        List<ResolveInfo> listSorted = new ArrayList<>();
        if (whatsAppApp != null)
            listSorted.add(whatsAppApp);
        if (facebookApp != null)
            listSorted.add(facebookApp);
        if (facebookMessangerApp != null)
            listSorted.add(facebookMessangerApp);
        if (googlePlusApp != null)
            listSorted.add(googlePlusApp);

        listSorted.addAll(otherApps);
        return listSorted;
    }
}
